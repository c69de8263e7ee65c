/*
 * Reads only the response's boolean "status" and stores it under "Status" with a capital S; a
 * parse error leaves the map empty.
 */
package com.dortalix.dunk.json;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CPArticleJson {
	
	private Map<String, Object> allMap = null;
	
	public CPArticleJson(String article){
		allMap = new HashMap<String, Object>();
		try {
			JSONObject allData = new JSONObject(article);
			allMap.put("Status", allData.getBoolean("status"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public Map<String, Object> parseJson(){
		return allMap;
	}
	
}
