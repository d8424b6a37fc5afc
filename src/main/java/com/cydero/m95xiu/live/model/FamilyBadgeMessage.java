/*
 * Reads a family badge notice from JSON: the sender and receiver users, a status, the badge name
 * and the family id. Null JSON leaves every field at its default.
 */
package com.cydero.m95xiu.live.model;

import org.json.JSONObject;

/**
 *
 * FamilyBadgeMessage
 * 勋章信息通知
 *
 */
public class FamilyBadgeMessage {

    private UserInfo2 sender;
    private UserInfo2 receiver;
    private int status;
    private String badgeName;
    private int familyId;

    public int getStatus() {
        return status;
    }

    public UserInfo2 getSender() {
        return sender;
    }

    public UserInfo2 getReceiver() {
        return receiver;
    }

    public int getFamilyId() {
        return familyId;
    }

    public String getBadgeName() {
        return badgeName;
    }

    public FamilyBadgeMessage(JSONObject json) {
        if (json != null) {
            sender = UserInfo2.parse(json.optJSONObject("mSender"));
            receiver = UserInfo2.parse(json.optJSONObject("mReciever"));
            status = json.optInt("status");
            // optString gives an empty string rather than null when badge_name is missing.
            badgeName = json.optString("badge_name");
            familyId = json.optInt("family_id");
        }
    }

}
