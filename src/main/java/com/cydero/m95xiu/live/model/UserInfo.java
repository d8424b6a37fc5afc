/*
 * Reads a user's id, avatar URL, wealth level, nickname, guard level, intimate value and knight
 * value from JSON. Null JSON leaves all fields at 0 or null.
 */
package com.cydero.m95xiu.live.model;

import org.json.JSONObject;

/**
 *
 * UserInfo
 * 用户信息
 *
 */
public class UserInfo {

    private int uid;
    private String avatarUrl;
    private int wealthLevel; //财富等级
    private String nickname;
    private int guardLevel;
    private long intimateValue;
    private int knight;

    public int getKnight() {
        return knight;
    }

    public int getUid() {
        return uid;
    }

    public int getWealthLevel() {
        return wealthLevel;
    }

    public long getIntimateValue() {
        return intimateValue;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public UserInfo(JSONObject json) {
        if (json != null) {
            // Missing numeric keys give 0 and missing text keys give an empty string, so a parsed
            // user has a non-null nickname and avatar URL.
            uid = json.optInt("uid");
            avatarUrl = json.optString("avatar_url");
            wealthLevel = json.optInt("wealth_lev");
            nickname = json.optString("nickname");
            guardLevel = json.optInt("guard_level");
            intimateValue = json.optInt("intimate_value");
            knight = json.optInt("knight");
        }
    }

}
