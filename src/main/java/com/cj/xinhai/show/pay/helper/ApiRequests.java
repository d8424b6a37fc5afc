/*
 * Sends requests to one fixed host through the shared HttpClient singleton. It can GET or POST
 * with a JSON-object listener, or POST with a plain-string listener. Each method first passes the
 * parameters through HttpClient.orEmpty, then hands the path, parameters and callback on.
 */
package com.cj.xinhai.show.pay.helper;

import com.cj.lib.app.http.HttpClient;
import org.json.JSONObject;

public class ApiRequests {

    public static void getForObject(String url, HttpClient.RequestParams params, HttpClient.HttpListener<JSONObject> callback) {
        params = HttpClient.orEmpty(params);
        HttpClient.getInstance().get("api.payserver.example", url, params, callback);
    }

    public static void postForObject(String url, HttpClient.RequestParams params, HttpClient.HttpListener<JSONObject> callback) {
        params = HttpClient.orEmpty(params);
        HttpClient.getInstance().post("api.payserver.example", url, params, callback);
    }

    public static void postForString(String url, HttpClient.RequestParams params, HttpClient.HttpListener<String> callback) {
        params = HttpClient.orEmpty(params);
        HttpClient.getInstance().postString("api.payserver.example", url, params, callback);
    }
}
