/*
 * Holds the gift ranking state from one JSON object: rank, heat, gap to first place, time left and
 * an intro link. Fields are set only in the constructor, and a null object leaves introUrl null
 * rather than empty.
 */
package com.cydero.m95xiu.live.model;

import org.json.JSONObject;

/**
 *
 * GiftRankInfo
 * 头条礼物榜单信息
 * type 1 弹出榜单对话框，0 只更新名次；rank 0 表示20名以外
 *
 */
public class GiftRankInfo {

    private int type;
    private int rank;
    private long heat;
    private long gapToFirst;
    private int remainingSeconds;
    private String introUrl;

    /**
     * All keys are optional; a missing key gives 0 or an empty string.
     */
    public GiftRankInfo(JSONObject json) {
        if (json != null) {
            type = json.optInt("type");
            rank = json.optInt("rank");
            heat = json.optLong("heat");
            // Read from the key "gap", not from a key named after the field.
            gapToFirst = json.optLong("gap");
            // Whole seconds as sent in "remain_time"; nothing here counts them down.
            remainingSeconds = json.optInt("remain_time");
            introUrl = json.optString("intro_url");
        }
    }

    public int getType() {
        return type;
    }

    public int getRank() {
        return rank;
    }

    public long getHeat() {
        return heat;
    }

    public long getGapToFirst() {
        return gapToFirst;
    }

    public int getRemainingSeconds() {
        return remainingSeconds;
    }

    public String getIntroUrl() {
        return introUrl;
    }

}
