/*
 * Lazily created singleton that caches tool data in three public maps. loadTools fills allTools
 * and sellableTools from a server response, and userTools holds the user's tool usage records from
 * loadUserTools and the setter methods. Construction opens a multi-process preferences file and
 * writes fixed integer entries into it. loadTools is asynchronous, so the catalog maps change only
 * when its HTTP callback runs, where entries are added or overwritten but never removed.
 */
package com.cydero.m95xiu.util;

import android.app.Activity;
import android.content.SharedPreferences;

import com.cj.lib.app.http.HttpClient;
import com.cydero.m95xiu.application.LokApp;
import com.cydero.m95xiu.bean.GameSetBean;
import com.cydero.m95xiu.bean.ToolsBean;
import com.cydero.m95xiu.bean.User;
import com.cydero.m95xiu.live.model.ToolUsage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 	管理与用户工具相关的操作.
 */
public class ToolManager {
	private SharedPreferences prefs = null;
	private String prefsName = "com.cydero.android.gamemarket.mmshow_preferences.tools";
	
	/**
	 * 	用户拥有的道具.
	 * 	key:toolId
	 * 	value:toolUsage
	 */
	public Map<Integer, ToolUsage> userTools = new HashMap<Integer, ToolUsage>();
	
	/**
	 * 	可交易的道具.
	 * 	key:toolId
	 * 	value:toolBean
	 */
	public Map<Integer, ToolsBean> sellableTools = new HashMap<Integer, ToolsBean>();
	
	/**
	 *	所有的道具. 
	 *  key:toolId
	 * 	value:toolBean
	 */
	public Map<Integer, ToolsBean> allTools = new HashMap<Integer, ToolsBean>();
	
	private static ToolManager instance = null;
	
	/**
	 * Runs when getInstance first creates the instance, so LokApp must already be available.
	 */
	private ToolManager(){
		prefs = LokApp.getInstance().getSharedPreferences(prefsName, Activity.MODE_MULTI_PROCESS);
		writeDefaultPrefs();
	}
	
	/**
	 * Each of the five entries gets its own commit, and the same values are rewritten on every
	 * construction.
	 */
	private void writeDefaultPrefs(){
		prefs.edit().putInt("BigEgg", 303).commit();
		prefs.edit().putInt("MiddlEgg", 302).commit();
		prefs.edit().putInt("SmallEgg", 301).commit();
		prefs.edit().putInt("changName", 102).commit();
		prefs.edit().putInt("smallBroadcast", 101).commit();
	}
	
	/**
	 * Created on the first call; later calls return the same object.
	 */
	public static ToolManager getInstance(){
		if (instance == null){
			instance = new ToolManager();
		}
		return instance;
	}
	
	/**
	 * Needs a user from AppPreferences for the uid and session id parameters.
	 */
	public void loadTools() {
		User user = AppPreferences.getInstance().getUser();
		HttpClient.RequestParams params = new HttpClient.RequestParams();
		params.putInt("uid", user.getuId());
		params.putString("session_id", user.getuSessionId());

		ApiRequest.postJson("/tool/update_tool.php", params,
				new HttpClient.HttpListener() {

					@Override
					public void onHttpListener(boolean success, Object json) {
						handleResponse(success, (JSONObject) json);
					}

					private void handleResponse(boolean success, JSONObject json) {
						AppLog.verbose("update", json.toString());
						if (success) {
							try {
								// Only result 1 updates anything; any other result leaves every
								// cache as it was.
								int result = json.optInt("result", 0);
								if (result == 1) {
									AppPreferences.getInstance().setLivingTitle(json.optJSONArray("livingtitle"));
									AppPreferences.getInstance().setVipData(json.optString("vipdata"));
									// optString with a null default hands Gson null when a key is
									// missing, so that game set is stored as null.
									LiveDataCache.getInstance().setGameSetFirst(new com.google.gson.Gson().fromJson(json.optString("gameset_first", null), GameSetBean.class));
									LiveDataCache.getInstance().setGameSetSecond(new com.google.gson.Gson().fromJson(json.optString("gameset_second", null), GameSetBean.class));
									LiveDataCache.getInstance().setGameSetThird(new com.google.gson.Gson().fromJson(json.optString("gameset_third", null), GameSetBean.class));
									LiveDataCache.getInstance().setGameSetFourth(new com.google.gson.Gson().fromJson(json.optString("gameset_fourth", null), GameSetBean.class));
									LiveDataCache.getInstance().setGameSetFifth(new com.google.gson.Gson().fromJson(json.optString("gameset_fifth", null), GameSetBean.class));
									// getString throws when toolData is missing; the catch below
									// logs it after the earlier fields were already stored.
									String toolData = json.getString("toolData");
									// An empty string or an empty JSON array leaves both tool maps
									// unchanged.
									if (!toolData.equals("")
											&& !toolData.equals("[]")) {
										Type type = new com.google.gson.reflect.TypeToken<List<ToolsBean>>() {
										}.getType();
										List<ToolsBean> toolList = new com.google.gson.Gson()
												.fromJson(toolData, type);
										if (toolList != null
												&& toolList.size() > 0) {
											// Keyed by tool id, so a tool sent again replaces its
											// earlier bean. A tool also goes into sellableTools
											// when can_sell is non-zero, for example 1.
											for (int i = 0; i < toolList.size(); i++) {
												allTools.put(toolList.get(i).getTool_id(),toolList.get(i));
												
												//	添加到可交易的集合.
												if (toolList.get(i).getCan_sell() != 0) {
													sellableTools.put(toolList.get(i).getTool_id(), toolList.get(i));
												} 
											}
										}

									}

								}
							} catch (Exception e) {
								e.printStackTrace();
								AppLog.error("Exception",
										"MainActivityCheckVisionUpdateException: "
												+ e.getMessage());
							}
						} else {
							AppLog.verbose("ffff",
									"MainActivityCheckVisionUpdateException: http error");
						}
					}
				});

	}
	
	public void removeUserTool(int toolId){
		if (userTools != null){
			if (userTools.containsKey(toolId)){
				userTools.remove(toolId);
			}
		}
	}

	/**
	 * 	获取指定id的道具使用信息. 如果没有拥有指定id的道具,则新建一个ToolUsage对象并加入缓存.
	 * @param toolId 指定的道具的id.
	 */
	public ToolUsage getUserTool(int toolId){
		ToolUsage result = null;
		// A miss creates and caches a new ToolUsage with only its id set, so later calls return
		// that same object and it stays in userTools.
		if (userTools != null && userTools.containsKey(toolId)){
			result = userTools.get(toolId);
		} else {
			result = new ToolUsage();
			result.setToolId(toolId);
			userTools.put(toolId, result);
		}
		return result;
	}
	
	public void loadUserTools(JSONObject jsonObject){
		try {
			// A missing "usertool" key throws and is caught, leaving userTools unchanged. Each
			// entry is keyed by its tool_id, or by 0 when that field is absent.
			JSONArray toolArray = jsonObject.getJSONArray("usertool");
			if (toolArray != null && toolArray.length() > 0) {
				for (int i = 0; i < toolArray.length(); i++) {
					ToolUsage tool = new ToolUsage(toolArray.getJSONObject(i));
					userTools.put(toolArray.getJSONObject(i).optInt("tool_id"), tool);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 	设置指定toolId的道具数量. 如果没有对应id的道具, 则加入到对象中
	 * @param count 数量
	 */
	public void setUserToolCount(int toolId, int count){
		// An existing record is updated in place, so any holder of that object sees the new count.
		if (userTools.containsKey(toolId)){
			userTools.get(toolId).setDatavalue(count);
		} else {
			ToolUsage toolUsage = new ToolUsage();
			toolUsage.setToolId(toolId);
			toolUsage.setDatavalue(count);
			userTools.put(toolId, toolUsage);
		}
	}
	
	/** 替换已经存在的工具数量.  */
	public void replaceUserTool(int toolId, int count){
		// Unlike setUserToolCount, always stores a fresh object, dropping any other fields the old
		// record held.
		ToolUsage toolUsage = new ToolUsage();
		toolUsage.setDatavalue(count);
		toolUsage.setToolId(toolId);
		userTools.put(toolId, toolUsage);
	}
	
	/**	清空缓存. */
	public void clearUserTools(){
		if (userTools != null){
			if (userTools.size() > 0){
				userTools.clear();
			}
		}
	}
}
