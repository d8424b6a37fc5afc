/*
 * A red-pack overlay that puts itself into a container taken from the host activity's layout.
 * showRedPack fills in the sender and starts a 5 second timer. A click in that window sends a grab
 * request through the host's socket client and marks the pack opened. The timer then shows
 * "opening", with a 10 second fallback to failure, or else removes the pack. showResult cancels
 * all pending timers, shows success or failure, and removes the pack after 1.5 seconds. One
 * Handler carries every timer, so cancelling its callbacks clears all pending steps.
 */
package com.cydero.m95xiu.live;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cj.xinhai.show.pay.helper.ImageLoader;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.LiveGGActivity;
import com.cydero.m95xiu.LiveRoomActivity;
import com.cydero.m95xiu.img.CircleDrawable;
import com.cydero.m95xiu.live.level.SpanHelper;
import com.cydero.m95xiu.live.model.UserInfo2;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.LiveUtil;

/**
 * 红包组件
 */
public class RedPackView extends RelativeLayout implements View.OnClickListener {

    private Activity activity;
    private RelativeLayout contentLayout;
    /**
     * Belongs to the activity's layout, not to this view. This view shows itself by adding itself
     * here and hides by clearing it.
     */
    private FrameLayout container;
    private ImageView starImage;
    private TextView nameText, idText, hintText, tipsText;
    private ImageView sadImage, goldImage, headImage;
    /**
     * Created lazily by showRedPack or showResult. recycle sets it to null.
     */
    private Handler handler;

    private int seqNo;
    private int redPackId;
    /**
     * Set by a successful click and read by the 5 second timer to choose between "opening" and
     * removal. showResult clears it.
     */
    private boolean opened;

    private CircleDrawable iconDrawable;
    /**
     * Decoded once. Its circular drawable is the placeholder head image until ImageLoader replaces
     * it.
     */
    private Bitmap defaultIcon;

    public RedPackView(Activity activity) {
        super(activity);
        initViews(activity);
    }

    private void initViews(Activity context) {
        this.activity = context;
        inflate(this.activity, R.layout.red_pack_gg_layout, this);
        // Looked up on the activity, so the activity's content view holding this id must exist
        // before construction.
        container = (FrameLayout) this.activity.findViewById(R.id.fl_redpack_parent);
        setVisibility(View.GONE);
        starImage = (ImageView) findViewById(R.id.iv_red_pack_star);
        contentLayout = (RelativeLayout) findViewById(R.id.rl_content_bg);
        nameText = (TextView) findViewById(R.id.tv_user);
        tipsText = (TextView) findViewById(R.id.tv_tips);
        idText = (TextView) findViewById(R.id.tv_id);
        idText.setVisibility(GONE);
        // Starts disabled so clicks are ignored until showRedPack enables it.
        contentLayout.setEnabled(false);
        hintText = (TextView) findViewById(R.id.tv_rod);
        sadImage = (ImageView) findViewById(R.id.iv_sad);
        goldImage = (ImageView) findViewById(R.id.iv_gold_top);
        headImage = (ImageView) findViewById(R.id.iv_head);
        goldImage.setVisibility(View.GONE);
        contentLayout.setOnClickListener(this);
        ((AnimationDrawable) starImage.getDrawable()).start();

        defaultIcon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.img_user_icon);
        iconDrawable = new CircleDrawable(defaultIcon);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_content_bg:
                Log.i("bqt", "++++++红包View");
                // A LiveRoomActivity uses its own login check and grabRedPacket. Any other host is
                // cast to LiveGGActivity and uses rodRed, so only these two hosts are handled.
                if (activity instanceof LiveRoomActivity) {
                    if (((LiveRoomActivity) activity).checkLogin()) {
                        if (((LiveRoomActivity) activity).getSocketClient() != null) {
                            ((LiveRoomActivity) activity).getSocketClient().grabRedPacket(redPackId + "", seqNo + "");
                            opened = true;
                            contentLayout.startAnimation(getClickAnimation());
                        }
                    } else {
                        // Without login the pack is removed at once. A null socket client does
                        // nothing and leaves opened false.
                        container.removeAllViews();
                    }
                } else {
                    if (activity != null && LiveUtil.checkLoggedIn(activity)) {
                        if (((LiveGGActivity) activity).getSocketClient() != null) {
                            ((LiveGGActivity) activity).getSocketClient().rodRed(redPackId + "", seqNo + "");
                            // Marking opened makes the 5 second timer show "opening" instead of
                            // removing the pack.
                            opened = true;
                            contentLayout.startAnimation(getClickAnimation());
                        }
                    } else {
                        container.removeAllViews();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 显示红包
     */
    public void showRedPack(int seqNo, int redPackId, UserInfo2 userInfo) {
        // A zero id or missing user clears the container and shows nothing.
        if (redPackId == 0 || userInfo == null) {
            container.removeAllViews();
            return;
        }
        contentLayout.setEnabled(true);
        idText.setText("红包id" + redPackId);
        // Size and padding are reset here because showOpening and showResult change them on the
        // same reused text view.
        hintText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        hintText.setPadding(0, 0, 0, AndroidUtils.dpToPx(15f));
        sadImage.setVisibility(View.GONE);
        goldImage.setVisibility(View.GONE);
        this.hintText.setVisibility(View.VISIBLE);
        this.tipsText.setVisibility(View.VISIBLE);
        this.hintText.setText("戳我抢红包");
        this.hintText.setTextColor(activity.getResources().getColor(R.color.tv_red_pack_rod));
        this.contentLayout.setBackgroundResource(R.drawable.red_pack_rod);
        headImage.setVisibility(View.VISIBLE);
        headImage.setImageDrawable(iconDrawable);
        ImageLoader.loadCircleImage(activity, userInfo.getHeadUrl(), headImage, R.drawable.img_user_icon);
        nameText.setVisibility(View.VISIBLE);
        nameText.setText(userInfo.getNickName());
        setVisibility(View.VISIBLE);
        // Clearing first removes this view if it is already in the container. Adding a view that
        // still has a parent throws IllegalStateException.
        container.removeAllViews();
        container.addView(this);
        // Ids are stored for onClick, which sends them as strings. opened is reset so the new pack
        // starts unclicked.
        this.redPackId = redPackId;
        this.seqNo = seqNo;
        this.opened = false;
        if (handler == null) {
            handler = new Handler();
        } else {
            handler.removeCallbacksAndMessages(null);
        }
        // After 5s, the pack shows "opening" if it was clicked, or is removed otherwise. Earlier
        // callbacks are cancelled first, so only one timer is pending.
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (opened) {
                    showOpening();
                } else {
                    container.removeAllViews();
                }
            }
        }, 5000);
    }

    /**
     * 正在拆红包
     */
    private void showOpening() {
        contentLayout.setEnabled(false);
        sadImage.setVisibility(View.GONE);
        tipsText.setVisibility(View.GONE);
        goldImage.setVisibility(View.GONE);
        headImage.setVisibility(View.GONE);
        nameText.setVisibility(View.GONE);
        contentLayout.setBackgroundResource(R.drawable.red_pack_open);
        // Reached only from the 5 second timer, whose callback has already run, so no earlier
        // callback needs cancelling here.
        hintText.setPadding(0, 0, 0, AndroidUtils.dpToPx(45f));
        hintText.setText("正在拆红包");
        hintText.setTextColor(activity.getResources().getColor(R.color.tv_red_pack_rod));
        // A result arriving before 10 seconds goes through showResult, which cancels this
        // fallback.
        if (handler != null) {
            handler.postDelayed(new Runnable() {//一直没有结果时，按没抢到处理
                @Override
                public void run() {
                    showResult(false, "");
                }
            }, 10000);
        }
    }

    /**
     * 抢红包结果
     *
     * @param grabSuccess 抢红包是否成功
     */
    public void showResult(boolean grabSuccess, String price) {
        // Cancels both the 5 second and the 10 second timers, so a late timer cannot overwrite the
        // result shown here.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        contentLayout.setEnabled(false);
        opened = false;
        if (grabSuccess) {//红包抢成功
            sadImage.setVisibility(View.GONE);
            goldImage.setVisibility(View.VISIBLE);
            contentLayout.setBackgroundResource(R.drawable.red_pack_receive);
            hintText.setTextColor(activity.getResources().getColor(R.color.tv_red_pack_rod));
            SpannableStringBuilder builder = new SpannableStringBuilder("恭喜你\n获得");
            // The price sits between fixed texts. A price of "100" reads "恭喜你\n获得100秀币" with the
            // number in white.
            builder.append(SpanHelper.coloredText(activity, price, com.cj.xinhai.show.pay.R.color.white));
            builder.append("秀币");
            hintText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            hintText.setPadding(0, 0, 0, AndroidUtils.dpToPx(45f));
            hintText.setText(builder, TextView.BufferType.SPANNABLE);
        } else {//红包抢不成功
            sadImage.setVisibility(View.VISIBLE);
            goldImage.setVisibility(View.GONE);
            contentLayout.setBackgroundResource(R.drawable.red_pack_no_receive);
            SpannableStringBuilder builder = new SpannableStringBuilder("手慢了\n红包派完了");
            builder.setSpan(new ForegroundColorSpan(activity.getResources().getColor(com.cj.xinhai.show.pay.R.color.white)), 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            hintText.setPadding(0, 0, 0, AndroidUtils.dpToPx(60f));
            hintText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            hintText.setText(builder, TextView.BufferType.SPANNABLE);
        }
        // The handler can be null if showResult comes before any showRedPack or after recycle. A
        // new one lets the 1.5 second removal still run.
        if (handler == null) {
            handler = new Handler();
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                container.removeAllViews();
            }
        }, 1500);
    }

    /**
     * Drops all pending steps. A later showRedPack or showResult makes a new handler.
     */
    public void recycle() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (defaultIcon != null) {
            defaultIcon.recycle();
        }
    }

    /**
     * 隐藏红包view
     */
    public void hide() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        // Clears this view's own inflated children; this view itself stays in the container.
        this.removeAllViews();
    }

    /**
     * 创建红包View点击动画
     */
    private ScaleAnimation getClickAnimation() {
        // Grows to 1.2 times around the centre over 200 ms. Without fillAfter it returns to normal
        // size when done.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(200);
        return scaleAnimation;
    }

}
