/*
 * Shows a full-screen red-packet overlay inside the host activity's fl_redpack_parent frame and
 * moves it through grab, opening and result states. show() attaches the view and opens a 5-second
 * grab window. A tap on the content area sends one grab request through whichever live activity
 * hosts the view. One Handler drives the timeouts: message 0 ends the grab window, 1 ends the
 * opening wait and shows the packet as gone, and 2 removes the overlay. showResult() draws the
 * grab outcome after cancelling any pending timeout, and setData/isGrabbable keep the latest
 * envelope on the content layout's tag.
 */
package com.cydero.m95xiu.live;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cj.xinhai.show.pay.helper.ImageLoader;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.LiveGGActivity;
import com.cydero.m95xiu.LiveRoomActivity;
import com.cydero.m95xiu.img.CircleDrawable;
import com.cydero.m95xiu.live.fruitgame.LiveFruitGameActivity;
import com.cydero.m95xiu.live.level.SpanHelper;
import com.cydero.m95xiu.live.model.RedEnvelopeMessage;
import com.cydero.m95xiu.live.model.UserInfo2;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.LiveUtil;

public class RedPackView2 extends RelativeLayout implements View.OnClickListener{

    private Activity activity;


    /**
     * Frame in the host activity that receives this view; it is looked up in the activity, not in
     * the inflated layout, so the activity layout must contain it. Every path dismisses the
     * overlay by removing all of this frame's children.
     */
    private FrameLayout parentLayout;
    private ImageView starImage;
    private ProgressBar progressBar;

    private RelativeLayout contentLayout;
    private TextView userNameText;
    private TextView tipsText;
    private TextView idText;
    private TextView rodText;
    private ImageView sadImage;
    private ImageView goldTopImage;
    private ImageView headImage;
    /**
     * Set once the grab request for the current packet has been sent, so repeated taps only replay
     * the animation; show() and showResult() reset it, and message 0 reads it to choose between
     * opening and dismissing.
     */
    private boolean clickHandled;


    /**
     * Packet id and grab index from the last show(); both are sent as decimal strings in the grab
     * request.
     */
    private int redPackId;
    private int grabIndex;

    /**
     * Default avatar, decoded once; headImage shows it until the avatar load finishes, and
     * release() recycles it.
     */
    private Bitmap userBitmap;
    private CircleDrawable userIconDrawable;

    public RedPackView2(Activity activity) {
        super(activity);
        init(activity);
    }

    private void init(Activity activity) {
        this.activity = activity;
        // Inflates red_pack_layout as children of this view, so clearViews() later empties exactly
        // these children.
        inflate(this.activity, R.layout.red_pack_layout, this);
        setBackgroundColor(getResources().getColor(R.color.black_alph60));
        setOnClickListener(this);
        parentLayout = (FrameLayout) this.activity.findViewById(R.id.fl_redpack_parent);
        // Hidden until show() makes it visible and attaches it.
        setVisibility(View.GONE);
        starImage = (ImageView) findViewById(R.id.iv_red_pack_star);
        progressBar = (ProgressBar) findViewById(R.id.pb_rotation_icon);
        contentLayout = (RelativeLayout) findViewById(R.id.rl_content_bg);
        userNameText = (TextView) findViewById(R.id.tv_user);
        tipsText = (TextView) findViewById(R.id.tv_tips);
        idText = (TextView) findViewById(R.id.tv_id);
        idText.setVisibility(GONE);
        // Disabled so taps are ignored until show() enables it, because a disabled view does not
        // deliver clicks to its listener.
        contentLayout.setEnabled(false);
        rodText = (TextView) findViewById(R.id.tv_rod);
        sadImage = (ImageView) findViewById(R.id.iv_sad);
        goldTopImage = (ImageView) findViewById(R.id.iv_gold_top);
        headImage = (ImageView) findViewById(R.id.iv_head);
        goldTopImage.setVisibility(GONE);
        contentLayout.setOnClickListener(this);
        // The star drawable in the layout must be a frame animation, or this cast throws; it is
        // started once and keeps running.
        AnimationDrawable frameAnimationDrawable = (AnimationDrawable) starImage.getDrawable();
        frameAnimationDrawable.start();
        userBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.img_user_icon);
        userIconDrawable = new CircleDrawable(userBitmap);
    }

    @Override
    public void onClick(View v) {
        // Only the content area is handled; the dimmed backdrop also has this listener but falls
        // to default, so its taps are consumed and do nothing.
        switch (v.getId()) {
            case R.id.rl_content_bg:
                // Each host activity reaches its socket differently, so the activity type selects
                // the call, and any other activity type makes the tap do nothing. If the login
                // check fails, the overlay is removed instead of grabbing.
                if (activity instanceof LiveRoomActivity) {
                    if (activity != null && ((LiveRoomActivity) activity).checkLogin()) {
                        // Sends once per shown packet; if the socket is not yet available, the
                        // flag stays false so a later tap can retry.
                        if (!clickHandled && ((LiveRoomActivity) activity).getSocketClient() != null) {
                            ((LiveRoomActivity) activity).getSocketClient().grabRedPacket(redPackId + "", grabIndex + "");
                            clickHandled = true;
                        }
                        // The animation plays on every tap, including taps after the request was
                        // sent.
                        contentLayout.startAnimation(getClickAnimation());
                    } else {
                        parentLayout.removeAllViews();
                    }
                } else if (activity instanceof LiveGGActivity) {
                    if (activity != null && LiveUtil.checkLoggedIn(activity)) {
                        if (!clickHandled && ((LiveGGActivity) activity).getSocketClient() != null) {
                            ((LiveGGActivity) activity).getSocketClient().rodRed(redPackId + "", grabIndex + "");
                            clickHandled = true;
                        }
                        contentLayout.startAnimation(getClickAnimation());
                    } else {
                        parentLayout.removeAllViews();
                    }
                } else if (activity instanceof LiveFruitGameActivity) {
                    if (activity != null && LiveUtil.checkLoggedIn(activity)) {
                        if (!clickHandled && ((LiveFruitGameActivity) activity).getGameSocket() != null) {
                            ((LiveFruitGameActivity) activity).getGameSocket().rodRed(redPackId + "", grabIndex + "");
                            clickHandled = true;
                        }
                        contentLayout.startAnimation(getClickAnimation());
                    } else {
                        parentLayout.removeAllViews();
                    }
                }
                break;

            default:
                break;
        }
    }


    /**
     * Resets every view that the opening and result states change, because the same instance is
     * reused for each new packet.
     */
    public void show(int gIndex, int rPackId, UserInfo2 user) {
        // A zero id or a missing user dismisses any overlay currently shown instead of showing an
        // empty packet.
        if (rPackId == 0 || user == null) {
            parentLayout.removeAllViews();
            return;
        }
        clickHandled = false;
        contentLayout.setEnabled(true);
        idText.setText("红包id" + rPackId);
        rodText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        rodText.setPadding(0, 0, 0, AndroidUtils.dpToPx(15));
        sadImage.setVisibility(GONE);
        goldTopImage.setVisibility(GONE);
        rodText.setVisibility(VISIBLE);
        tipsText.setVisibility(VISIBLE);
        rodText.setText("戳我抢红包");
        rodText.setTextColor(activity.getResources().getColor(R.color.tv_red_pack_rod));
        contentLayout.setBackgroundResource(R.drawable.red_pack_rod);
        headImage.setVisibility(VISIBLE);
        headImage.setImageDrawable(userIconDrawable);
        ImageLoader.loadCircleImage(getContext(), user.getAvatarUrl(), headImage, R.drawable.img_user_icon);
        userNameText.setVisibility(VISIBLE);
        userNameText.setText(user.getNickName());
        progressBar.setVisibility(VISIBLE);
        setVisibility(VISIBLE);
        // Removing all children first detaches this view if it is already shown, since addView
        // throws when the child already has a parent.
        parentLayout.removeAllViews();
        parentLayout.addView(this);
        this.redPackId = rPackId;
        this.grabIndex = gIndex;
        // Cancels timers from a previous packet so they cannot advance or dismiss the new one;
        // message 0 then fires 5 s after show.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (handler != null) {
            handler.sendEmptyMessageDelayed(0, 5000);
        }
    }

    /**
     * A delay of 0 gives a 2-second wait and any other value 10 seconds before message 1 shows the
     * expired result; pending 0 and 1 messages are removed first so only one timeout is live.
     */
    private void showOpening(int delay) {
        int duration = 10000;
        contentLayout.setEnabled(false);
        sadImage.setVisibility(GONE);
        tipsText.setVisibility(GONE);
        goldTopImage.setVisibility(GONE);
        headImage.setVisibility(GONE);
        userNameText.setVisibility(GONE);
        contentLayout.setBackgroundResource(R.drawable.red_pack_open);
        rodText.setPadding(0, 0, 0, AndroidUtils.dpToPx(45));
        rodText.setText("正在拆红包");
        rodText.setTextColor(activity.getResources().getColor(R.color.tv_red_pack_rod));
        switch (delay) {
            case 0:
                duration = 2000;
                break;
        }
        if (handler != null && handler.hasMessages(1)) {
            handler.removeMessages(1);
        }
        if (handler != null && handler.hasMessages(0)) {
            handler.removeMessages(0);
        }
        if (handler != null) {
            handler.sendEmptyMessageDelayed(1, duration);
        }
    }

    /**
     * 显示结果
     *
     * @param status   true 抢到红包, coinNum 有效
     * @param coinNum  coin 数量
     * @param isExpire 红包是否被领完 true领完了
     */
    public void showResult(boolean status, String coinNum, boolean isExpire) {
        // Clearing every pending message lets a result that arrives during the grab window or the
        // opening state override the timers.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        contentLayout.setEnabled(false);
        clickHandled = false;
        if (status) {
            sadImage.setVisibility(GONE);
            goldTopImage.setVisibility(VISIBLE);
            progressBar.setVisibility(VISIBLE);
            progressBar.setVisibility(VISIBLE);
            contentLayout.setBackgroundResource(R.drawable.red_pack_receive);
            rodText.setTextColor(activity.getResources().getColor(R.color.tv_red_pack_rod));
            SpannableStringBuilder spn = new SpannableStringBuilder("恭喜你\n获得");
            // coinNum is inserted unchanged between the two fixed texts and colored white.
            spn.append(SpanHelper.coloredText(activity, coinNum, com.cj.xinhai.show.pay.R.color.white));
            spn.append("秀币");
            rodText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            rodText.setPadding(0, 0, 0, AndroidUtils.dpToPx(45));
            rodText.setText(spn, TextView.BufferType.SPANNABLE);
        } else {
            // Not won and not expired means the outcome is still open. The opening state is shown
            // with a 2-second timeout, and the return skips the dismissal timer, so message 1
            // calls back here with isExpire true after 2 s.
            if (!isExpire) {
                showOpening(0);
                return;
            } else {
                progressBar.setVisibility(GONE);
                sadImage.setVisibility(VISIBLE);
                progressBar.setVisibility(GONE);
                goldTopImage.setVisibility(GONE);
                contentLayout.setBackgroundResource(R.drawable.red_pack_no_receive);
                SpannableStringBuilder spn = new SpannableStringBuilder("手慢了\n红包派完了");
                spn.setSpan(new ForegroundColorSpan(activity.getResources().getColor(com.cj.xinhai.show.pay.R.color.white)), 0, spn.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                rodText.setPadding(0, 0, 0, AndroidUtils.dpToPx(60));
                rodText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                rodText.setText(spn, TextView.BufferType.SPANNABLE);
            }

        }
        // Both the won and the expired result stay on screen for 1.5 s before message 2 removes
        // the overlay.
        if (handler != null && handler.hasMessages(2)) {
            handler.removeMessages(2);
        }
        if (handler != null) {
            handler.sendEmptyMessageDelayed(2, 1500);
        }
    }

    /**
     * Created without a Looper, so it posts to the thread that constructs this view; as a field
     * initializer it exists before init runs. After release() nulls it, every scheduling call in
     * this class is skipped.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Timeline with a tap: show at 0 s, message 0 at 5 s starts opening with 10 s,
                // message 1 at 15 s shows the expired result unless showResult came first, and
                // message 2 removes it at 16.5 s. Without a tap the overlay is removed at 5 s.
                case 0:
                    if (clickHandled) {
                        showOpening(1);
                    } else {
                        parentLayout.removeAllViews();
                    }
                    break;
                // The opening wait ran out with no result, so the packet is drawn as gone, which
                // in turn schedules removal.
                case 1:
                    showResult(false, "", true);
                    break;
                case 2:
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                    }
                    if (contentLayout != null) {
                        // Dropping the tag makes isGrabbable false once the overlay is gone.
                        contentLayout.setTag(null);
                    }
                    parentLayout.removeAllViews();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * A null message leaves the previously stored envelope in place.
     */
    public void setData(RedEnvelopeMessage data) {
        if (data != null && contentLayout != null) {
            contentLayout.setTag(data);
        }
    }

    /**
     * True only while the overlay is attached and the stored envelope has status 1; false before
     * setData and after message 2 clears the tag.
     */
    public boolean isGrabbable() {
        boolean isGrabbable = false;
        if (parentLayout != null && parentLayout.getChildCount() > 0 && contentLayout != null && contentLayout.getTag() != null) {
            RedEnvelopeMessage bean = (RedEnvelopeMessage) contentLayout.getTag();
            if (bean != null) {
                isGrabbable = bean.getStatus() == 1;
            }
        }
        return isGrabbable;
    }

    /**
     * Stops all timers and nulls the handler so nothing can be scheduled later. Because the
     * default avatar bitmap is recycled and userIconDrawable draws from it, show() must not be
     * called afterwards.
     */
    public void release() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (userBitmap != null) {
            userBitmap.recycle();
        }
    }

    /**
     * Cancels timers and removes this view's inflated children, not this view from the parent
     * frame; the text and image fields still refer to the detached views.
     */
    public void clearViews() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        this.removeAllViews();
    }

    /**
     * 按钮点击动画
     */
    private ScaleAnimation getClickAnimation() {
        // Scales to 1.2 times around the center over 200 ms; without fill-after it snaps back to
        // normal size when it ends.
        ScaleAnimation scaleAn = new ScaleAnimation(1, 1.2f, 1, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAn.setDuration(200);
        return scaleAn;
    }
}
