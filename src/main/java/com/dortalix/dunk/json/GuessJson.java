/*
 * Parses a guess-history response. On success the win, lose and dontkonw counts sit beside
 * "status", and each list entry becomes a sub-map keyed by its index, so n entries give a map of
 * size n + 4.
 */
package com.dortalix.dunk.json;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuessJson {
	
	private Map<String, Object> allMap = null;
	
	public GuessJson(String guess){
		allMap = new HashMap<String, Object>();
		try {
			JSONObject allData = new JSONObject(guess);
			allMap.put("status", allData.getBoolean("status"));
			if (allData.getBoolean("status")) {
				JSONObject dataData = allData.getJSONObject("data");
				allMap.put("win", dataData.getInt("win"));
				allMap.put("lose", dataData.getInt("lose"));
				allMap.put("dontkonw", dataData.getInt("dontkonw"));
				JSONArray listArray = dataData.getJSONArray("list");
				for (int i = 0; i < listArray.length(); i++) {
					JSONObject listArrayData = listArray.getJSONObject(i);
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("GameTime", listArrayData.getString("GameTime"));
					// Title, IGuess, Result and the two options use get and keep their JSON types,
					// while GameTime and the team names are read as strings.
					map.put("Title", listArrayData.get("Title"));
					map.put("IGuess", listArrayData.get("IGuess"));
					map.put("Result", listArrayData.get("Result"));
					map.put("OptionYes", listArrayData.get("OptionYes"));
					map.put("OptionNo", listArrayData.get("OptionNo"));
					// Only the team names are kept from HomeTeam and AwayTeam.
					JSONObject homeData = listArrayData.getJSONObject("HomeTeam");
					JSONObject awayData = listArrayData.getJSONObject("AwayTeam");
					map.put("HomeName", homeData.getString("Name"));
					map.put("AwayName", awayData.getString("Name"));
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
