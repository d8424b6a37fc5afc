/*
 * Reads a purchase notice from JSON into sender, receiver, gold, integral, status and display
 * text. Null JSON leaves all fields at their defaults.
 */
package com.cydero.m95xiu.live.model;

import org.json.JSONObject;

/**
 *
 * PurchaseMessage
 * 购买的通知
 *
 */
public class PurchaseMessage {

    private UserInfo2 sender;
    private UserInfo2 receiver;
    private int gold;
    private String text;
    private int status;
    private int integral;

    public UserInfo2 getSender() {
        return sender;
    }

    public int getStatus() {
        return status;
    }

    public UserInfo2 getReceiver() {
        return receiver;
    }

    public String getText() {
        return text;
    }

    public int getGold() {
        return gold;
    }

    public int getIntegral() {
        return integral;
    }

    public PurchaseMessage (JSONObject json) {
        if (json != null) {
            sender = UserInfo2.parse(json.optJSONObject("mSender"));
            receiver = UserInfo2.parse(json.optJSONObject("mReciever"));
            gold = json.optInt("mGold");
            integral = json.optInt("a_integral");
            status = json.optInt("mStatus");
            // When showtext is missing, text falls back to a fixed purchase-failed message instead
            // of an empty string.
            text = json.optString("showtext", "购买失败");
        }
    }

}
