/*
 * Reads an anchor's live state into a play flag, a live time, a room id and a live mode.
 */
package com.cydero.m95xiu.live.model;

import android.text.TextUtils;

import org.json.JSONObject;

import com.cydero.m95xiu.util.LiveUtil;

/**
 * 表示主播直播状态
 */

public class LiveStatus {
    private int isPlay;
    private long liveTime;
    private String rid;
    private int liveMode;

    public LiveStatus(JSONObject body) {
        if (!LiveUtil.isEmptyJsonObject(body)) {
            // A missing "is_play" gives 2, while an empty body leaves it 0, so the two cases are
            // not the same to callers.
            isPlay = body.optInt("is_play", 2);
            liveTime = body.optLong("live_time", 0L);
            rid = body.optString("rid", "");
            if (!TextUtils.isEmpty(rid)) {
                // Every "p" is removed, not only a leading one: "p123" becomes "123", and "p1p2"
                // becomes "12".
                rid = rid.replaceAll("p", "");
            }
            liveMode = body.optInt("live_mode", 1);
        }
    }

    public int getIsPlay() {
        return isPlay;
    }

    public int getLiveMode() {
        return liveMode;
    }
}
