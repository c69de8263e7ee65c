/*
 * Reads Id, LinkAddress and PicAddress straight from the top-level object, with no status field.
 * Reading stops at the first missing or mistyped key, so a bad Id leaves the map empty.
 */
package com.dortalix.dunk.json;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadingJson {
	
	private Map<String, Object> allMap = null;
	
	public LoadingJson(String loadingContent){
		allMap = new HashMap<String, Object>();
		try {
			JSONObject allData = new JSONObject(loadingContent);
			allMap.put("Id", allData.getInt("Id"));
			allMap.put("LinkAddress", allData.getString("LinkAddress"));
			allMap.put("PicAddress", allData.getString("PicAddress"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public Map<String, Object> parseJson(){
		return allMap;
	}
	
}
