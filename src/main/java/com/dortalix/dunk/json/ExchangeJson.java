/*
 * Reads the capitalised "Status" and "Message" of an exchange response into lowercase keys; if
 * Message is missing, only status is kept.
 */
package com.dortalix.dunk.json;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeJson {
	
	private Map<String, Object> allMap = null;
	
	public ExchangeJson(String exchange){
		allMap = new HashMap<String, Object>();
		try {
			JSONObject allData = new JSONObject(exchange);
			allMap.put("status", allData.getBoolean("Status"));
			allMap.put("message", allData.getString("Message"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public Map<String, Object> parseJson(){
		return allMap;
	}
	
}
