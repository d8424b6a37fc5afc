/*
 * Polls every five seconds for a change in the day of the month. When it sees one, it resets the
 * gift state and asks the activity's game socket for free-gift time. Each instance sends type 0 on
 * its first request and type 1 after that. The polling runnable reschedules itself until release()
 * clears the handler.
 */
package com.cydero.m95xiu.live.fruitgame;

import android.os.Handler;

import com.cydero.m95xiu.bean.FreeGiftChangeBean;
import com.cydero.m95xiu.util.AppConfig;
import com.cydero.m95xiu.util.AppLog;

import java.util.Calendar;

public class FreeGiftTimer {
    private LiveFruitGameActivity activity;

    /**
     * Static, so it is read once when the class loads and shared by every instance; whichever
     * instance sees the new day first updates it, and the others then see no change.
     */
    private static int enterDay = Calendar.getInstance()
            .get(Calendar.DAY_OF_MONTH);
    private boolean requestIdle = true;

    private Handler mHandler;

    private int appleCount = 0;

    private int giftState = 0;

    private long pollInterval = AppConfig.timeoutMillis / 5L;

    public FreeGiftTimer(LiveFruitGameActivity activity) {
        this.activity = activity;
        // The no-argument Handler binds to the looper of the constructing thread, so the
        // constructor must run on a thread with a looper.
        mHandler = new Handler() {
        };
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (isNewDay()) {
                    giftState = 0;
                    // requestIdle is cleared only when a request is actually sent, so type stays 0
                    // until the activity's handler exists.
                    requestFreeGift(requestIdle ? 0 : 1);
                }
                // release() nulls mHandler, so a run already in progress stops rescheduling
                // itself.
                if (mHandler != null) {
                    mHandler.postDelayed(this, 5000L);
                }
            }
        }, 5000L);
    }

    /**
     * 是否是新的一天
     */
    private boolean isNewDay() {
        boolean isNewDay = false;
        int date = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        AppLog.info("rrrr", "免费礼物日期 APP_ENTER_DATE: " + enterDay + "-- date: "
                + date);
        // Compares the day of the month only, so a change from 31 to 1 also counts as a new day.
        if (enterDay != date) {// 日期不同，则每日一次重置
            enterDay = date;
            isNewDay = true;
        } else {
            isNewDay = false;
        }
        return isNewDay;
    }

    /**
     * 请求免费的礼物
     */
    public void requestFreeGift(int type) {
        // States 1 and 2 only log and skip the request; a new day puts the state back to 0.
        switch (giftState) {
            case 0:
                if (activity.getHandler() != null) {
                    AppLog.info("fly_apple", "免费礼物请求---");
                    requestIdle = false;
                    activity.getGameSocket().requestFreeGiftTime(type);
                }
                break;

            case 1:
                AppLog.info("rrrr", "-----今天已积累10个，不再积累");
                break;
            case 2:
                AppLog.info("rrrr", "=====用户苹果总数多于10个，不再累积");
                break;
            default:
                break;
        }
    }

    public void onFreeGiftChanged(FreeGiftChangeBean event) {

    }

    public void release() {
        if (mHandler != null) {
            // Passing null removes every pending callback and message, including the polling
            // runnable.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }
}
