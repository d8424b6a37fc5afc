/*
 * Reads the gift id and count of one prize; the count comes from the key acount, and missing keys
 * give 0.
 */
package com.cydero.m95xiu.bean;

import org.json.JSONObject;

/**
 * 砸蛋获得的礼物
 */
public class HitEggBean {

    private int giftId;
    private int giftCount;

    public HitEggBean(JSONObject json) {
        if (json != null) {
            giftId = json.optInt("gift_id", 0);
            giftCount = json.optInt("acount", 0);
        }
    }

    public int getGiftId() {
        return giftId;
    }

    public int getGiftCount() {
        return giftCount;
    }
}
