/*
 * Reads a mute action from JSON: sender, receiver, the mKickTalk value (0 when it is missing) and
 * display text that falls back to a fixed failure message when showtext is absent. Null JSON
 * leaves all fields at their defaults.
 */
package com.cydero.m95xiu.live.model;

import org.json.JSONObject;

/**
 *
 * KickTalkMessage
 * 禁言用户
 *
 */
public class KickTalkMessage {

    private UserInfo2 sender;
    private UserInfo2 receiver;
    private int kickTalk;
    private String text;

    public UserInfo2 getSender() {
        return sender;
    }

    public UserInfo2 getReceiver() {
        return receiver;
    }

    public int getKickTalk() {
        return kickTalk;
    }

    public String getText() {
        return text;
    }

    public KickTalkMessage(JSONObject json) {
        if (json != null && !json.equals("{}")) {
            kickTalk = json.optInt("mKickTalk", 0);
            sender = UserInfo2.parse(json.optJSONObject("mSender"));
            receiver = UserInfo2.parse(json.optJSONObject("mReciever"));
            text = json.optString("showtext", "操作失败");
        }
    }

}
