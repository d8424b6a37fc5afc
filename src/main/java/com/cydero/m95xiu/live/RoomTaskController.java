/*
 * Runs the egg-hitting task in a live room. refreshDailyState uses AppPreferences day flags and id
 * lists to decide whether to ask the socket client for hit-egg info. start builds a HitEggPanel on
 * first use and shows it, forwardEvent hands hit results to that panel, and stop releases it.
 */
package com.cydero.m95xiu.live;

import com.cydero.m95xiu.LiveRoomActivity;
import com.cydero.m95xiu.bean.User;
import com.cydero.m95xiu.live.model.EggResultMessage;
import com.cydero.m95xiu.util.AppLog;
import com.cydero.m95xiu.util.AppPreferences;

/**
 * 直播间内的砸蛋任务
 */
public class RoomTaskController {
    private LiveRoomActivity roomActivity;
    /**
     * Created on the first start and kept afterwards. forwardEvent and stop do nothing while it is
     * null.
     */
    private HitEggPanel hitEggPanel;

    public RoomTaskController(LiveRoomActivity roomActivity) {
        this.roomActivity = roomActivity;
    }

    /**
     * 每日请求
     */
    public void refreshDailyState() {
        // Nothing happens unless a user is logged in.
        if (AppPreferences.getInstance().isLogin()) {
            // Once today is marked, a request goes out only if the current user's id is in neither
            // the played list nor the requested list.
            if (AppPreferences.getInstance().isHitEggRequestedToday()) {
                User user = AppPreferences.getInstance().getUser();
                AppLog.info("hit_test", "------今天玩过的id---" + AppPreferences.getInstance().getHitEggPlayIds());
                if (!AppPreferences.getInstance().getHitEggPlayIds().contains("" + user.getuId())) {
                    AppLog.info("hit_test", "---------今天请求过的id---" + AppPreferences.getInstance().getHitEggRequestIds());
                    if (!AppPreferences.getInstance().getHitEggRequestIds().contains("" + user.getuId())) {
                        if (roomActivity != null && roomActivity.getSocketClient() != null) {
                            roomActivity.getSocketClient().requestHitEggInfo();
                        }
                    }
                }
            } else {
                // When today is not yet marked, the add methods are called with empty strings and
                // the day is marked. Info is then requested without checking any id.
                AppPreferences.getInstance().addHitEggRequestId("");
                AppPreferences.getInstance().addHitEggPlayId("");
                AppPreferences.getInstance().markHitEggRequestToday();
                if (roomActivity != null && roomActivity.getSocketClient() != null) {
                    roomActivity.getSocketClient().requestHitEggInfo();
                }
            }
        }
    }

    /**
     * Each call refreshes counts, sets visibility from isInteract and goes to page 0, even when
     * the panel already exists.
     */
    public void start(boolean isInteract) {
        if (hitEggPanel == null) {
            hitEggPanel = new HitEggPanel(roomActivity);
        }
        hitEggPanel.refreshEggCounts();
        hitEggPanel.setShown(isInteract);
        hitEggPanel.setPage(0, true, false);
    }

    /**
     * Results that arrive before the first start are dropped.
     */
    public void forwardEvent(EggResultMessage message) {
        if (hitEggPanel != null) {
            hitEggPanel.onHitResult(message);
        }
    }

    /**
     * The panel is released but not cleared, so a later start() reuses the released panel.
     */
    public void stop() {
        if (hitEggPanel != null) {
            hitEggPanel.release();
        }
    }
}
