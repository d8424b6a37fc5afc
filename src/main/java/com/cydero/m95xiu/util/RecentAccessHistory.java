/*
 * Keeps a most-recent-first list of at most 10 platform ids, stored as a JSON array string under
 * the "lastAccess" key of AppPreferences' shared preferences. Each call reads the list back from
 * preferences, so the object holds no state beyond the fixed limit.
 */
package com.cydero.m95xiu.util;

import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public class RecentAccessHistory {
	// 最多记录的个数
	private final int maxRecentRecordCount = 10;

	// 添加新的直播平台到最近进出
	public void addRecentAccess(int platformId) {
		// 读取列表中是否有相同Id
		List<Integer> recentIds = this.loadRecentIds();
		// remove(i) uses the int-index overload; dropping the earlier copy moves the id to the
		// front instead of storing it twice.
		if (recentIds.contains(platformId)) {
			for (int i = 0; i < recentIds.size(); i++) {
				if (recentIds.get(i).intValue() == platformId) {
					recentIds.remove(i);
				}
			}
		}

		// Drop the oldest ids so that, with the new one, at most 10 are stored.
		while (recentIds.size() >= maxRecentRecordCount) {
			recentIds.remove(recentIds.size() - 1);
		}
		// For example, stored [5,3,7] plus 3 gives [3,5,7]; with ten stored and a new id, the last
		// one is dropped first.
		recentIds.add(0, platformId);

		saveRecentIds(new JSONArray(recentIds));
	}
	/**
	 * Each id is followed by a comma, as in "3,5,7,"; an empty history gives an empty string.
	 */
	public String getIdsAsString(){
		List<Integer> recentIds = this.loadRecentIds();
		StringBuilder sb = new StringBuilder();
		for(Integer i:recentIds){
			sb.append(i).append(",");
		}
		return sb.toString();
	}
	// 读引历史浏览记录
	private List<Integer> loadRecentIds() {
		List<Integer> recentIds = new ArrayList<Integer>();
		// A missing or empty value gives an empty list; a malformed string is logged, and whatever
		// parsed before the error is returned.
		if (this.readSavedIds() == null || this.readSavedIds().equals("")) {
			return recentIds;
		}

		JSONArray arry;
		try {
			arry = new JSONArray(this.readSavedIds());
			for (int i = 0; i < arry.length(); i++) {
				recentIds.add((Integer) arry.get(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return recentIds;
	}

	private void saveRecentIds(JSONArray jsonArray) {
		SharedPreferences pref = AppPreferences.getInstance().getPrefs();
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("lastAccess", (jsonArray == null)?"":jsonArray.toString() );
		editor.commit();
	}

	private String readSavedIds() {
		SharedPreferences pref = AppPreferences.getInstance().getPrefs();
		String result = pref.getString("lastAccess", "");
		return result;
	}
}
