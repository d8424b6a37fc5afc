/*
 * Reads a points reply into a success flag, an amount, a points value and the sending and
 * receiving users.
 */
package com.cydero.m95xiu.live.model;

import org.json.JSONObject;

import com.cydero.m95xiu.util.LiveUtil;

public class IntegralResult {

    private boolean result;
    private int acount;
    private int integral;

    private UserInfo2 sender;
    private UserInfo2 receiver;

    public IntegralResult(JSONObject body) {
        if (!LiveUtil.isEmptyJsonObject(body)) {
            // Success means a value above zero, so a missing key gives false.
            result = body.optInt("result", 0) > 0;
            acount = body.optInt("acount", 0);
            integral = body.optInt("integral", 0);
            // optJSONObject is used, so a missing user key passes null to UserInfo2.parse instead
            // of throwing.
            sender = UserInfo2.parse(body.optJSONObject("mSender"));
            receiver = UserInfo2.parse(body.optJSONObject("mReciever"));
        }
    }

    public boolean isResult() {
        return result;
    }

    public int getAcount() {
        return acount;
    }

    public UserInfo2 getSender() {
        return sender;
    }

    public UserInfo2 getReceiver() {
        return receiver;
    }

}
