/*
 * Parses the state of a two-party PK from JSON and lets the caller reorder the parties with swap.
 * The first/left and second/right getters are alternative names for the same two fields, so every
 * alias follows a swap.
 */
package com.cydero.m95xiu.live.model;

import org.json.JSONObject;

/**
 *
 * PkInfo
 * 主播PK（大乱斗）信息
 * status 1 进行中，2 已结束（winner_uid 为胜者），3 取消
 *
 */
public class PkInfo {

    private UserSummary first;
    private UserSummary second;
    private int status;
    private int remainMinutes;
    private long targetFire;
    private int winnerUid;
    private int maxSize;

    /**
     * All keys are optional; a missing "first" or "second" object stays null.
     */
    public PkInfo(JSONObject json) {
        if (json != null) {
            JSONObject firstJson = json.optJSONObject("first");
            JSONObject secondJson = json.optJSONObject("second");
            // A missing side stays null, so getFirst and getSecond may return null even on a
            // parsed object.
            first = firstJson == null ? null : new UserSummary(firstJson);
            second = secondJson == null ? null : new UserSummary(secondJson);
            status = json.optInt("status");
            remainMinutes = json.optInt("remain_minutes");
            targetFire = json.optLong("target_fire");
            winnerUid = json.optInt("winner_uid");
            maxSize = json.optInt("max_size");
        }
    }

    /**
     * Exchanges the two parties, so that this room's anchor is shown first (on the left).
     */
    public void swap() {
        UserSummary temp = first;
        first = second;
        second = temp;
    }

    public UserSummary getFirst() {
        return first;
    }

    public UserSummary getFirstAnchor() {
        return first;
    }

    public UserSummary getLeftUser() {
        return first;
    }

    public UserSummary getSecond() {
        return second;
    }

    public UserSummary getSecondAnchor() {
        return second;
    }

    public UserSummary getRightUser() {
        return second;
    }

    public int getStatus() {
        return status;
    }

    public int getRemainMinutes() {
        return remainMinutes;
    }

    public long getTargetFire() {
        return targetFire;
    }

    public int getWinnerUid() {
        return winnerUid;
    }

    public int getMaxSize() {
        return maxSize;
    }

}
