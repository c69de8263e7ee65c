/*
 * Keeps only the response's boolean "status" under "status"; the rest of the body is ignored, and
 * a parse error leaves the map empty.
 */
package com.dortalix.dunk.json;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CompetitionJson {
	
	private Map<String, Object> allMap = null;
	
	public CompetitionJson(String competition){
		allMap = new HashMap<String, Object>();
		try {
			JSONObject allData = new JSONObject(competition);
			allMap.put("status", allData.getBoolean("status"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public Map<String, Object> parseJson(){
		return allMap;
	}
	
}
