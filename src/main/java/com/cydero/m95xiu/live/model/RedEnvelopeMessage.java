/*
 * Holds one red-envelope event read from JSON: sender, receiver, envelope id, status, times, gold,
 * gift id and content. sendTime does not come from the JSON and is set only through setSendTime.
 */
package com.cydero.m95xiu.live.model;

import org.json.JSONObject;

/**
 *
 * RedEnvelopeMessage
 * 红包实体类
 *
 */
public class RedEnvelopeMessage {

    private UserInfo2 sender;
    private UserInfo2 receiver;
    private int redId;
    private int status;
    private int times;
    private int gold;
    private int giftId;
    private String content;
    private long sendTime;

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public String getContent() {
        return content;
    }

    public int getRedId() {
        return redId;
    }

    public int getStatus() {
        return status;
    }

    public int getTimes() {
        return times;
    }

    public UserInfo2 getSender() {
        return sender;
    }

    public UserInfo2 getReceiver() {
        return receiver;
    }

    /**
     * Returns the same status field as getStatus.
     */
    public int getState() {
        return status;
    }

    public int getGold() {
        return gold;
    }

    public int getGiftId() {
        return giftId;
    }

    public RedEnvelopeMessage() {}

    /**
     * Null JSON leaves the object just as the no-argument constructor does.
     */
    public RedEnvelopeMessage(JSONObject json) {
        if (json != null && !json.equals("{}")) {
            sender = UserInfo2.parse(json.optJSONObject("mSender"));
            receiver = UserInfo2.parse(json.optJSONObject("mReciever"));
            redId = json.optInt("redid");
            status = json.optInt("mStatus", 0);
            times = json.optInt("times");
            gold = json.optInt("gold");
            // A missing gift_id yields 702 instead of 0.
            giftId = json.optInt("gift_id", 702);
            // Content defaults to an empty string when mContent is absent.
            content = json.optString("mContent", "");
        }
    }

}
