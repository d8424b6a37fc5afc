/*
 * A singleton that holds one playback session (context, user, anchor) and a running speed sum.
 * reportVideoStart resets the session and sends a start event. reportSpeed then adds up samples
 * for that anchor and, every SPEED_SAMPLES of them, sends their integer average and starts over.
 */
package com.cydero.m95xiu.util;

import android.app.Activity;
import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 视频播放统计: the players set the session (user, anchor) when their renderer is created, then
 * pass the download speed (KB/s) on every player state tick. The speeds of the current anchor are
 * averaged and sent to the analytics agent once SPEED_SAMPLES of them are in.
 */
public class StatsReporter {

    private static final int SPEED_SAMPLES = 60;

    private static StatsReporter instance;

    private Context context;
    private int userId;
    private int anchorId;
    private long speedSum;
    private int speedCount;

    public static StatsReporter getInstance() {
        if (instance == null) {
            instance = new StatsReporter();
        }
        return instance;
    }

    public void init(Activity activity, int userId, int anchorId) {
        // The application context is kept, so the singleton does not hold on to the activity.
        this.context = activity.getApplicationContext();
        this.userId = userId;
        this.anchorId = anchorId;
        speedSum = 0;
        speedCount = 0;
    }

    public void reportVideoStart(Activity activity, int userId, int anchorId) {
        init(activity, userId, anchorId);
        MobclickAgent.onEvent(context, "video_start", buildParams());
    }

    public void reportSpeed(int anchorId, int speed) {
        // Speeds of another anchor than the session's are not counted.
        if (context == null || anchorId != this.anchorId) {
            return;
        }
        speedSum += speed;
        speedCount++;
        if (speedCount >= SPEED_SAMPLES) {
            Map<String, String> params = buildParams();
            // The average is an integer: a sum of 6010 over 60 samples reports 100.
            params.put("speed", Long.toString(speedSum / speedCount));
            MobclickAgent.onEvent(context, "video_speed", params);
            // The sum and count are reset after each send, so each event covers a fresh block of
            // 60 samples.
            speedSum = 0;
            speedCount = 0;
        }
    }

    private Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", Integer.toString(userId));
        params.put("anchor_id", Integer.toString(anchorId));
        return params;
    }
}
