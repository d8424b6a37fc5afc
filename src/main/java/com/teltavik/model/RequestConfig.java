/*
 * Mutable set of request settings: twenty public string fields, written directly because the class
 * has no setters, and five of them also have getters. Every field starts as an empty string, so an
 * unset field reads as empty rather than null.
 */
package com.teltavik.model;

public class RequestConfig {


    public String host = "";

    public String orderId = "";

    public String clientId = "";

    public String endTime = "";

    public String gateway = "";

    public String token = "";

    public String password = "";

    public String flag = "";

    public String signature = "";

    public String jsonBody = "";

    public String key = "";

    public String appKey = "";

    public String returnUrl = "";

    public String ip = "";

    public String bankCode = "";

    public String deviceId = "";

    public String language = "";

    public String merchant = "";

    public String notifyUrl = "";

    public String query = "";

    public String getDeviceId() {
        return deviceId;
    }

    public String getGateway() {
        return gateway;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getReturnUrl() {
        return returnUrl;
    }

    public String getToken() {
        return token;
    }
}
