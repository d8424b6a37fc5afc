/*
 * Reads a public or private chat frame from JSON into read-only fields; several getters return the
 * same field under other names. A null object leaves every field at its Java default, so content
 * is null and visible is false, unlike a present object that merely lacks those keys.
 */
package com.cydero.m95xiu.live.model;

import org.json.JSONObject;

/**
 *
 * ChatEvent
 * 公聊、私聊（msgType 4）
 *
 */
public class ChatEvent {

    private UserInfo2 sender;
    private UserInfo2 receiver;
    private String content;
    private int chatType;   //0 公聊，其他为私聊
    private int state;      //3 私聊对象已离开房间
    private boolean visible;

    /**
     * Every key is optional; a missing sender or receiver stays null.
     */
    public ChatEvent(JSONObject json) {
        if (json == null) {
            return;
        }
        sender = UserInfo2.parse(json.optJSONObject("mSender"));
        // The key is read with this exact spelling.
        receiver = UserInfo2.parse(json.optJSONObject("mReciever"));
        content = json.optString("mMsgContent", "");
        chatType = json.optInt("mChatType", 0);
        state = json.optInt("mType", 0);
        // Visible unless the frame sends mVisible with a value other than 1.
        visible = json.optInt("mVisible", 1) == 1;
    }

    public UserInfo2 getSender() {
        return sender;
    }

    public UserInfo2 getReceiver() {
        return receiver;
    }

    /**
     * The user the message is addressed to (@).
     */
    public UserInfo2 getAtUser() {
        return receiver;
    }

    public String getContent() {
        return content;
    }

    public int getChatType() {
        return chatType;
    }

    public int getChatScope() {
        return chatType;
    }

    public int getState() {
        return state;
    }

    /**
     * Returns the mType value, as getState, getMsgType and getMessageType do.
     */
    public int getType() {
        return state;
    }

    public int getMsgType() {
        return state;
    }

    public int getMessageType() {
        return state;
    }

    public boolean isVisible() {
        return visible;
    }

}
