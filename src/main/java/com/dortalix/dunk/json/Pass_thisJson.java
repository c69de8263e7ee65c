/*
 * Stores only the top-level "status" boolean of a reply in the map returned by parseJson; text
 * that fails to parse or lacks "status" leaves the map empty.
 */
package com.dortalix.dunk.json;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Pass_thisJson {

	private Map<String, Object> allMap = null;

	public Pass_thisJson(String str) {
		
		this.allMap = new HashMap<String, Object>();
		
		JSONObject allData = null;

		try {
			allData = new JSONObject(str);
			this.allMap.put("status", allData.getBoolean("status"));

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public Map<String, Object> parseJson() {
		return this.allMap;
	}

}
