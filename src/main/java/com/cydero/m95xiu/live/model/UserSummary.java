/*
 * Reads a user's id, total, avatar URL and nickname from JSON; totals is read as a long, and null
 * JSON leaves all fields at their defaults.
 */
package com.cydero.m95xiu.live.model;

import org.json.JSONObject;

/**
 *
 * UserSummary
 * 用户简单信息
 *
 */
public class UserSummary {

    private int uid;
    private long totals;
    private String avatarUrl;
    private String nickname;

    public int getUid() {
        return uid;
    }

    public long getTotals() {
        return totals;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public UserSummary(JSONObject json) {
        if (json != null) {
            uid = json.optInt("uid");
            totals = json.optLong("totals");
            avatarUrl = json.optString("avatar_url");
            nickname = json.optString("nickname");
        }
    }

}
