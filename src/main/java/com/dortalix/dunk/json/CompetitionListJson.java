/*
 * Parses a match list: the top-level "status" and "date", then on success one sub-map per match
 * keyed "0", "1", and so on. Each sub-map holds the scores, options and times, with the home and
 * away team names and logos flattened into home- and away-prefixed keys.
 */
package com.dortalix.dunk.json;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompetitionListJson {
	
	private Map<String, Object> allMap = null;
	
	public CompetitionListJson(String competitionList){
		allMap = new HashMap<String, Object>();
		try {
			JSONObject allData = new JSONObject(competitionList);
			allMap.put("status", allData.getBoolean("status"));
			// date is read before the status check, so a response without it throws here and the
			// map holds only status, even when status is true.
			allMap.put("date", allData.getString("date"));
			if (allData.getBoolean("status")) { 
				JSONArray allArray = allData.getJSONArray("data");
				for (int i = 0; i < allArray.length(); i++) {
					JSONObject allArrayData = allArray.getJSONObject(i);
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("Id", allArrayData.getInt("Id"));
					map.put("Title", allArrayData.getString("Title"));
					map.put("OptionYes", allArrayData.getString("OptionYes"));
					map.put("OptionNo", allArrayData.getString("OptionNo"));
					map.put("StartTime", allArrayData.getString("StartTime"));
					map.put("OverTime", allArrayData.getString("OverTime"));
					map.put("HomeScore", allArrayData.getInt("HomeScore"));
					map.put("AwayScore", allArrayData.getInt("AwayScore"));
					// Only the name and logo strings are kept from each team object; a missing
					// HomeTeam drops this match and every later one.
					JSONObject homeData = allArrayData.getJSONObject("HomeTeam");
					map.put("homeName", homeData.getString("Name"));
					map.put("homeLogo", homeData.getString("Logo"));
					JSONObject awayData = allArrayData.getJSONObject("AwayTeam");
					map.put("awayName", awayData.getString("Name"));
					map.put("awayLogo", awayData.getString("Logo"));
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
