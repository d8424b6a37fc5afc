/*
 * Routes incoming animation items to on-screen animation queues, each bound to a parent view id in
 * the hosting activity, and applies release, resume, pause and clear across all of them. The car,
 * seat, experience and gift queues are built in the constructor. The free-gift and collection
 * queues are created only when their first item arrives, so every bulk operation null-checks each
 * queue. The public enabled flag mirrors the saved animation preference: enableAll and clearAll
 * write the preference and the flag together, resumeAll re-reads it, and addAnim checks it before
 * queuing most item types.
 */
package com.cydero.m95xiu.live.gift2;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;
import android.util.Log;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.application.LokApp;
import com.cydero.m95xiu.bean.CollectionAnimaBean;
import com.cydero.m95xiu.callback.ToggleCallback;
import com.cydero.m95xiu.live.anim.CarAnimQueue;
import com.cydero.m95xiu.live.anim.CollectionAnimQueue;
import com.cydero.m95xiu.live.anim.ExpAnimQueue;
import com.cydero.m95xiu.live.anim.FreeGiftAnimQueue;
import com.cydero.m95xiu.live.anim.GiftAnimator;
import com.cydero.m95xiu.live.anim.SeatGrabAnimQueue;
import com.cydero.m95xiu.live.model.CountedText;
import com.cydero.m95xiu.live.model.EmptyRecord;
import com.cydero.m95xiu.live.model.RoomSettings;
import com.cydero.m95xiu.live.model.SeatUser;
import com.cydero.m95xiu.util.AppLog;
import com.cydero.m95xiu.util.AppPreferences;

/**
 * 动画管理者
 */
public class AnimationManager implements ToggleCallback {

    private Activity activity;

    private CarAnimQueue carAnim = null;
    private SeatGrabAnimQueue chairAnim = null;
    private ExpAnimQueue levelAnim = null;
    private GiftAnimator giftAnim = null;
    private FreeGiftAnimQueue freeGiftAnim = null;

    /**
     * Read by addAnim; while false, only Integer experience items are still queued.
     */
    public boolean enabled = true;// 动画是否开启
    private CollectionAnimQueue collectionAnim;

    public AnimationManager(Activity activity) {
        this.activity = activity;
        // Every queue gets this object as its toggle callback, so the queues report show and hide
        // back through onShow and onHide.
        carAnim = new CarAnimQueue(activity, R.id.fl_car_anim_parent, "座驾", this);
        chairAnim = new SeatGrabAnimQueue(activity, R.id.fl_chair_anim_parent, "抢座", this);
        levelAnim = new ExpAnimQueue(activity, R.id.fl_lev_anim_parent, "经验值", this);
        giftAnim = new GiftAnimator(activity, R.id.fl_gift_anim_parent, "礼物", this);
        // Starts from the saved preference, so an earlier off choice carries into each new
        // manager.
        enabled = AppPreferences.getInstance().isAnimOn();

    }

    /**
     * Releases each existing queue but leaves enabled and the stored preference unchanged.
     */
    public void stopAll() {
        if (null != carAnim) {
            carAnim.release();
        }
        if (null != chairAnim) {
            chairAnim.release();
        }
        if (null != levelAnim) {
            levelAnim.release();
        }
        if (null != giftAnim) {
            giftAnim.release();
        }
        if (null != freeGiftAnim) {
            freeGiftAnim.release();
        }
        if (null != collectionAnim) {
            collectionAnim.release();
        }
    }

    public void resumeAll() {
        Log.i("yxh", "resume animation");
        if (null != carAnim) {
            carAnim.resume();
        }
        if (null != chairAnim) {
            chairAnim.resume();
        }
        if (null != levelAnim) {
            levelAnim.resume();
        }
        if (null != giftAnim) {
            giftAnim.resume();
        }
        if (null != freeGiftAnim) {
            freeGiftAnim.resume();
        }
        if (null != collectionAnim) {
            collectionAnim.resume();
        }

        // After the queues resume, enabled is re-synced from the preference, so if the user had
        // switched animations off, later non-experience items are still ignored.
        if (AppPreferences.getInstance().isAnimOn()) {
            enabled = true;
        } else {
            enabled = false;
        }
    }

    public void enableAll() {
        if (null != carAnim) {
            carAnim.resume();
        }
        if (null != chairAnim) {
            chairAnim.resume();
        }
        if (null != levelAnim) {
            levelAnim.resume();
        }
        if (null != giftAnim) {
            giftAnim.resume();
        }
        if (null != freeGiftAnim) {
            freeGiftAnim.resume();
        }
        if (null != collectionAnim) {
            collectionAnim.resume();
        }

        // Unlike resumeAll, the on-state is persisted before the flag is set, so it survives a
        // restart.
        AppPreferences.getInstance().setAnimOn(true);
        enabled = true;
    }

    public void pauseAll() {
        // Any running vibration is stopped before the queues pause; enabled and the preference are
        // not touched.
        cancelVibrate();
        if (null != carAnim) {
            carAnim.pause();
        }
        if (null != chairAnim) {
            chairAnim.pause();
        }
        if (null != levelAnim) {
            levelAnim.pause();
        }
        if (null != giftAnim) {
            giftAnim.pause();
        }
        if (null != freeGiftAnim) {
            freeGiftAnim.pause();
        }
        if (null != collectionAnim) {
            collectionAnim.pause();
        }
    }

    public void clearAll() {
        Log.i("yxh", "clear current anim");
        // Switching animations off: vibration is cancelled, the app manager is cleared and pending
        // items in every queue are dropped, then the off-state is persisted so later addAnim calls
        // skip most types.
        cancelVibrate();

        LokApp.getInstance().getAppManager().clear();

        // 将所有动画队列清空
        if (null != carAnim) {
            carAnim.clear();
        }
        if (null != chairAnim) {
            chairAnim.clear();
        }
        if (null != levelAnim) {
            levelAnim.clear();
        }
        if (null != giftAnim) {
            giftAnim.clear();
        }
        if (null != freeGiftAnim) {
            freeGiftAnim.clear();
        }
        if (null != collectionAnim) {
            collectionAnim.clear();
        }

        AppPreferences.getInstance().setAnimOn(false);
        enabled = false;
    }

    /**
     * 添加动画
     *
     * @param object 动画实体对象
     */
    public void addAnim(Object object) {
        Log.i("yxh", "add animation " + enabled);
        // A null item is ignored entirely.
        if (object != null) {
            AppLog.info("bqt", "++++++" + object.toString());
            // Integers are checked before the enabled test, so experience animations play even
            // when animations are switched off.
            if (object instanceof Integer) {
                levelAnim.playItem((Integer) object);
            }
            // Dispatch by runtime type: RoomSettings to the gift queue, CountedText to the car
            // queue, SeatUser to the seat queue, the string "free" to the free-gift queue,
            // CollectionAnimaBean to the collection queue; EmptyRecord and any other string do
            // nothing.
            if (enabled) {
                if (object instanceof RoomSettings) {
                    giftAnim.playItem((RoomSettings) object);
                } else if (object instanceof CountedText) {
                    // 如果座驾正在下载则不显示
                    if (!CarManager.downloading) {
                        // While a download is running the item is dropped, not held back, so it is
                        // not played after the download ends.
                        carAnim.playItem((CountedText) object);
                    }
                } else if (object instanceof SeatUser) {
                    AppLog.info("bqt", "++++++抢座---");
                    chairAnim.playItem((SeatUser) object);
                } else if (object instanceof EmptyRecord) {
                    // 不做处理
                } else if (object instanceof String) {
                    // 免费礼物
                    if (object.equals("free")) {
                        if (freeGiftAnim == null) {
                            // Created on first use and kept afterwards, so from then on it takes
                            // part in stopAll, pauseAll, resumeAll and clearAll.
                            freeGiftAnim = new FreeGiftAnimQueue(activity,
                                    R.id.fl_free_gift_parent, "免费礼物", this);
                        }
                        // The queue receives a fixed label rather than the incoming object.
                        freeGiftAnim.playItem("免费礼物");
                    }
                } else if (object instanceof CollectionAnimaBean) {
                    if (collectionAnim == null) {
                        collectionAnim = new CollectionAnimQueue(activity,
                                R.id.fl_collection_parent, "帮会集结成功动画", this);
                    }

                    collectionAnim.playItem((CollectionAnimaBean) object);
                }
            }
        }
    }

    public int getLevelAnimCount() {
        // Returns 0 when there is no experience queue, otherwise the number of items it still has
        // pending.
        if (null == levelAnim) {
            return 0;
        } else {
            return levelAnim.pendingCount();
        }
    }

    private void cancelVibrate() {
        Vibrator
                vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.cancel();
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onHide() {
        // 仅检查各队列，结果未使用
        if (carAnim != null && !carAnim.getQueue().isEmpty() || chairAnim != null && !chairAnim.getQueue().isEmpty()
                || levelAnim != null && !levelAnim.getQueue().isEmpty()
                || giftAnim != null && !giftAnim.getQueue().isEmpty() || freeGiftAnim == null
                || freeGiftAnim.getQueue().isEmpty()) {}
    }

}
