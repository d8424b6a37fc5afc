/*
 * Pops up a top-anchored panel that sums up the current headline round from a GiftRankInfo: the
 * heat, the gap to first place and the remaining minutes. The constructor builds the whole view
 * and starts a 650 ms fade-in at once, so the data must be ready at construction. Every way out
 * goes through animateDismiss, which fades the panel over 400 ms and dismisses only when that fade
 * ends. The intro link also opens a web page with the round's intro URL after dismissing.
 */
package com.cydero.m95xiu.View;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cj.xinhai.show.pay.activity.WebLoadActivity;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.live.model.GiftRankInfo;
import com.cydero.m95xiu.util.AndroidUtils;

public class HeadlinesGiftDialog extends Dialog implements View.OnClickListener {

    private Context context;
    /**
     * Read in initViews for the text, and read again on dismissal for the intro URL.
     */
    private GiftRankInfo headlinesData;
    private RelativeLayout rootLayout;

    public HeadlinesGiftDialog(Context context, GiftRankInfo headlinesData) {
        super(context, R.style.HeadlineGiftDialogTheme);
        this.context = context;
        this.headlinesData = headlinesData;
        initViews();
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Lets callers close the dialog with the fade-out instead of an abrupt dismiss.
     */
    public void animateOut() {
        animateDismiss(false);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Tapping the close icon or the panel itself fades the panel out without opening the web
        // page.
        if (viewId == R.id.iv_quit_dialog || viewId == R.id.view_group_heanlines_gift) {
            animateDismiss(false);
        } else if (viewId == R.id.tv_introduce_headlines_gift) {
            animateDismiss(true);
        }
    }

    private void initViews() {
        View root = getLayoutInflater().inflate(R.layout.headlines_gift_dialog, null);
        rootLayout = (RelativeLayout) root.findViewById(R.id.view_group_heanlines_gift);
        TextView contentText = (TextView) root.findViewById(R.id.tv_headlines_gift_dialog_content);
        contentText.setTextColor(context.getResources().getColor(R.color.headline_gift_dialog_main_text_color));
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // Each figure is appended as its own SpannableString with a leading space, colored from
        // its own color resource and scaled to 1.3 times the base size. Plain labels sit between
        // the figures.
        builder.append("本轮头条热度");
        SpannableString temp = new SpannableString(" " + headlinesData.getHeat());
        temp.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.headline_gift_dialog_gift_number_color))
                , 0, temp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        temp.setSpan(new RelativeSizeSpan(1.3f), 0, temp.length(), 0);
        builder.append(temp);
        builder.append("\n");
        builder.append("离第一名还差");
        temp = new SpannableString(" " + headlinesData.getGapToFirst());
        temp.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.headline_gift_dialog_rank_color))
                , 0, temp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        temp.setSpan(new RelativeSizeSpan(1.3f), 0, temp.length(), 0);
        builder.append(temp);
        builder.append(" 热度\n");

        // Integer division rounds down: 125 seconds shows 2 minutes, and anything under 60 shows
        // 0.
        int minute = headlinesData.getRemainingSeconds() / 60;
        builder.append("本轮剩余时间大约");
        temp = new SpannableString(" " + minute);
        temp.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.headline_gift_dialog_time_color))
                , 0, temp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        temp.setSpan(new RelativeSizeSpan(1.3f), 0, temp.length(), 0);
        builder.append(temp);
        builder.append(" 分钟\n");
        // Lines are spaced at 1.2 times normal height, with no extra fixed gap.
        contentText.setLineSpacing(0, 1.2f);
        contentText.setText(builder);

        ImageView cancelImage = (ImageView) root.findViewById(R.id.iv_quit_dialog);
        TextView introduceText = (TextView) root.findViewById(R.id.tv_introduce_headlines_gift);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // The panel is fixed at 252 dp wide, converted to pixels, while its height fills the
        // parent.
        layoutParams.width = AndroidUtils.dpToPx(252.0F);
        cancelImage.setOnClickListener(this);
        introduceText.setOnClickListener(this);
        rootLayout.setOnClickListener(this);
        rootLayout.setLayoutParams(layoutParams);
        setContentView(rootLayout, layoutParams);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The window is pinned to the top and pushed down by a dp distance read from an integer
        // resource.
        params.gravity = Gravity.TOP;
        params.y = AndroidUtils.dpToPx((float) context.getResources().getInteger(R.integer.live_headlines_dialog_y_distance));
        window.setAttributes(params);
        // The fade-in starts during construction, before show, and animates alpha from 0 to 1.
        ObjectAnimator animator = createFadeAnimator(rootLayout, true, 650);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.start();
    }

    /**
     * goToWeb decides whether the intro page opens after the fade. It is final so the anonymous
     * listener can read it.
     */
    private void animateDismiss(final boolean goToWeb) {
        ObjectAnimator animator = createFadeAnimator(rootLayout, false, 400);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Dismissal waits for the fade to finish, so the panel stays on screen while its
                // alpha goes from 1 to 0.
                HeadlinesGiftDialog.this.dismiss();
                if (goToWeb) {
                    // The web activity gets the intro URL under web_url and a fixed title under
                    // web_title, and is started from the stored context.
                    Bundle bundle = new Bundle();
                    bundle.putString("web_url", headlinesData.getIntroUrl());
                    bundle.putString("web_title", "活动介绍");
                    AndroidUtils.startActivityWithExtras(context,
                            WebLoadActivity.class, bundle);
                }
            }
        });
        animator.start();
    }

    private ObjectAnimator createFadeAnimator(View target, boolean fadeIn, int duration) {
        // Only the alpha property is animated, in the direction fadeIn picks. The caller sets the
        // interpolator and starts the animator.
        PropertyValuesHolder holder = fadeIn ? PropertyValuesHolder.ofFloat("alpha", 0.0F, 1.0F)
                : PropertyValuesHolder.ofFloat("alpha", 1.0F, 0.0F);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(target, holder);
        animator.setDuration(duration);
        return animator;
    }

}
