/*
 * Queues chat messages and shows them one at a time in a single text view added to the container.
 * Each message fades in, stays on screen and fades out. addMessage inserts into a list kept
 * newest-first and posts handler message 1. The handler calls showNextMessage only when the list
 * is non-empty and no animation is running. onAnimationEnd clears the busy flag and posts message
 * 1 again, so the queue drains one message per animation. Gift messages are rendered as styled
 * spans, and all others as HTML. release() drops the queue and the pending handler messages.
 */
package com.cydero.m95xiu.live;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.RoomBaseFragmentActivity;
import com.cydero.m95xiu.application.LokApp;
import com.cydero.m95xiu.db.bean.GiftBean;
import com.cydero.m95xiu.live.gift2.GiftManager;
import com.cydero.m95xiu.live.level.ChatMessageBuilder;
import com.cydero.m95xiu.live.level.SpanHelper;
import com.cydero.m95xiu.live.model.LiveChatMessage;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.UiConstants;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ChatBannerView implements View.OnClickListener, Animation.AnimationListener {
    /**
     * Synchronized list ordered by time, newest first; the head is the next message shown. It is
     * set to null by release(), which is why every access checks for null.
     */
    private List<LiveChatMessage> pendingMessages;
    /**
     * Built once by createFadeAnimation and reused for every message; this object is its listener.
     */
    private AnimationSet fadeAnimation = null;
    private WeakReference<Activity> activityRef;
    private ViewGroup container;
    private TextView messageView;
    private Handler handler;
    /**
     * Set before a message view is built and cleared in onAnimationEnd or when building fails;
     * while set, handler message 1 does nothing.
     */
    private boolean animating;

    /**
     * Returns an empty builder if the activity has been collected. Otherwise it builds the line:
     * optional anchor icon, sender nickname, " 送给", then an anchor icon or a space, receiver
     * nickname, gift name and " x" plus the count. The activity must be a RoomBaseFragmentActivity
     * because its anchor id decides where icons go. A null receiver gives an empty nickname span.
     */
    private SpannableStringBuilder buildGiftText(LiveChatMessage msg, GiftBean gift,
            LiveChatMessage.GiftInfo giftInfo) {
        Activity activity = activityRef.get();
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (activity != null) {
            int anchorId = ((RoomBaseFragmentActivity) activity).getAnchor().anchorId;
            if (msg.getSender() != null && msg.getSender().getId() == anchorId) {
                builder.append(SpanHelper.sizedImageSpan(activity, R.drawable.level_chat_anchor,
                        UiConstants.ANCHOR_ICON_WIDTH, UiConstants.ANCHOR_ICON_HEIGHT));
            }
            if (msg.getSender() != null) {
                builder.append(SpanHelper.coloredText(activity, msg.getSender().getNickname(),
                        R.color.live_chat_shade_username));
            }
            builder.append(" 送给");
            if (msg.getReceiver() != null && msg.getReceiver().getId() == anchorId) {
                builder.append(SpanHelper.sizedImageSpan(activity, R.drawable.level_chat_anchor,
                        UiConstants.ANCHOR_ICON_WIDTH, UiConstants.ANCHOR_ICON_HEIGHT));
            } else {
                builder.append(" ");
            }
            builder.append(SpanHelper.coloredText(activity, msg.getReceiver() == null ? ""
                            : msg.getReceiver().getNickname(),
                    R.color.live_chat_shade_username));
            builder.append(" ");
            builder.append(gift.getGiftName());
            builder.append(" x" + giftInfo.count);
        }
        return builder;
    }

    public ChatBannerView(Activity activity, ViewGroup container) {
        activityRef = new WeakReference<>(activity);
        this.container = container;
        pendingMessages = Collections.synchronizedList(new LinkedList<LiveChatMessage>());
        // The no-argument Handler binds to the Looper of the thread running this constructor, so
        // queue checks and showNextMessage run on that thread.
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
     * Creates the one shared TextView on the first call and adds it to the container with
     * RelativeLayout params; later calls only replace its text and tag. Returns null when the
     * activity is gone or when non-gift content turns out empty, and showNextMessage treats that
     * as a skipped message.
     */
    private View buildMessageView(LiveChatMessage message) {
        Activity activity = activityRef.get();
        if (activity == null) {
            return null;
        }
        if (messageView == null) {
            if (activity == null) {
                return messageView;
            }
            messageView = new TextView(activity);
            messageView.setEllipsize(TextUtils.TruncateAt.END);
            messageView.setBackgroundResource(R.color.black_alph50);
            messageView
                    .setTextColor(LokApp.getInstance().getResources().getColor(android.R.color.white));
            // getDimension already returns pixels, so the size is applied as COMPLEX_UNIT_PX to
            // avoid scaling it twice.
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, LokApp.getInstance().getResources().getDimension(R.dimen.text_size_12sp));
            messageView.setLineSpacing(AndroidUtils.dpToPx(18.0f), 0f);
            messageView.setGravity(Gravity.CENTER_VERTICAL);
            messageView.setDrawingCacheBackgroundColor(LokApp.getInstance().getResources().getColor(android.R.color.transparent));
            int px = activity.getResources()
                    .getDimensionPixelOffset(R.dimen.live_chat_shade_padding_horizontal);
            int py = activity.getResources()
                    .getDimensionPixelOffset(R.dimen.live_chat_shade_padding_vertical);
            messageView.setPadding(px, py, px, py);
            RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lps.bottomMargin = AndroidUtils.dpToPx(2.0f);
            container.addView(messageView, lps);
        }
        switch (message.getType()) {
            // Type 1 is rendered by buildGiftText. The text is set only when both the gift info
            // and its GiftBean from GiftManager are found.
            case 1:
                LiveChatMessage.GiftInfo giftInfo = message.getGiftInfo();
                if (giftInfo != null) {
                    GiftBean gift = GiftManager.getInstance()
                            .getGiftBean(giftInfo.giftId);
                    if (gift != null && messageView != null) {
                        messageView.setText(buildGiftText(message, gift, giftInfo));
                    }
                }
                break;
            default:
                // Wraps the "b" segments of the content in a font tag with the username colour
                // before Html.fromHtml parses it.
                String content = ChatMessageBuilder.applyFontTag(message.getContent(),
                        "b", activityRef.get().getResources().getColor(R.color.live_chat_shade_username),
                        2);
                if (TextUtils.isEmpty(content)) {
                    return null;
                }
                messageView.setText(Html.fromHtml(content));
                break;
        }
        // The tag carries the shown message so onClick can read it back from the view.
        messageView.setTag(message);
        return messageView;
    }

    /**
     * show runs from 0 to 500 ms and hide from 2500 to 3000 ms, so each message is fully opaque
     * for about 2 seconds of a 3-second cycle. fillAfter is false, so alpha snaps back to 1 when
     * the animation ends.
     */
    private AnimationSet createFadeAnimation() {
        if (fadeAnimation == null) {
            AlphaAnimation show = new AlphaAnimation(0.0f, 1.0f);
            show.setInterpolator(new DecelerateInterpolator());
            show.setDuration(500L);
            AlphaAnimation hide = new AlphaAnimation(1.0f, 0.0f);
            hide.setStartOffset(2500L);
            hide.setDuration(500L);
            fadeAnimation = new AnimationSet(true);
            fadeAnimation.addAnimation(show);
            fadeAnimation.addAnimation(hide);
            fadeAnimation.setFillAfter(false);
            fadeAnimation.setAnimationListener(this);
        }
        return fadeAnimation;
    }

    /**
     * Inserts before the first entry with an older time, which keeps the list newest-first.
     * Example: for times [30, 20, 10], adding 25 stops at index 1 and gives [30, 25, 20, 10].
     * Adding 20 lands after the existing 20. Adding 5 matches nothing and is appended.
     */
    private void insertMessageSorted(LiveChatMessage message) {
        if (pendingMessages != null && !pendingMessages.isEmpty()) {
            for (int i = 0; i < pendingMessages.size(); i++) {
                if (pendingMessages.get(i).getTime() < message.getTime()) {
                    pendingMessages.add(i, message);
                    return;
                }
            }
        }
        if (pendingMessages != null)
            pendingMessages.add(message);
    }

    /**
     * Messages that are null or have empty content are dropped, as is everything after release().
     * Message 1 is posted on every add; while an animation runs the handler ignores it, and
     * onAnimationEnd posts again.
     */
    public void addMessage(LiveChatMessage message) {
        if (message != null && !TextUtils.isEmpty(message.getContent())
                && pendingMessages != null) {
            insertMessageSorted(message);
            if (handler != null)
                handler.sendEmptyMessage(1);
        }
    }

    /**
     * Takes the head of the list. A null message or empty content is skipped by posting message 1
     * again instead of animating.
     */
    private void showNextMessage() {
        if (animating)
            return;
        if (pendingMessages == null || pendingMessages.isEmpty()) {
            return;
        }

        LiveChatMessage msg = pendingMessages.get(0);
        pendingMessages.remove(0);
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

        // The flag is set before building so that handler messages arriving meanwhile cannot start
        // a second display.
        animating = true;
        View messageView = buildMessageView(msg);
        // When nothing could be built, the view is hidden if the queue is now empty; otherwise the
        // next message is tried through the handler.
        if (messageView == null) {
            animating = false;
            if (pendingMessages != null && pendingMessages.isEmpty()) {
                if (this.messageView != null) {
                    this.messageView.setVisibility(View.GONE);
                }
            } else {
                if (handler != null) {
                    handler.sendEmptyMessage(1);
                }
            }
        } else {
            messageView.startAnimation(createFadeAnimation());
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Restores visibility that onAnimationEnd removed after the previous message.
        if (messageView != null && messageView.getVisibility() != View.VISIBLE) {
            messageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (messageView != null) {
            messageView.clearAnimation();
            // INVISIBLE hides the view after fillAfter(false) resets alpha, while keeping its
            // layout space for the next message.
            messageView.setVisibility(View.INVISIBLE);
        }
        animating = false;
        // Requests the next message only when some remain. The handler re-checks the list itself.
        if (pendingMessages == null || !pendingMessages.isEmpty()) {
            if (handler != null) {
                handler.sendEmptyMessage(1);
            }
        }
    }

    @Override
    public void onClick(View v) {
        LiveChatMessage msg = (LiveChatMessage) v.getTag();
        if (msg != null) {
            msg.getReceiver();
            Activity activity = activityRef.get();
        }
    }

    /**
     * After this call addMessage drops all input because the list is null, and the handler is
     * gone, so no further display starts. The shared TextView reference is also dropped.
     */
    public void release() {
        if (pendingMessages != null) {
            pendingMessages.clear();
            pendingMessages = null;
        }
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        handler = null;
        if (messageView != null) {
            messageView.clearAnimation();
            messageView.setOnClickListener(null);
            messageView = null;
        }
    }
}
