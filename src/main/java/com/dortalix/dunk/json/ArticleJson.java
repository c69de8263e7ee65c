/*
 * Turns an article response string into a flat map. "status" is always stored, and on success so
 * are the data object's two flags and the Article's fields, copied with get so each value keeps
 * its JSON type. A parse error or missing key is only printed, and whatever was already put stays
 * in the map.
 */
package com.dortalix.dunk.json;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleJson {
	
	private Map<String, Object> allMap = null;
	
	public ArticleJson(String article){
		allMap = new HashMap<String, Object>();
		try {
			JSONObject allData = new JSONObject(article);
			allMap.put("status", allData.getBoolean("status"));
			if (allData.getBoolean("status")) {
				// get throws on a missing key. For example, an Article without "Author" yields a
				// map that has Category but lacks Author, PraiseNums and ReadNums. JSON nulls
				// arrive as JSONObject.NULL rather than Java null.
				JSONObject dataData = allData.getJSONObject("data");
				allMap.put("IsPraise", dataData.get("IsPraise"));
				allMap.put("IsCollect", dataData.get("IsCollect"));
				JSONObject articleData = dataData.getJSONObject("Article");
				allMap.put("Id", articleData.get("Id"));
				allMap.put("Title", articleData.get("Title"));
				allMap.put("PicAddress", articleData.get("PicAddress"));
				allMap.put("Summary", articleData.get("Summary"));
				allMap.put("Content", articleData.get("Content"));
				allMap.put("CreateTime", articleData.get("CreateTime"));
				allMap.put("UpdateTime", articleData.get("UpdateTime"));
				allMap.put("Category", articleData.get("Category"));
				allMap.put("Author", articleData.get("Author"));
				allMap.put("PraiseNums", articleData.get("PraiseNums"));
				allMap.put("ReadNums", articleData.get("ReadNums"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public Map<String, Object> parseJson(){
		return allMap;
	}
	
}
