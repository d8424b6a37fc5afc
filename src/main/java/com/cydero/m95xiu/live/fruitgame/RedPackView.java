/*
 * Red packet popup that inflates its own layout and shows itself as the only child of the
 * activity's fl_redpack_parent frame. showRedPack resets the views and starts a 5 second timer. A
 * tap sends a grab request through the hosting activity's socket and marks the pack as clicked.
 * When the timer fires, a clicked pack moves to the opening state, which shows failure after 10
 * more seconds, and an unclicked one is removed. showResult cancels pending timers, shows success
 * or failure, and removes the popup 1.5 seconds later. One shared Handler runs all these timers,
 * which is why showRedPack and showResult clear its callbacks first.
 */
package com.cydero.m95xiu.live.fruitgame;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cj.xinhai.show.pay.helper.ImageLoader;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.LiveRoomActivity;
import com.cydero.m95xiu.img.CircleDrawable;
import com.cydero.m95xiu.live.level.SpanHelper;
import com.cydero.m95xiu.live.model.UserInfo2;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.LiveUtil;

public class RedPackView extends RelativeLayout implements View.OnClickListener {

    /**
     * 红包view
     */
    private Activity activity;
    /**
     * Looked up in the activity rather than in this view. Clearing its children is how the popup
     * is dismissed on every path except hide.
     */
    private FrameLayout parentLayout;
    //上方跳动的star
    private ImageView starView;
    //红包内容区域
    private RelativeLayout contentBg;
    //用户名
    private TextView userName;
    //气泡中的文字
    private TextView tipsText;
    //红包id
    private TextView idText;
    //红包文字（戳我抢红包，恭喜你）
    private TextView rodText;
    //'手慢了'的图片
    private ImageView sadIcon;
    //金币图片
    private ImageView goldIcon;
    //圆形头像
    private ImageView headIcon;

    /**
     * Set only once a grab request has been sent. The 5 second timer reads it, and it is reset
     * when a new pack is shown or a result arrives.
     */
    private boolean clicked;
    private int packId;
    private int packType;

    private CircleDrawable avatarDrawable;
    private Bitmap avatarBitmap;

    /**
     * Created lazily with new Handler(), so it uses the looper of the thread that first shows a
     * pack or a result.
     */
    private Handler handler;


    public RedPackView(Activity activity) {
        super(activity);
        initView(activity);
    }

    /**
     * inflate the red pack layout and keep it hidden until showRedPack is called
     */
    private void initView(Activity activity) {
        this.activity = activity;
        // Passing this as the root attaches the inflated children directly to this RelativeLayout.
        inflate(this.activity, R.layout.red_pack_gg_layout, this);
        parentLayout = (FrameLayout) this.activity.findViewById(R.id.fl_redpack_parent);
        // init view visibility
        setVisibility(GONE);
        starView = (ImageView) findViewById(R.id.iv_red_pack_star);
        contentBg = (RelativeLayout) findViewById(R.id.rl_content_bg);
        userName = (TextView) findViewById(R.id.tv_user);
        tipsText = (TextView) findViewById(R.id.tv_tips);
        idText = (TextView) findViewById(R.id.tv_id);
        idText.setVisibility(GONE);
        // default disabled status for contentBg
        contentBg.setEnabled(false);
        rodText = (TextView) findViewById(R.id.tv_rod);
        sadIcon = (ImageView) findViewById(R.id.iv_sad);
        goldIcon = (ImageView) findViewById(R.id.iv_gold_top);
        headIcon = (ImageView) findViewById(R.id.iv_head);
        goldIcon.setVisibility(GONE);
        contentBg.setOnClickListener(this);

        ((AnimationDrawable) starView.getDrawable()).start();

        // default head icon
        avatarBitmap = BitmapFactory.decodeResource(
                this.activity.getResources(), R.drawable.img_user_icon);
        // Default round avatar, set on the head icon before the remote image loads.
        avatarDrawable = new CircleDrawable(avatarBitmap);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_content_bg:
                // when logged in, send the grab request and play the click animation;
                // otherwise hide the red pack

                if (activity instanceof LiveRoomActivity) {
                    if (((LiveRoomActivity) activity).checkLogin()) {
                        if (((LiveRoomActivity) activity).getSocketClient() != null) {
                            ((LiveRoomActivity) activity).getSocketClient().grabRedPacket(packId + "", packType + "");
                            // If the socket is null the tap changes nothing, and the 5 second
                            // timer later removes the unclicked pack.
                            clicked = true;
                            contentBg.startAnimation(getClickAnimation());
                        }
                    } else {
                        // A tap while logged out dismisses the popup at once. The pending 5 second
                        // timer then only clears an already empty parent.
                        parentLayout.removeAllViews();
                    }
                } else {
                    // Any host other than LiveRoomActivity is cast to LiveFruitGameActivity here.
                    if (activity != null && LiveUtil.checkLoggedIn(activity)) {
                        if (((LiveFruitGameActivity) activity).getGameSocket() != null) {
                            ((LiveFruitGameActivity) activity).getGameSocket().rodRed(packId + "", packType + "");
                            clicked = true;
                            contentBg.startAnimation(getClickAnimation());
                        }
                    } else {
                        parentLayout.removeAllViews();
                    }
                }
                break;
        }
    }

    /**
     * display the red packet; it is removed after 5 seconds unless it was tapped
     *
     * @param packType: red packet type
     * @param packId: red packet id
     * @param owner:  this red packet's owner, indicate that who send it.
     */
    @SuppressWarnings("deprecation")
    public void showRedPack(int packType, int packId, UserInfo2 owner) {
        // An id of 0 or a missing owner means nothing to show, and whatever popup is on screen is
        // cleared.
        if (packId == 0 || owner == null) {
            parentLayout.removeAllViews();
            return;
        }
        int defaultSize = 17;
        // reset the view state for a new red packet
        contentBg.setEnabled(true);
        idText.setText("红包id" + packId);
        // Size, padding, colour, background and icons are all reset, because startOpening and
        // showResult changed them for the previous pack.
        rodText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, defaultSize);
        rodText.setPadding(0, 0, 0, AndroidUtils.dpToPx(15));
        sadIcon.setVisibility(GONE);
        goldIcon.setVisibility(GONE);
        rodText.setVisibility(VISIBLE);
        tipsText.setVisibility(VISIBLE);
        rodText.setText("戳我抢红包");
        rodText.setTextColor(activity.getResources().getColor(R.color.tv_red_pack_rod));
        contentBg.setBackgroundResource(R.drawable.red_pack_rod);
        headIcon.setVisibility(VISIBLE);
        // The default avatar goes in first so the previous owner's face is not shown while the new
        // image loads.
        headIcon.setImageDrawable(avatarDrawable);
        ImageLoader.loadCircleImage(getContext(), owner.getAvatarUrl(), headIcon, R.drawable.img_user_icon);
        userName.setVisibility(VISIBLE);
        userName.setText(owner.getNickName());

        // update the visibility of the entire view
        setVisibility(VISIBLE);
        // addView throws if this view still has a parent, so the parent is emptied first, which
        // also drops any other popup.
        parentLayout.removeAllViews();
        parentLayout.addView(this);

        this.packId = packId;
        this.packType = packType;

        if (handler == null) {
            handler = new Handler();
        }
        // Clears the 5 s, 10 s or 1.5 s timer of a previous pack, so an old timer cannot remove or
        // change the new one.
        handler.removeCallbacksAndMessages(null);
        clicked = false;
        // The decision comes at 5 seconds whenever the tap happened; a tap at 1 s still opens at 5
        // s.
        handler.postDelayed(new Runnable() {
            public void run() {
                if (clicked) {
                    // tapped in time: show the opening state
                    startOpening();
                } else {
                    // not tapped: remove the red packet
                    parentLayout.removeAllViews();
                }
            }
        }, 5000);
    }

    /**
     * show the opening state while waiting for the result
     */
    private void startOpening() {
        // set the view status for start opening
        contentBg.setEnabled(false);
        sadIcon.setVisibility(GONE);
        tipsText.setVisibility(View.GONE);
        goldIcon.setVisibility(GONE);
        headIcon.setVisibility(GONE);
        userName.setVisibility(GONE);
        contentBg.setBackgroundResource(R.drawable.red_pack_open);
        // The opening state uses 45 dp of bottom padding, against 15 dp when the pack is first
        // shown.
        rodText.setPadding(0, 0, 0, AndroidUtils.dpToPx(45));
        rodText.setText("正在拆红包");
        rodText.setTextColor(activity.getResources().getColor(R.color.tv_red_pack_rod));


        // The handler is null after recycle, and then no failure fallback is scheduled.
        if (handler != null) {
            // Runs 15 seconds after the pack appeared, unless an earlier showResult has cleared
            // it.
            handler.postDelayed(new Runnable() {
                public void run() {
                    // no result in time: show the failed result
                    showResult(false, "");
                }
            }, 10000);
        }

    }


    /**
     * show the token number you opened
     */
    public void showResult(boolean isSuccess, String num) {
        // Cancels whichever of the 5 s or 10 s timers is pending; a result that arrives at 3 s
        // skips the opening state.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        // hide the content root layout from touch
        contentBg.setEnabled(false);
        // Base size for results: success uses 14 + 3 = 17 dp and failure uses 14 dp.
        int defaultSize = 14;
        clicked = false;
        if (isSuccess) {
            sadIcon.setVisibility(GONE);
            goldIcon.setVisibility(VISIBLE);
            contentBg.setBackgroundResource(R.drawable.red_pack_receive);
            rodText.setTextColor(activity.getResources().getColor(R.color.tv_red_pack_rod));
            SpannableStringBuilder tokenBuilder = new SpannableStringBuilder("恭喜你\n获得");
            // Only the amount gets a white span; the surrounding text keeps the colour set on
            // rodText.
            tokenBuilder.append(SpanHelper.coloredText(activity, num, com.cj.xinhai.show.pay.R.color.white));
            tokenBuilder.append("秀币");
            rodText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, defaultSize + 3);
            rodText.setPadding(0, 0, 0, AndroidUtils.dpToPx(45));
            rodText.setText(tokenBuilder, TextView.BufferType.SPANNABLE);
        } else {
            sadIcon.setVisibility(VISIBLE);
            goldIcon.setVisibility(GONE);
            contentBg.setBackgroundResource(R.drawable.red_pack_no_receive);
            SpannableStringBuilder builder = new SpannableStringBuilder("手慢了\n红包派完了");
            int stringLength = builder.length();
            // The span covers the whole failure message, from 0 to its length.
            builder.setSpan(new ForegroundColorSpan(activity.getResources().getColor(com.cj.xinhai.show.pay.R.color.white)), 0, stringLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            rodText.setPadding(0, 0, 0, AndroidUtils.dpToPx(60));
            rodText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, defaultSize);
            rodText.setText(builder, TextView.BufferType.SPANNABLE);
        }
        // Rebuilt here because recycle may have cleared it.
        if (handler == null) {
            handler = new Handler();
        }
        // Removes the result from the parent 1.5 seconds after it is shown.
        handler.postDelayed(new Runnable() {
            public void run() {
                // remove the result after a short delay
                parentLayout.removeAllViews();
            }
        }, 1500);
    }

    /**
     * release the handler and the default avatar bitmap
     */
    public void recycle() {
        // Callbacks are removed before the handler is dropped, so no pending timer touches the
        // views afterwards.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (avatarBitmap != null) {
            avatarBitmap.recycle();
        }
    }

    /**
     * cancel pending callbacks and remove the child views
     */
    public void hide() {
        // Unlike the other dismiss paths, this clears the inflated content from this view itself
        // and leaves the view in parentLayout.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        this.removeAllViews();
    }

    private ScaleAnimation getClickAnimation() {
        // Scales from 1.0 to 1.2 about the view's centre over 200 ms. Fill-after is not set, so
        // the view returns to normal size when the animation ends.
        ScaleAnimation animation = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(200);
        return animation;
    }
}
