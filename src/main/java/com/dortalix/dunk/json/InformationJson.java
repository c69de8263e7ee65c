/*
 * Reads "status" and, on success, the "data" value as a string stored under "HeadPic"; a parse
 * error keeps only what was put before it.
 */
package com.dortalix.dunk.json;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InformationJson {
	
	private Map<String, Object> allMap = null;
	
	public InformationJson(String result){
		allMap = new HashMap<String, Object>();
		try {
			JSONObject allData = new JSONObject(result);
			allMap.put("status", allData.getBoolean("status"));
			if (allData.getBoolean("status")) {
				allMap.put("HeadPic", allData.getString("data"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public Map<String, Object> parseJson(){
		return allMap;
	}
	
}
