/*
 * Keeps only the response's boolean "status" under the same key; other fields are ignored, and a
 * parse error leaves the map empty.
 */
package com.dortalix.dunk.json;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HeadSetJson {
	
	private Map<String, Object> allMap = null;
	
	public HeadSetJson(String headSetJson){
		allMap = new HashMap<String, Object>();
		try {
			JSONObject allData = new JSONObject(headSetJson);
			allMap.put("status", allData.getBoolean("status"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public Map<String, Object> parseJson(){
		return allMap;
	}
	
}
