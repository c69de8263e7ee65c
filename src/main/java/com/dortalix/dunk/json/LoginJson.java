/*
 * Turns a login reply into a flat map. The top-level "status" boolean is stored first. Only when
 * it is true are the user fields of the nested "data" object copied under the same keys, and
 * parseJson returns that map.
 */
package com.dortalix.dunk.json;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginJson {

	private Map<String, Object> allMap = null;

	public LoginJson(String str) {
		
		this.allMap = new HashMap<String, Object>();
		
		JSONObject allData = null;

		try {
			allData = new JSONObject(str);
			this.allMap.put("status", allData.getBoolean("status"));

			if (allData.getBoolean("status")) {
				JSONObject dataData = allData.getJSONObject("data");
				this.allMap.put("Id", dataData.getInt("Id"));
				this.allMap.put("CreateTime", dataData.getString("CreateTime"));
				this.allMap.put("HeadPic", dataData.getString("HeadPic"));
				this.allMap.put("Integral", dataData.getInt("Integral"));
				this.allMap.put("UserName", dataData.getString("UserName"));
				this.allMap.put("Email", dataData.getString("Email"));
				// Kept apart from the top-level "status" because map keys are case-sensitive.
				this.allMap.put("Status", dataData.getBoolean("Status"));
			}

		} catch (JSONException e) {
			// Fields put before the failing one stay, so a reply without "Email" gives a map
			// lacking both "Email" and "Status".
			e.printStackTrace();
		}

	}

	public Map<String, Object> parseJson() {
		return this.allMap;
	}

}
