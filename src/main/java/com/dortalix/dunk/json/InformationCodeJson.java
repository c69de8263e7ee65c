/*
 * Reads the outer "status" and, on success, the data object's Integral number and its own "Status"
 * flag, which the map keeps apart only by the case of their keys.
 */
package com.dortalix.dunk.json;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InformationCodeJson {
	
	private Map<String, Object> allMap = null;
	
	public InformationCodeJson(String result){
		allMap = new HashMap<String, Object>();
		try {
			JSONObject allData = new JSONObject(result);
			allMap.put("status", allData.getBoolean("status"));
			if (allData.getBoolean("status")) {
				JSONObject dataData = allData.getJSONObject("data");
				// An Integral that cannot be read as an int stops parsing before "Status" is
				// stored.
				allMap.put("Integral", dataData.getInt("Integral"));
				allMap.put("Status", dataData.getBoolean("Status"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public Map<String, Object> parseJson(){
		return allMap;
	}
	
}
