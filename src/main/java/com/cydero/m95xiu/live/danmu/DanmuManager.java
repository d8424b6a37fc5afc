/*
 * Shows scrolling bullet-comment text over a FrameLayout. A Handler drives the queue of
 * DanmuMessage items: what 3 starts a loop that sends what 1 every two seconds while the queue is
 * not empty. What 1 polls one message and builds a styled UnderlineTextView for it. An
 * ObjectAnimator then slides that view from the right screen edge to just past the left one. When
 * the animation ends it posts what 2, which removes the view through DanmuViewContainer, the same
 * container that chose the view's row when it was added.
 */
package com.cydero.m95xiu.live.danmu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.View.UnderlineTextView;
import com.cydero.m95xiu.bean.ManGodBean;
import com.cydero.m95xiu.bean.User;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.AppPreferences;
import com.cydero.m95xiu.util.ExpressionUtil;
import com.cydero.m95xiu.util.LiveDataCache;

import java.lang.ref.WeakReference;
import java.util.PriorityQueue;
import java.util.Queue;

public class DanmuManager {

    private WeakReference<Context> contextRef;
    /**
     * 显示消息动画缓存队列
     */
    private Queue<DanmuMessage> pendingQueue;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the manager, so
     * showNext and removeView run on that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // 显示队列中的下一条弹幕
                    showNext();
                    break;
                case 2:
                    // 移除播放完的弹幕
                    TextView view = (TextView) msg.obj;
                    if (view != null) {
                        removeView(view);
                    }
                    break;
                case 3:
                    // 队列不为空时每2秒显示一条
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The loop ends by not re-posting itself once the queue is empty, and
                            // another what 3 is needed to start it again.
                            if (hasPending()) {
                                handler.sendEmptyMessage(1);
                                handler.postDelayed(this, 2000);
                            }
                        }
                    });
            }
        }
    };
    private Context context;
    private DanmuViewContainer container;
    private ManGodBean godBean;
    private User currentUser;
    private int screenWidth;

    public DanmuManager(Context context,FrameLayout container) {
        contextRef = new WeakReference<Context>(context);
        // The PriorityQueue hands messages out in the order DanmuMessage's comparison defines, not
        // in arrival order.
        pendingQueue = new PriorityQueue<DanmuMessage>();
        this.context = contextRef.get();
        this.container = new DanmuViewContainer(container);
        // The man-god bean and the current user are read once here, so later changes in the cache
        // or in preferences are not seen.
        godBean = LiveDataCache.getInstance().getManGod();
        currentUser = AppPreferences.getInstance().getUser();
        // Kept in dp so that durationFor can add it to the view width after converting that width
        // the same way.
        screenWidth = AndroidUtils.pxToDp(AndroidUtils.getScreenWidth(this.context));
    }

    /**
     * Drops queued messages and on-screen views, and removes every pending loop, show or removal
     * message from the handler.
     */
    public void release() {
        pendingQueue.clear();
        container.clearAll();

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    public void resume() {
        Log.i("danmu", "reume danmu");
        container.show();
        AppPreferences.getInstance().setDanmuOn(true);
    }

    /**
     * Clearing the queue also ends the two-second loop at its next check; the off state is saved
     * to preferences, just as resume saves the on state.
     */
    public void hide() {
        Log.i("danmu", "hide danmu");
        pendingQueue.clear();
        container.hide();
        AppPreferences.getInstance().setDanmuOn(false);
    }

    private boolean hasPending() {
        return pendingQueue.size() != 0;
    }

    /**
     * poll returns null on an empty queue, and showDanmu ignores a null message.
     */
    private void showNext() {
        showDanmu(pendingQueue.poll());
    }


    private void showDanmu(DanmuMessage message) {
        if (message == null){
            return;
        }
        // The text goes through ExpressionUtil.toSpannable with a fresh TextView, and it is kept
        // on one line so the measured width covers the whole text.
        UnderlineTextView view = new UnderlineTextView(context);
        view.setText(ExpressionUtil.toSpannable(context, new TextView(context), message.getContent()));
        view.setTextColor(context.getResources().getColor(colorFor(message)));
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        view.setGravity(Gravity.BOTTOM);
        view.setPadding(0, 20, 0, 0);
        view.setSingleLine(true);

        if (isSelf(message.getUserId())) {
            view.setUnderLineColor(context.getResources().getColor(R.color.red));
        }

        // Messages of type 1 or 2, or from the user whose id matches the man-god bean, get a light
        // shadow of radius 1; all others get a dark one of radius 3. colorFor uses the same test
        // to choose the text colour.
        if (message.getType() == 1 || message.getType() == 2 || godBean.getManGodId() == message.getUserId()) {
            view.setShadowLayer(1, 0, 2, context.getResources().getColor(R.color.white_alph_75));
        } else {
            view.setShadowLayer(3, 0, 2, context.getResources().getColor(R.color.black_alph70));
        }

        addAndAnimate(view);
    }

    private void addAndAnimate(TextView danmu) {
        TextView view = animateView(danmu);
        container.addDanmuView(view);
    }

    private TextView animateView(final TextView view) {
        // measure(0, 0) uses UNSPECIFIED specs and gives the natural one-line width, which sets
        // both the end position and the duration.
        view.measure(0, 0);
        // The hardware layer is used only while the view slides; onAnimationEnd sets it back to
        // none.
        view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // Starts at the screen width in pixels, just off the right edge, and ends at minus the
        // view width, fully off the left edge.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX", context.getResources().getDisplayMetrics().widthPixels, -view.getMeasuredWidth());
        animator.setDuration(durationFor(view));
        animator.setInterpolator(new LinearInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                view.clearAnimation();
                view.setLayerType(View.LAYER_TYPE_NONE, null);
                // Removal is sent to the handler as what 2 instead of being done inside the
                // listener.
                if (handler != null) {
                    Message message = handler.obtainMessage(2, view);
                    handler.sendMessage(message);
                }
            }
        });
        animator.start();
        return view;
    }

    private int colorFor(DanmuMessage message) {
        // Without a man-god bean, every message is drawn in the plain white colour.
        if (godBean == null){
            return R.color.text_white_color;
        }
        if (message.getType() == 1 || message.getType() == 2 || godBean.getManGodId() == message.getUserId()) {
            return R.color.live_danmu_normal_user_text_color;
        } else {
            return R.color.text_white_color;
        }
    }

    private boolean isSelf(int uid) {
        return currentUser != null && currentUser.getuId() == uid;
    }


    private void removeView(TextView view) {
        Log.i("danmu", "remove danmu " + view.getText().toString());
        container.removeDanmuView(view);
    }

    /**
     * The distance in dp (screen width plus text width) is divided by the speed for the text
     * length, in whole seconds, then turned into milliseconds. Example: a 360 dp screen and 140 dp
     * of text with 15 characters gives (360 + 140) / 80 = 6, so 6000 ms. Integer division
     * truncates, so a sum below the speed gives 0. A null view gives 1 second.
     */
    private int durationFor(TextView view) {
        int time = 1;
        if (view != null) {
            time = (screenWidth + AndroidUtils.pxToDp(view.getMeasuredWidth())) / speedFor(view);
        }
        Log.i("danmu", "danmu animation time " + time * 1000);
        return time * 1000;
    }

    /**
     * Speed in dp per second by character count: under 10 gives 72, 10 to 19 gives 80, 20 to 29
     * gives 86, 30 to 39 gives 90, 40 to 50 gives 96. Anything over 50 falls through to 72.
     */
    private int speedFor(TextView view) {
        int length = view.length();
        int velocity = 72;
        if (length >= 10 && length < 20) {
            velocity = 80;
        } else if (length >= 20 && length < 30) {
            velocity = 86;
        } else if (length >= 30 && length < 40) {
            velocity = 90;
        } else if (length >= 40 && length <= 50) {
            velocity = 96;
        }
        Log.i("danmu", "danmu animation velocity " + velocity);
        return velocity;
    }


}
