/*
 * Reads a room operation result from JSON: sender, receiver, a status (0 when it is missing) and
 * display text that falls back to a fixed failure message when showtext is absent. Null JSON
 * leaves every field unset.
 */
package com.cydero.m95xiu.live.model;

import org.json.JSONObject;

/**
 *
 * OperationMessage
 * 房间操作
 *
 */
public class OperationMessage {

    private UserInfo2 sender;
    private UserInfo2 receiver;
    private int status;
    private String text;

    public UserInfo2 getSender() {
        return sender;
    }

    public UserInfo2 getReceiver() {
        return receiver;
    }

    public int getStatus() {
        return status;
    }

    public String getText() {
        return text;
    }

    public OperationMessage(JSONObject json) {
        if (json != null && !json.equals("{}")) {
            status = json.optInt("status", 0);
            sender = UserInfo2.parse(json.optJSONObject("mSender"));
            receiver = UserInfo2.parse(json.optJSONObject("mReciever"));
            text = json.optString("showtext", "操作失败");
        }
    }

}
