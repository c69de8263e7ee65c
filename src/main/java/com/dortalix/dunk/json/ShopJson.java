/*
 * Parses a reply whose "data" array lists items into one map. "status" holds the top-level
 * boolean. When it is true, each item becomes its own map of nine fields, stored under its array
 * index as a string, and parseJson returns that shared map.
 */
package com.dortalix.dunk.json;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopJson {
	
	private Map<String, Object> allMap = null;
	
	public ShopJson(String str) {
		
		this.allMap = new HashMap<String, Object>();
		
		JSONObject allData = null;
		
		try {
			allData = new JSONObject(str);
			this.allMap.put("status", allData.getBoolean("status"));
			
			if (allData.getBoolean("status")) {
				
				JSONArray jsonArray = allData.getJSONArray("data");
				
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					Map<String, Object> eachMap = new HashMap<String, Object>();
					eachMap.put("Id", jsonObject.getInt("Id"));
					eachMap.put("Name", jsonObject.getString("Name"));
					eachMap.put("SmallPic", jsonObject.getString("SmallPic"));
					eachMap.put("BigPic", jsonObject.getString("BigPic"));
					eachMap.put("Content", jsonObject.getString("Content"));
					eachMap.put("Integral", jsonObject.getInt("Integral"));
					eachMap.put("Nums", jsonObject.getInt("Nums"));
					eachMap.put("CreateTime", jsonObject.getString("CreateTime"));
					eachMap.put("OverTime", jsonObject.getString("OverTime"));
					// Index keys sit beside "status", so three items give the keys "status", "0",
					// "1" and "2"; code walking the entries must skip "status".
					this.allMap.put(String.valueOf(i), eachMap);
				}
			}
			
		} catch (JSONException e) {
			// A bad item stops the loop, keeping earlier items and dropping that one and all after
			// it.
			e.printStackTrace();
		}
	}
	
	public Map<String, Object> parseJson() {
		return this.allMap;
	}

}
