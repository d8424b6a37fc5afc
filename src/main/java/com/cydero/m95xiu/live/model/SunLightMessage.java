/*
 * Reads from JSON how much sunlight an anchor received, together with the sender and receiver
 * users.
 */
package com.cydero.m95xiu.live.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * SunLightMessage
 * 收到阳光数
 *
 */
public class SunLightMessage {

    private UserInfo2 sender;
    private UserInfo2 receiver;
    private int count;

    public SunLightMessage() {}

    public SunLightMessage(JSONObject json) {
        if (json != null && !json.equals("{}")) {
            try {
                // Both users are read with getJSONObject, so a missing mSender also skips the
                // receiver and the count, leaving them at their defaults.
                sender = UserInfo2.parse(json.getJSONObject("mSender"));
                receiver = UserInfo2.parse(json.getJSONObject("mReciever"));
                count = json.optInt("mAnchorSunLightCount", 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
