/*
 * Tracks whether the viewer may still collect free gifts (apples) in a live room and drives the
 * apple icon on the bottom panel. Server updates arrive through updateFreeGift, which syncs the
 * stored count and hands the result code to the handler as a message. Result 0 plays a five-frame
 * icon animation that ends with a new request. Results 1 and 2 stop requesting and start a socket
 * heartbeat instead. A separate five-second poll resets the state when the day of the month
 * changes, and release must be called to stop every queued task.
 */
package com.cydero.m95xiu.live;

import android.os.Handler;
import android.os.Message;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.LiveRoomActivity;
import com.cydero.m95xiu.bean.FreeGiftChangeBean;
import com.cydero.m95xiu.util.AppConfig;
import com.cydero.m95xiu.util.AppLog;
import com.cydero.m95xiu.util.AppPreferences;

import java.util.Calendar;

/**
 * Description:免费礼物管理
 */

public class FreeGiftManager2 {

    /**
     * 免费礼物心跳包间隔时间（秒）
     */
    public static int heartBeatTime;
    //定时请求免费礼物的心跳任务
    private Runnable heartBeatRunnable;
    //苹果动画的帧序号
    private int appleIndex = 0;
    //苹果动画的逐帧任务
    private Runnable appleFrameRunnable;
    //苹果动画每帧的时间间隔
    private long appleStepDelay = AppConfig.timeoutMillis / 5L;
    //记录的日期（月中的第几天）
    private static int appEnterDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * this object. Null after release, and the self-reposting tasks check for null before they
     * post again.
     */
    private Handler handler;
    /**
     * Starts true and becomes false the first time a request is actually sent. The date poll uses
     * it to pick request type 0 before any send and type 1 after one.
     */
    private boolean allowRequest = true;
    /**
     * 0 means more apples can be collected, 1 means today's limit is reached, and 2 means the user
     * holds too many. Only state 0 lets requestFreeGift send anything.
     */
    private int freeGiftState = 0;

    private LiveRoomActivity activity;

    public FreeGiftManager2(LiveRoomActivity activity) {
        AppLog.info("rrrr", "IMG_FG_TIME: --- > " + appleStepDelay);
        this.activity = activity;
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The bean is the same object that updateFreeGift passed to obtainMessage, and
                // msg.what is that bean's result code. A code other than 0, 1 or 2 leaves
                // freeGiftState unchanged.
                FreeGiftChangeBean bean = (FreeGiftChangeBean) msg.obj;
                switch (msg.what) {
                    case 1://今天已积满
                        freeGiftState = 1;
                        break;
                    case 0://可以继续获取
                        // Going back to "can collect" ends any heartbeat from an earlier capped
                        // state. Nulling the field lets a later capped result start a fresh
                        // heartbeat.
                        if (heartBeatRunnable != null) {
                            handler.removeCallbacks(heartBeatRunnable);
                            heartBeatRunnable = null;
                        }
                        if (null != bean) {
                            freeGiftState = 0;
                            // Each result 0 restarts the animation from frame 0. updateFreeGift
                            // has already cancelled any animation that was still running.
                            appleIndex = 0;
                            //逐帧显示苹果图标的动画，最后一帧时再次请求
                            if (handler != null) {
                                handler.post(appleFrameRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        // Frames 0 to 4 each set one icon, then the index is
                                        // incremented and the task reposts after appleStepDelay.
                                        // At index 5 it sends requestFreeGift(1) and stops. The
                                        // whole cycle is five steps, which is five times
                                        // timeoutMillis/5, or about timeoutMillis from the first
                                        // frame to the request.
                                        switch (appleIndex) {
                                            case 0:
                                                activity.getBottomPanel().getFreeGiftButton().setImageResource(R.drawable.apple00);
                                                break;
                                            case 1:
                                                activity.getBottomPanel().getFreeGiftButton().setImageResource(R.drawable.apple01);
                                                break;
                                            case 2:
                                                activity.getBottomPanel().getFreeGiftButton().setImageResource(R.drawable.apple02);
                                                break;
                                            case 3:
                                                activity.getBottomPanel().getFreeGiftButton().setImageResource(R.drawable.apple03);
                                                break;
                                            case 4:
                                                activity.getBottomPanel().getFreeGiftButton().setImageResource(R.drawable.apple04);
                                                break;
                                            case 5:
                                                requestFreeGift(1);
                                                break;
                                            default:
                                                appleIndex = 5;
                                                activity.getBottomPanel().getFreeGiftButton().setImageResource(R.drawable.apple05);
                                                break;
                                        }
                                        if (appleIndex != 5) {
                                            appleIndex++;
                                            if (handler != null) {
                                                handler.postDelayed(this, appleStepDelay);
                                            }
                                        } else {
                                            // The task is not reposted at index 5, so this call
                                            // only clears any copy of it still in the queue.
                                            handler.removeCallbacks(this);
                                        }
                                    }
                                });
                            }
                        }
                        break;
                    case 2://用户苹果总数多于10个
                        freeGiftState = 2;
                        break;
                }

                if (FreeGiftManager2.this.freeGiftState == 1 || FreeGiftManager2.this.freeGiftState == 2) {
                    AppLog.info("rgy_time_manager", "start free gift heartbit --> " +
                            "AddFreeGift:" + bean.getAddFreeGift() + " " +//一次心跳包有多少个礼物
                            "\n" + "HeartBitTime:" + heartBeatTime + " " +//心跳包间隔时间
                            "\n" + "Result:" + bean.getResult() + " " +//1，今天已积满；2，用户苹果总数多于10个
                            "\n" + "TotalFreeGift:" + bean.getTotalFreeGift());//免费礼物总数
                    // The interval is never shorter than 30 seconds. For example, heartBeatTime 20
                    // gives 30000 ms and heartBeatTime 45 gives 45000 ms.
                    final int interval = Math.max(30, heartBeatTime) * 1000;
                    // This guard keeps repeated capped results from stacking more than one
                    // heartbeat loop.
                    if (heartBeatRunnable == null) {
                        AppLog.info("rgy_time_manager", "heartBitRunnable is null and start to heartbit");
                        handler.postDelayed(heartBeatRunnable = new Runnable() {
                            @Override
                            public void run() {
                                // 按间隔重复发送免费礼物请求
                                if (activity.getSocketClient() != null) {
                                    activity.getSocketClient().sendFreeGiftTime(1);
                                }
                                // The loop reposts itself with no end of its own. Only a result 0
                                // or release stops it.
                                handler.postDelayed(this, interval);
                            }
                        }, interval);
                    }
                }
            }
        };
        //每5秒检查一次日期是否变化
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // On a day change, today's cap no longer applies, so the state is forced back to 0
                // before requesting. The poll keeps running until release clears the handler.
                if (checkDateChanged()) {
                    freeGiftState = 0;
                    requestFreeGift(!allowRequest ? 1 : 0);
                }
                if (handler != null) {
                    handler.postDelayed(this, 5 * 1000);
                }
            }
        }, 5 * 1000);
    }

    /**
     * 判断当前日期是否与记录的日期不同，不同则更新记录
     *
     * @return true->日期已更改, false->没有更改
     */
    private boolean checkDateChanged() {
        // Only the day of the month is compared. The field is static, so every instance shares it,
        // and it is seeded when the class loads.
        int date = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        AppLog.info("rrrr", "免费礼物日期 APP_ENTER_DATE: " + appEnterDay + "-- date: " + date);
        if (appEnterDay == date) {
            return false;
        }
        appEnterDay = date;
        return true;
    }

    /**
     * The type is passed straight to sendFreeGiftTime. In the code shown, 1 is sent after the
     * animation or after a date change that follows an earlier send, and 0 is sent otherwise.
     * Capped states only log and send nothing.
     */
    public void requestFreeGift(int type) {
        switch (freeGiftState) {
            case 0:
                if (activity.getSocketClient() != null) {
                    AppLog.info("fly_apple", "免费礼物请求---");
                    allowRequest = false;
                    activity.getSocketClient().sendFreeGiftTime(type);
                }
                break;
            case 1:
                AppLog.info("rrrr", "-----今天已积累个，不再积累");
                break;
            case 2:
                AppLog.info("rrrr", "=====用户苹果总数多于10个，不再累积");
                break;
        }
    }

    /**
     * 收到服务器更新免费礼物
     *
     * @param bean 免费礼物更新：{@link FreeGiftChangeBean}
     *             result 0：还可继续累计；1：今天已积满；2：用户苹果总数多于10个
     */
    public void updateFreeGift(FreeGiftChangeBean bean) {
        if (bean != null) {
            // After release the handler is null, so later server updates are ignored.
            if (handler != null && activity != null) {
                AppLog.info("fly_apple", "免费礼物更新---" + bean.getResult() + "-- count:" + bean.getTotalFreeGift());
                // Cancels a running frame animation; the server result below decides whether a new
                // one starts.
                if (appleFrameRunnable != null) {
                    handler.removeCallbacks(appleFrameRunnable);
                    appleFrameRunnable = null;
                }
                // 对比服务器返回的免费礼物的数量和本地保存的免费礼物的数量
                if (AppPreferences.getInstance().getUser().getuFreeGift() != bean.getTotalFreeGift()) { //更新免费礼物的数量
                    AppPreferences.getInstance().getUser().setuFreeGift(bean.getTotalFreeGift());
                    AppPreferences.getInstance().saveUser();
                }
                //实际更新苹果数
                activity.getBottomPanel().setAppleCount(bean.getTotalFreeGift());
                // Shows the last frame (apple05) until the handler decides, from the result,
                // whether to play the animation again.
                activity.getBottomPanel().getFreeGiftButton().setImageResource(R.drawable.apple05);
                // Passes the result to handleMessage on the handler's thread, which switches on
                // the result code.
                handler.sendMessage(handler.obtainMessage(bean.getResult(), bean));
            }
        }
    }

    public void release() {
        if (handler != null) {
            // A null token removes every pending task and message: the animation, the heartbeat
            // and the date poll.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
}
