/*
 * Reads a system broadcast from JSON: a type from the top level and, from the nested msg object,
 * the sender, receiver, content, a newer type code and newer content.
 */
package com.cydero.m95xiu.live.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * SysBroadcastMessage
 * 系统广播
 *
 */
public class SysBroadcastMessage {

    private UserInfo2 sender;
    private UserInfo2 receiver;
    private String msgContent;
    private int type;
    private int newType;
    private String newContent;

    public UserInfo2 getSender() {
        return sender;
    }

    public UserInfo2 getReceiver() {
        return receiver;
    }

    public int getNewType() {
        return newType;
    }

    public int getType() {
        return type;
    }


    public SysBroadcastMessage() {}

    public SysBroadcastMessage(JSONObject json) {
        if (json != null && !json.equals("{}")) {
            try {
                // type is read before anything can throw, so it is kept even when msg or either
                // user object is missing.
                type = json.optInt("mSysBSType", 0);
                JSONObject message = json.getJSONObject("msg");
                // getJSONObject throws on a missing key; the catch then leaves the remaining
                // fields at their defaults.
                sender = UserInfo2.parse(message.getJSONObject("mSender"));
                receiver = UserInfo2.parse(message.getJSONObject("mReciever"));
                msgContent = message.optString("mMsgContent");
                newType = message.optInt("newType", 0);
                newContent = message.optString("newContent");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
