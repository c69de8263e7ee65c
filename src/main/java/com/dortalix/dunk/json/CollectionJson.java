/*
 * Parses a list response into one map holding "status" and, on success, one sub-map per array
 * element keyed "0", "1", and so on; a 3-element array therefore gives a map of size 4.
 */
package com.dortalix.dunk.json;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectionJson {
	
	private Map<String, Object> allMap = null;
	
	public CollectionJson(String collection){
		allMap = new HashMap<String, Object>();
		try {
			JSONObject allData = new JSONObject(collection);
			allMap.put("status", allData.getBoolean("status"));
			if (allData.getBoolean("status")) {
				JSONArray allArray = allData.getJSONArray("data");
				for (int i = 0; i < allArray.length(); i++) {
					JSONObject allArrayData = allArray.getJSONObject(i);
					// A bad element ends the loop. For example, if element 2 lacks "Author",
					// entries "0" and "1" remain and every later element is dropped.
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("Id", allArrayData.getInt("Id"));
					map.put("Title", allArrayData.getString("Title"));
					map.put("CreateTime", allArrayData.getString("CreateTime"));
					map.put("UpdateTime", allArrayData.getString("UpdateTime"));
					map.put("Category", allArrayData.getInt("Category"));
					map.put("Author", allArrayData.getString("Author"));
					allMap.put(String.valueOf(i), map);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public Map<String, Object> parseJson(){
		return allMap;
	}
	
}
