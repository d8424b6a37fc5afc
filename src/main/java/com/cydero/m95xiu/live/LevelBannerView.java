/*
 * Plays level and badge announcements one at a time from a FIFO queue. Each one is shown in a
 * single inflated view holding a badge icon and a text line. addMessage queues and posts handler
 * message 1, and the handler calls showNextMessage when the queue is non-empty and nothing is
 * animating. Each message fills the view, then an AnimatorSet slides it up from the container's
 * bottom, pauses, and moves it further up while fading out. The end callback hides the view,
 * clears the busy flag and posts message 1 so the next queued message follows.
 */
package com.cydero.m95xiu.live;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.View.RoundedImageView;
import com.cydero.m95xiu.application.LokApp;
import com.cydero.m95xiu.bean.WealthAndStarBean;
import com.cydero.m95xiu.live.level.ChatMessageBuilder;
import com.cydero.m95xiu.live.level.LevelConfig;
import com.cydero.m95xiu.live.model.LiveChatMessage;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.Queue;

public class LevelBannerView {
    /**
     * Plain LinkedList without synchronization, so offers and polls must stay on the handler's
     * thread.
     */
    private Queue<LiveChatMessage> pendingMessages = null;
    private WeakReference<Activity> activityRef;
    private ViewGroup container;
    private boolean animating;
    private RoundedImageView avatarView;
    private AnimatorSet animatorSet;
    private Handler handler;
    private View rootView;
    private TextView textView;

    public LevelBannerView(Activity activity, ViewGroup container) {
        activityRef = new WeakReference<>(activity);
        this.container = container;
        pendingMessages = new LinkedList<>();
        // Bound to the Looper of the constructing thread, like the one in ChatBannerView.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg != null) {
                    switch (msg.what) {
                        case 1:
                            if (pendingMessages != null && pendingMessages.size() > 0 && !animating) {
                                showNextMessage();
                            }
                            break;
                    }
                }
            }
        };
    }

    /**
     * Inflates the layout once, falling back to the application context if the activity is gone.
     * It replaces everything in the container with that view, then refreshes the icon and text for
     * each message.
     */
    private View buildView(LiveChatMessage message) {
        Activity activity = activityRef.get();
        if (rootView == null) {
            rootView = LayoutInflater.from(activity == null ? LokApp.getInstance() : activity)
                    .inflate(R.layout.view_live_chat_slide_level, null);
            textView = (TextView) rootView.findViewById(R.id.tv_txt);
            avatarView = (RoundedImageView) rootView.findViewById(R.id.iv_img);
            container.removeAllViews();
            container.addView(rootView);
        }
        // -1 means no badge icon, which hides the avatar view. Badge types 8 and 9 use fixed
        // drawables, and type 10 uses the sender's wealth-level icon from LevelConfig.
        int avatarResId = -1;
        switch (message.getBadgeType()) {
            case 8:
                avatarResId = R.drawable.level_knight;
                break;
            case 9:
                avatarResId = R.drawable.ic_dvip_smaller;
                break;
            case 10:
                if (message != null && message.getSender() != null) {
                    WealthAndStarBean wi = LevelConfig.getWealthLevel(message.getSender().getWealthLevel());
                    if (wi != null) {
                        avatarResId = wi.resId;
                    }
                }
                break;

        }

        if (avatarResId != -1) {
            avatarView.setVisibility(View.VISIBLE);
            avatarView.setImageResource(avatarResId);
        } else {
            avatarView.setVisibility(View.GONE);
        }
        // Content is never null or empty here because showNextMessage skips such messages before
        // calling this.
        String content = message.getContent();
        int start = content.indexOf("“");
        int end = content.indexOf("”");
        StringBuilder stringBuilder = new StringBuilder(content);
        // shorten the quoted names and turn the first quoted one bold
        if (content.startsWith("恭喜") && start != -1 && end != -1) {
            // First quoted name: longer than 5 characters is cut to 5 plus an ellipsis. For
            // example, “ABCDEFGH” with start 2 and end 11 gives 11 − 2 = 9 > 6, so the text from
            // index 8 to the closing quote becomes "…", leaving “ABCDE…”. Its quotes are then
            // replaced with " <b>" and "</b> ".
            if (end - start > 6) {
                stringBuilder.replace(start + 1 + 5, end, "…");
            }
            stringBuilder.replace(stringBuilder.indexOf("“"), stringBuilder.indexOf("“") + 1, " <b>");
            stringBuilder.replace(stringBuilder.indexOf("”"), stringBuilder.indexOf("”") + 1, "</b> ");

            // Indices are looked up again because the replacements above shifted the text. A
            // second quoted pair, if present, is shortened the same way, for example “ABCDEFG”
            // becomes ABCDE…, and its quotes are removed without bolding.
            start = stringBuilder.indexOf("“");
            end = stringBuilder.indexOf("”");
            if (start != -1 && end != -1) {
                if (end - start > 5) {
                    stringBuilder.replace(start + 1 + 5, end, "…");
                }

                stringBuilder.delete(stringBuilder.indexOf("”"), stringBuilder.indexOf("”") + 1);
                stringBuilder.delete(stringBuilder.indexOf("“"), stringBuilder.indexOf("“") + 1);
            }
        }


        // The bold tags added above are coloured with the dialog username colour before the result
        // is parsed as HTML.
        String html = ChatMessageBuilder.applyFontTag(stringBuilder.toString(),
                "b", LokApp.getInstance().getResources().getColor(R.color.live_chat_dialog_username), null);
        Log.i("levelbanner", "原始++++++" + content);
        Log.i("levelbanner", "转换++++++" + html);
        textView.setText(Html.fromHtml(html));
        return rootView;
    }

    /**
     * The set is built only on the first call, so the positions measured then are reused for later
     * messages. Example: container height 1200, input bar 200 and view height 150 give a visible
     * height of 1000 and ty = (1000 − 150) / 3 = 283. The view slides from 1200 to 283 in 300 ms
     * while alpha goes from 0.5 to 1. After a 2000 ms hold it moves to −283 over 1000 ms and fades
     * out over 300 ms.
     */
    private AnimatorSet createAnimatorSet(final View view, AnimatorListenerAdapter listener) {
        if (animatorSet == null) {
            Activity activity = activityRef.get();
            if (activity != null) {
                final View inputParent = activity.findViewById(R.id.input_parent);
                int inputHeight = 0;
                if (inputParent != null) {
                    inputHeight = inputParent.getHeight();
                }
                int height = measureHeight(view);
                int visibleHeight = container.getHeight() - inputHeight;
                int ty = (visibleHeight - height) / 3;
                ObjectAnimator step1 = ObjectAnimator.ofFloat(view, "translationY", container.getHeight(), ty).setDuration(300);
                step1.setInterpolator(new DecelerateInterpolator());
                // A single value animates from the current translationY, which is where step1 left
                // the view, to −ty.
                ObjectAnimator step2 = ObjectAnimator.ofFloat(view, "translationY", -ty).setDuration(1000);
                step2.setInterpolator(new AccelerateInterpolator());
                step2.setStartDelay(2000);

                ObjectAnimator alphaIn = ObjectAnimator.ofFloat(view, "alpha", 0.5f, 1.0f).setDuration(300);
                ObjectAnimator alphaOut = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f).setDuration(300);
                alphaOut.setStartDelay(2000);

                animatorSet = new AnimatorSet();
                animatorSet.addListener(listener);
                animatorSet.play(alphaIn).with(step1);
                animatorSet.play(step2).after(step1);
                animatorSet.play(alphaOut).after(step1);
            }
        }
        animatorSet.addListener(listener);
        return animatorSet;
    }

    /**
     * Empty content is queued here and skipped later in showNextMessage. Message 1 is posted even
     * when nothing was queued.
     */
    public void addMessage(LiveChatMessage message) {
        if (message != null && pendingMessages != null) {
            pendingMessages.offer(message);
        }
        if (handler != null)
            handler.sendEmptyMessage(1);
    }

    private void showNextMessage() {
        if (animating)
            return;
        if (pendingMessages == null) {
            return;
        }

        // poll returns null on an empty queue. The handler's size check then stops the loop,
        // because the re-posted message finds nothing to show.
        LiveChatMessage msg = pendingMessages.poll();
        if (msg == null) {
            if (handler != null)
                handler.sendEmptyMessage(1);
            return;
        }

        if (TextUtils.isEmpty(msg.getContent())) {
            if (handler != null) {
                handler.sendEmptyMessage(1);
            }
            return;
        }

        animating = true;
        View messageView = buildView(msg);

        createAnimatorSet(messageView, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // GONE hides the view between messages; onAnimationStart makes it visible again
                // for the next run.
                rootView.setVisibility(View.GONE);
                animating = false;
                if (handler != null) {
                    handler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                if (rootView.getVisibility() != View.VISIBLE) {
                    rootView.setVisibility(View.VISIBLE);
                }
            }
        }).start();
    }

    /**
     * Invokes onMeasure through reflection, with the parent's measured width as an AT_MOST limit
     * and an unspecified height, then reads the resulting measured height. getDeclaredMethod only
     * finds onMeasure if the view's exact class declares it. Otherwise the exception is printed
     * and the previously measured height, possibly 0, is returned. The view must already have a
     * parent, which buildView ensures by adding it to the container.
     */
    private int measureHeight(View view) {
        try {
            Method method = view.getClass().getDeclaredMethod("onMeasure", int.class, int.class);
            method.setAccessible(true);
            method.invoke(view, View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getMeasuredWidth(),
                    View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view.getMeasuredHeight();
    }
}
