/*
 * Parses a collected-article response into a flat map: "status", then on success "IsPraise" and
 * the Article's fields, read with typed getters. A JSONException is printed and parsing stops,
 * keeping the entries already put.
 */
package com.dortalix.dunk.json;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectionContentJson {
	
	private Map<String, Object> allMap = null;
	
	public CollectionContentJson(String collectionContent){
		allMap = new HashMap<String, Object>();
		try {
			JSONObject allData = new JSONObject(collectionContent);
			allMap.put("status", allData.getBoolean("status"));
			if (allData.getBoolean("status")) {
				JSONObject dataData = allData.getJSONObject("data");
				allMap.put("IsPraise", dataData.getBoolean("IsPraise"));
				JSONObject articleData = dataData.getJSONObject("Article");
				// getInt and getString throw when a value cannot be converted, so, for example, a
				// non-numeric Id leaves only status and IsPraise in the map.
				allMap.put("Id", articleData.getInt("Id"));
				allMap.put("Title", articleData.getString("Title"));
				allMap.put("PicAddress", articleData.getString("PicAddress"));
				allMap.put("Summary", articleData.getString("Summary"));
				allMap.put("Author", articleData.getString("Author"));
				allMap.put("Content", articleData.getString("Content"));
				allMap.put("CreateTime", articleData.getString("CreateTime"));
				allMap.put("UpdateTime", articleData.getString("UpdateTime"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public Map<String, Object> parseJson(){
		return allMap;
	}
	
}
