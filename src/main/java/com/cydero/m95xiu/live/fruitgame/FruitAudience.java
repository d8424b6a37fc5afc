/*
 * Holds one online audience member for the fruit game, read from a server JSON object with the
 * keys id, nickname, wealth_level, vip and head_image.
 */
package com.cydero.m95xiu.live.fruitgame;

import com.cydero.m95xiu.live.model.UserInfo2;

import org.json.JSONObject;

/**
 * 在线用户
 */
public class FruitAudience extends UserInfo2 {
    private int userId;
    private String nickname;
    private String headImage;
    private int wealthLevel;
    private int vipLevel;

    /**
     * Overrides the UserInfo2 getter to return the value this class read in its JSON constructor.
     */
    @Override
    public int getUserId() {
        return userId;
    }

    @Override
    public String getNickname() {
        return nickname;
    }

    public String getHeadImage() {
        return headImage;
    }

    public int getWealthLevel() {
        return wealthLevel;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public FruitAudience() {

    }

    /**
     * The five fields are read only when json is non-null and not the empty object "{}"; otherwise
     * they keep 0 and null. A missing key gives optInt's 0 or optString's empty string.
     */
    public FruitAudience(JSONObject json) {
        parse(json);
        if(json != null && !json.toString().equals("{}")) {
            userId = json.optInt("id");
            nickname = json.optString("nickname");
            wealthLevel = json.optInt("wealth_level");
            vipLevel = json.optInt("vip");
            headImage = json.optString("head_image");
        }
    }

}
