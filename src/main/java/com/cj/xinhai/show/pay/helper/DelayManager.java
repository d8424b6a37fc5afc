package com.cj.xinhai.show.pay.helper;

import android.content.Context;
import android.os.Handler;

import com.cj.lib.app.device.PhoneInfo;

public class DelayManager {
    public interface DelayListener{
        public void onFreedGapTimeListener();
    }

    private static Handler uiHandler = new Handler();
    private static long lastFrontTime = 0;        // 记录上一次前置计费的时间
    
    public static void updateFrontTime(){
        lastFrontTime = System.currentTimeMillis();
        PayLogger.log("update front time : " + lastFrontTime);
    }
    
    public static void resetFrontTime(){
        lastFrontTime = 0;
        PayLogger.log("reset front time : " + lastFrontTime);
    }
    
    private static long computeDelay(Context context){
        long now = System.currentTimeMillis();
        long target;
        long gap;
        long result = 0;

        gap = lastFrontTime - now;
        switch (PhoneInfo.getOperatorType(context)) {
        case 1:// 20秒，超过40秒时取30秒
            target = gap + 20 * 1000;
            if (target > 0) {
                if (target < 40 * 1000) {
                    result = target;
                } else {
                    result = 30 * 1000;
                }
            }
            break;
        case 2:// 5秒
            target = gap + 5 * 1000;
            if (target > 0) {
                if (target < 10 * 1000) {
                    result = target;
                } else {
                    result = 7500;
                }
            }
            break;
        case 3:// 5秒
            target = gap + 5 * 1000;
            if (target > 0) {
                if (target < 10 * 1000) {
                    result = target;
                } else {
                    result = 7500;
                }
            }
            break;
        default:
            target = gap + 5 * 1000;
            if (target <= 0) {
                result = 0;
            } else {
                if (target < 10 * 1000) {
                    result = target;
                } else {
                    result = 7500;
                }
            }
            break;
        }
      
        // 记录每次计费时间的等待时间。
        lastFrontTime = now + result;
        PayLogger.log("delay time gap: " + result);
        return result;
    }

    // 计算等待时间，等待结束后通知监听
    public static void runAfterDelay(Context context,final DelayListener listener){
        long delay = computeDelay(context);

        // 当前可以进行计费
        if (delay == 0) {
            if(listener != null)
                listener.onFreedGapTimeListener();
        } else {
            if(uiHandler != null) {
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(listener != null)
                            listener.onFreedGapTimeListener();
                    }
                }, delay);
            } else {
                if(listener != null)
                    listener.onFreedGapTimeListener();
            }
        }
    }
}
