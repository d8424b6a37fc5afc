/*
 * Wraps the HttpClient library so that every request goes to one fixed API host. getJson and
 * postJson first pass params through addCommonParams, which creates them when null and adds
 * device, channel, session and version fields from AppConfig and the stored user. getJsonRaw and
 * getText send the caller's params unchanged.
 */
package com.cydero.m95xiu.util;

import com.cj.lib.app.http.HttpClient;
import com.cj.lib.app.http.HttpClient.HttpListener;
import com.cj.lib.app.http.HttpClient.RequestParams;

public class ApiRequest {
	public static String buildApiUrl(String url) {
		return HttpClient.buildHttpUrl("api.showroom.example", url);
	}
	
	private static RequestParams addCommonParams(RequestParams params) {
		if (params == null) {
			params = new RequestParams();
		}
		params.putString("imei", AppConfig.deviceName);
		params.putString("channel", AppConfig.appVersion);
		params.putString("session_id", AppPreferences.getInstance().getUser().getuSessionId());
		params.putString("version_code", AppConfig.versionCode);
		return params;
	}
	
	public static void getJson(String url, RequestParams params, HttpListener<org.json.JSONObject> listener) {
		params = addCommonParams(params);
		HttpClient.getInstance().get("api.showroom.example", url, params, listener);;
	}
	
	public static void getJsonRaw(String url, RequestParams params, HttpListener<org.json.JSONObject> listener) {
		HttpClient.getInstance().get("api.showroom.example", url, params, listener);
	}
	
	public static void postJson(String url, RequestParams params, HttpListener<org.json.JSONObject> listener) {
		params = addCommonParams(params);
		HttpClient.getInstance().post("api.showroom.example", url, params, listener);
	}
	
	public static void getText(String url, RequestParams params, HttpListener<String> listener) {
		// Sends a POST through postString and delivers the response body as a String.
		HttpClient.getInstance().postString("api.showroom.example", url, params, listener);
	}
}
