/*
 * Builds, entirely in code, a full-window dialog that reports a successful phone-bill payment and
 * offers a single confirm button, then tells its listener when that button is pressed. The
 * constructor reads the Activity's display size and passes it to buildLayout. buildLayout picks
 * one of two near-identical layouts and derives every size from those pixel dimensions. Both
 * layouts stack the same parts: a logo strip, a title bar, a result box, a confirm button, a
 * divider and a footer with version text and a redemption-code label. The back key's first press
 * is swallowed and the dialog does not cancel on outside touches, so the confirm button is the
 * dialog's own way out.
 */
package com.teltavik.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.teltavik.tools.MyApplication;
import com.teltavik.tools.SelectorFactory;
import com.teltavik.tools.ViewUtils;
import com.teltavik.widget.MarqueeTextView;

/**
 * payment dialog
 */
public class PaymentDialog extends Dialog {

    /**
     * Must be an Activity: buildLayout casts it to Activity twice, so any other Context throws
     * ClassCastException while the dialog is being constructed.
     */
    private Context context;
    /**
     * Receives onChoice(6) each time the confirm button is clicked, just before the dialog
     * dismisses itself; it is not null-checked, so a null listener fails only at that click.
     */
    private ExitChoiceListener callback;

    /**
     * Theme_Light is not a floating dialog theme, so the window covers the screen rather than
     * appearing as a small box. The whole view tree is built here, once, so the layout reflects
     * the display size at construction time and is not rebuilt on show().
     */
    public PaymentDialog(Context context, ExitChoiceListener callback) {
        super(context, android.R.style.Theme_Light);
        this.context = context;
        this.callback = callback;
        buildLayout();
    }

    /**
     * requestWindowFeature must run before setContentView, which is why the title bar is removed
     * first and the content is set last. Every dimension is an integer fraction of the display's
     * pixel width or height, and Java integer division truncates each result.
     */
    private void buildLayout() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        android.util.DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // widthPixels and heightPixels come from the default display at this moment, so whichever
        // side is currently longer ends up in sizeX or sizeY.
        int sizeX = displayMetrics.widthPixels;
        int sizeY = displayMetrics.heightPixels;

        // spacings derived from the screen height
        int space = sizeY / 40;
        // Worked example with sizeY = 1920: space = 48, double_space = 96, half_space = 24.
        int double_space = sizeY * 2 / 40;
        int triple_space = sizeY * 3 / 40;
        int half_space = sizeY / 80;

        // The scroll view is as wide and as tall as the display, so content taller than the screen
        // (a large bottom margin below) can still be scrolled into view.
        ScrollView scrollView = new ScrollView(context);
        scrollView.setLayoutParams(new ViewGroup.LayoutParams(sizeX, displayMetrics.heightPixels));
        LinearLayout bodyLayout = new LinearLayout(context);
        bodyLayout.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        // Orientation 1 is LinearLayout.VERTICAL, so the children added later stack top to bottom
        // in the order they are added.
        bodyLayout.setOrientation(1);

        // Requested orientation 0 is ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE. This branch runs
        // only when the Activity does not request landscape and ViewUtils.isLandscape returns
        // false. Every other case uses the else branch, whose sizes use /100 rather than /150.
        if (((Activity) context).getRequestedOrientation() != 0
                && !ViewUtils.isLandscape(context)) {

            // spacings derived from the screen width
            int x_space = sizeX / 40;
            // Margins in this branch come from the width, so with sizeX = 1080, x_space = 27 and
            // x_double_space = 54.
            int x_double_space = sizeX * 2 / 40;
            int x_triple_space = sizeX * 3 / 40;
            int x_half_space = sizeX / 80;

            LinearLayout logoLayout = new LinearLayout(context);
            // With sizeY = 1920, the strip is 1920*12/150 = 153 px high, and the two logos inside
            // are 128 px high, so they fit within it.
            logoLayout.setLayoutParams(new ViewGroup.LayoutParams(-1, sizeY * 12 / 150));
            logoLayout.setBackgroundDrawable(ViewUtils.loadDrawable(
                    context, "logo.9.png"));
            logoLayout.setOrientation(0);
            logoLayout.setGravity(Gravity.CENTER);

            ImageView brandLogo = new ImageView(context);
            // Width is 253/112 of the height, keeping that aspect. With sizeY = 1920 the height is
            // 1920*10/150 = 128 and the width is 253*128/112 = 289.
            LinearLayout.LayoutParams logoLayoutParams = new LinearLayout.LayoutParams(
                    253 * (sizeY * 10 / 150) / 112, sizeY * 10 / 150);

            logoLayoutParams.rightMargin = x_space;
            brandLogo.setLayoutParams(logoLayoutParams);
            brandLogo.setAdjustViewBounds(true);
            brandLogo.setBackgroundDrawable(ViewUtils.loadDrawable(
                    context, "chinaunicom.png"));
            ImageView mmLogo = new ImageView(context);
            // Same width as the first logo but height scaled by 76/112 of it, so with sizeY = 1920
            // this image is 289 by 86 px.
            mmLogo.setLayoutParams(new ViewGroup.LayoutParams(
                    253 * (sizeY * 10 / 150) / 112, 76 * (sizeY * 10 / 150) / 112));
            mmLogo.setAdjustViewBounds(true);
            mmLogo.setBackgroundDrawable(ViewUtils.loadDrawable(context,
                    "wostore_logo.png"));
            logoLayout.addView(brandLogo);
            logoLayout.addView(mmLogo);

            RelativeLayout tabLayout = new RelativeLayout(context);
            // The bar is 10/150 of the height; only the title is added to it, centred by
            // CENTER_IN_PARENT.
            tabLayout.setLayoutParams(new ViewGroup.LayoutParams(-1, sizeY * 10 / 150));
            tabLayout
                    .setBackgroundDrawable(ViewUtils
                            .loadDrawable(context, "tab_backguard.9.png"));
            RelativeLayout.LayoutParams tabButtonParams = new RelativeLayout.LayoutParams(
                    sizeY * 16 / 150, sizeY * 8 / 150);
            tabButtonParams.leftMargin = x_space;
            tabButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            tabButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);

            Button backBtn = new Button(context);
            backBtn.setLayoutParams(tabButtonParams);

            backBtn.setBackgroundDrawable(SelectorFactory.createSelector(
                    ViewUtils.loadDrawable(context, "back_gray.png"), ViewUtils
                            .loadDrawable(context, "back_gray_click.png")));

            RelativeLayout.LayoutParams tittleLayoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tittleLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            TextView title = new TextView(context);
            title.setTextAppearance(context, android.R.style.TextAppearance_Medium);
            title.setLayoutParams(tittleLayoutParams);
            title.setText("手机话费支付");
            title.setTextColor(Color.parseColor("#000000"));
            tabLayout.addView(title);

            LinearLayout contentLayout = new LinearLayout(context);
            contentLayout.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
            contentLayout.setOrientation(1);
            contentLayout
                    .setBackgroundColor(Color.parseColor("#ededed"));

            // The result box takes 12/33 of the height (698 px when sizeY = 1920), with equal
            // x_space margins on all four sides.
            LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(-1, sizeY * 12 / 33);
            contentParams.setMargins(x_space, x_space, x_space, x_space);
            LinearLayout beizhuLayout = new LinearLayout(context);
            beizhuLayout.setLayoutParams(contentParams);
            beizhuLayout.setOrientation(0);
            // Orientation 0 is horizontal, and CENTER gravity keeps the tick icon and the "payment
            // successful" text side by side in the middle of the box.
            beizhuLayout.setGravity(Gravity.CENTER);
            beizhuLayout
                    .setBackgroundDrawable(ViewUtils.loadDrawable(context, "mid_backguard.9.png"));
            ImageView beizhu_image = new ImageView(context);
            // The icon's side here comes from sizeY, whereas the else branch uses sizeX for the
            // same icon.
            beizhu_image.setLayoutParams(new ViewGroup.LayoutParams(sizeY * 2 / 33, sizeY * 2 / 33));
            beizhu_image.setAdjustViewBounds(true);
            beizhu_image
                    .setBackgroundDrawable(ViewUtils.loadDrawable(context, "yes.png"));
            TextView beizhu = new TextView(context);
            beizhu.setLayoutParams(new ViewGroup.LayoutParams(-2, -2));

            beizhu.setTextAppearance(
                    context, android.R.style.TextAppearance_Medium);
            beizhu.setText("支付成功");
            beizhu.setTextColor(Color.BLACK);
            beizhuLayout.addView(beizhu_image);
            beizhuLayout.addView(beizhu);

            // The row is 15/150 of the height (192 px at sizeY = 1920). Its bottom margin of
            // 32/150 (409 px) adds empty space below the button.
            LinearLayout.LayoutParams buttonContentParams = new LinearLayout.LayoutParams(-1, sizeY * 15 / 150);
            buttonContentParams.setMargins(0, 0, 0, sizeY * 32 / 150);
            buttonContentParams.gravity = Gravity.CENTER;
            LinearLayout buttonContentLayout = new LinearLayout(context);
            buttonContentLayout.setLayoutParams(buttonContentParams);

            // Width 62/66 plus 2/66 on each side adds up to the full width. With sizeX = 1080 that
            // is 1014 + 32 + 32 = 1078, and the 2 px gap comes from truncation.
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(sizeX * 62 / 66, -1);
            buttonParams.rightMargin = sizeX * 2 / 66;
            buttonParams.leftMargin = sizeX * 2 / 66;
            final Button close = new Button(context);
            close.setLayoutParams(buttonParams);
            close.setTextAppearance(
                    context, android.R.style.TextAppearance_Medium);
            close.setText("确认");
            close.setTextColor(Color.WHITE);
            // SelectorFactory pairs the normal and clicked nine-patch images so the button changes
            // look while pressed.
            close.setBackgroundDrawable(SelectorFactory
                    .createSelector(ViewUtils.loadDrawable(context, "ensure.9.png"),
                            ViewUtils.loadDrawable(context, "ensure_click.9.png")));

            buttonContentLayout.addView(close);

            View lineView = new View(context);
            // The divider is one pixel high and 90% of the width (972 px at sizeX = 1080), centred
            // horizontally by its gravity.
            LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams((int) (sizeX * 0.9), 1);
            lineParams.gravity = Gravity.CENTER_HORIZONTAL;
            lineView.setLayoutParams(lineParams);
            lineView.setBackgroundDrawable(ViewUtils.getDividerDrawable());

            // The footer is 10% of the height, indented from the left by x_double_space. Its three
            // children are placed by RelativeLayout rules, so their add order only decides which
            // one draws on top where they overlap.
            LinearLayout.LayoutParams foot = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) (sizeY * 10) / 100);
            foot.gravity = Gravity.CENTER_VERTICAL;
            foot.leftMargin = x_double_space;
            RelativeLayout footLayout = new RelativeLayout(context);
            footLayout.setLayoutParams(foot);

            RelativeLayout.LayoutParams rightTipsParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rightTipsParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            TextView right_tip = new TextView(context);
            right_tip.setLayoutParams(rightTipsParams);
            right_tip.setTextAppearance(
                    context, android.R.style.TextAppearance_Small);
            right_tip.setText("版权所有 示例公司");
            right_tip.setTextColor(Color.parseColor("#b4b4b4"));

            RelativeLayout.LayoutParams leftTdParams = new RelativeLayout.LayoutParams(sizeX / 4, -2);
            leftTdParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            leftTdParams.addRule(RelativeLayout.CENTER_VERTICAL);

            MarqueeTextView leftTextView = new MarqueeTextView(context);
            leftTextView.setLayoutParams(leftTdParams);
            leftTextView.setTextAppearance(context, android.R.style.TextAppearance_Small);
            // MyApplication.versionName is read when the dialog is built, so a null value would
            // show as "Vnull".
            leftTextView.setText("V" + MyApplication.versionName);
            leftTextView.setTextColor(Color.parseColor("#b4b4b4"));
            leftTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            leftTextView.setSingleLine(true);

            // The "redemption code" label sits at the right edge, vertically centred, with no
            // click listener attached here.
            RelativeLayout.LayoutParams changecodeParams = new RelativeLayout.LayoutParams(-2, -2);
            changecodeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            changecodeParams.addRule(RelativeLayout.CENTER_VERTICAL);
            changecodeParams.rightMargin = x_double_space;
            TextView tv = new TextView(context);
            tv.setLayoutParams(changecodeParams);
            tv.setTextAppearance(context, android.R.style.TextAppearance_Small);
            tv.setText("兑换码");
            // Paint.setFlags replaces the paint's whole flag set with the underline flag alone,
            // rather than adding it to the existing flags.
            tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            tv.setTextColor(Color.RED);

            footLayout.addView(right_tip);
            footLayout.addView(leftTextView);
            footLayout.addView(tv);
            // This add order sets the visual stack: logo strip, title bar, result box, button row,
            // divider, footer.
            bodyLayout.addView(logoLayout);
            bodyLayout.addView(tabLayout);
            bodyLayout.addView(beizhuLayout);
            bodyLayout.addView(buttonContentLayout);
            bodyLayout.addView(lineView);
            bodyLayout.addView(footLayout);
            final Button finalCloseBtn = close;
            // The same handler is attached in both branches, so the callback sees the same value
            // whichever layout was built.
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button is disabled while the listener and dismiss() run, then re-enabled
                    // so that a later show() of this same instance finds it clickable again.
                    finalCloseBtn.setEnabled(false);
                    callback.onChoice(6);
                    dismiss();
                    finalCloseBtn.setEnabled(true);
                }
            });
        } else {

            LinearLayout logoLayout = new LinearLayout(context);
            // This branch sizes everything with /100 of the height. With sizeY = 1080 the strip is
            // 129 px, the logos are 108 px high, and the first logo is 253*108/112 = 243 px wide.
            logoLayout.setLayoutParams(new ViewGroup.LayoutParams(-1, sizeY * 12 / 100));
            logoLayout.setBackgroundDrawable(ViewUtils.loadDrawable(
                    context, "logo.9.png"));
            logoLayout.setOrientation(0);
            logoLayout.setGravity(Gravity.CENTER);

            ImageView brandLogo = new ImageView(context);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    253 * (sizeY * 10 / 100) / 112, sizeY * 10 / 100);
            // Spacing here comes from the height-based values computed above, not from the width
            // as in the other branch.
            lp.rightMargin = space;
            brandLogo.setLayoutParams(lp);
            brandLogo.setAdjustViewBounds(true);
            brandLogo.setBackgroundDrawable(ViewUtils.loadDrawable(
                    context, "chinaunicom.png"));
            ImageView mmLogo = new ImageView(context);
            mmLogo.setLayoutParams(new ViewGroup.LayoutParams(
                    253 * (sizeY * 10 / 100) / 112, 76 * (sizeY * 10 / 100) / 112));
            mmLogo.setAdjustViewBounds(true);
            mmLogo.setBackgroundDrawable(ViewUtils.loadDrawable(context,
                    "wostore_logo.png"));
            logoLayout.addView(brandLogo);
            logoLayout.addView(mmLogo);

            RelativeLayout tabLayout = new RelativeLayout(context);
            tabLayout.setLayoutParams(new ViewGroup.LayoutParams(-1, sizeY * 10 / 100));
            tabLayout
                    .setBackgroundDrawable(ViewUtils
                            .loadDrawable(context, "tab_backguard.9.png"));
            RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
                    sizeY * 16 / 100, sizeY * 8 / 100);
            lp2.leftMargin = space;
            lp2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            lp2.addRule(RelativeLayout.CENTER_VERTICAL);
            Button backBtn = new Button(
                    context);
            backBtn.setLayoutParams(lp2);

            backBtn.setBackgroundDrawable(SelectorFactory.createSelector(
                    ViewUtils.loadDrawable(context, "back_gray.png"), ViewUtils
                            .loadDrawable(context, "back_gray_click.png")));
            RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp3.addRule(RelativeLayout.CENTER_IN_PARENT);

            TextView title = new TextView(context);
            title.setTextAppearance(context, android.R.style.TextAppearance_Medium);
            title.setLayoutParams(lp3);
            title.setText("手机话费支付");
            title.setTextColor(Color.parseColor("#000000"));
            tabLayout.addView(title);

            LinearLayout contentLayout = new LinearLayout(
                    context);
            contentLayout.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
            contentLayout.setOrientation(1);
            contentLayout
                    .setBackgroundColor(Color.parseColor("#ededed"));

            // Same 12/33-of-height box as the other branch, but its margins use space, so with
            // sizeY = 1080 each margin is 27 px.
            LinearLayout.LayoutParams lp7 = new LinearLayout.LayoutParams(-1, sizeY * 12 / 33);
            lp7.setMargins(space, space, space, space);
            LinearLayout beizhuLayout = new LinearLayout(context);
            beizhuLayout.setLayoutParams(lp7);
            beizhuLayout.setOrientation(0);
            beizhuLayout.setGravity(Gravity.CENTER);
            beizhuLayout
                    .setBackgroundDrawable(ViewUtils.loadDrawable(context, "mid_backguard.9.png"));
            ImageView beizhu_image = new ImageView(context);
            // Here the icon side uses sizeX. With sizeX = 1920 it is 116 px square, and it does
            // not scale with the box height.
            beizhu_image.setLayoutParams(new ViewGroup.LayoutParams(sizeX * 2 / 33, sizeX * 2 / 33));
            beizhu_image.setAdjustViewBounds(true);
            beizhu_image
                    .setBackgroundDrawable(ViewUtils.loadDrawable(context, "yes.png"));
            TextView beizhu = new TextView(context);
            beizhu
                    .setLayoutParams(new ViewGroup.LayoutParams(
                            -2, -2));

            beizhu.setTextAppearance(
                    context, android.R.style.TextAppearance_Medium);
            beizhu.setText("支付成功");
            beizhu.setTextColor(Color.BLACK);
            beizhuLayout.addView(beizhu_image);
            beizhuLayout.addView(beizhu);

            // The row is 15% of the height, with only one space of bottom margin compared with the
            // much larger gap in the other branch.
            LinearLayout.LayoutParams lp8 = new LinearLayout.LayoutParams(-1, sizeY * 15 / 100);
            lp8.setMargins(0, 0, 0, space);
            lp8.gravity = Gravity.CENTER;
            LinearLayout buttonContentLayout = new LinearLayout(context);
            buttonContentLayout.setLayoutParams(lp8);

            LinearLayout.LayoutParams lp9 = new LinearLayout.LayoutParams(sizeX * 62 / 66, -1);
            lp9.rightMargin = sizeX * 2 / 66;
            lp9.leftMargin = sizeX * 2 / 66;
            final Button close = new Button(context);
            close.setLayoutParams(lp9);
            close.setTextAppearance(
                    context, android.R.style.TextAppearance_Medium);
            close.setText("确认");
            close.setTextColor(Color.WHITE);
            close.setBackgroundDrawable(SelectorFactory
                    .createSelector(ViewUtils.loadDrawable(context, "ensure.9.png"),
                            ViewUtils.loadDrawable(context, "ensure_click.9.png")));

            buttonContentLayout.addView(close);

            View lineView = new View(context);
            // Unlike the other branch, the divider spans the full parent width rather than 90% of
            // it.
            lineView.setLayoutParams(new ViewGroup.LayoutParams(-1, 1));
            lineView.setBackgroundDrawable(ViewUtils.getDividerDrawable());

            // The footer is pushed down by half_space (13 px at sizeY = 1080) and has no left
            // indent. The version label carries its own double_space margin instead.
            LinearLayout.LayoutParams lp5 = new LinearLayout.LayoutParams(-1, sizeY * 10 / 100);
            lp5.gravity = Gravity.CENTER_VERTICAL;
            lp5.topMargin = half_space;
            RelativeLayout footLayout = new RelativeLayout(
                    context);
            footLayout.setLayoutParams(lp5);

            RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp4.addRule(RelativeLayout.CENTER_IN_PARENT);
            TextView right_text = new TextView(
                    context);
            right_text.setLayoutParams(lp4);
            right_text.setTextAppearance(
                    context, android.R.style.TextAppearance_Small);
            right_text.setText("版权所有 示例公司");
            right_text.setTextColor(Color.parseColor("#b4b4b4"));

            RelativeLayout.LayoutParams lp5_2 = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp5_2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            lp5_2.addRule(RelativeLayout.CENTER_VERTICAL);
            lp5_2.leftMargin = double_space;

            // A plain TextView with WRAP_CONTENT width, so a long version string is not clipped to
            // a quarter width or scrolled as in the other branch.
            TextView leftTextView = new TextView(
                    context);
            leftTextView.setLayoutParams(lp5_2);
            leftTextView.setTextAppearance(
                    context, android.R.style.TextAppearance_Small);

            leftTextView.setText("V"
                    + MyApplication.versionName);
            leftTextView.setTextColor(Color.parseColor("#b4b4b4"));

            RelativeLayout.LayoutParams changecodeParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            changecodeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            changecodeParams.addRule(RelativeLayout.CENTER_VERTICAL);
            changecodeParams.rightMargin = double_space;
            TextView tv = new TextView(
                    context);
            tv.setLayoutParams(changecodeParams);
            tv.setTextAppearance(
                    context, android.R.style.TextAppearance_Small);
            tv.setText("兑换码");
            tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            tv.setTextColor(Color.RED);

            footLayout.addView(right_text);
            footLayout.addView(leftTextView);
            footLayout.addView(tv);
            // Same vertical order as the other branch, so both layouts present their parts
            // identically from top to bottom.
            bodyLayout.addView(logoLayout);
            bodyLayout.addView(tabLayout);
            bodyLayout.addView(beizhuLayout);
            bodyLayout.addView(buttonContentLayout);
            bodyLayout.addView(lineView);
            bodyLayout.addView(footLayout);

            final Button finalCloseBtn = close;
            // Duplicates the other branch's click behaviour: disable, report 6, dismiss, then
            // re-enable the button.
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finalCloseBtn.setEnabled(false);
                    callback.onChoice(6);
                    dismiss();
                    finalCloseBtn.setEnabled(true);
                }
            });
        }
        // Both branches fill bodyLayout, which becomes the scroll view's only child, as a
        // ScrollView accepts at most one direct child.
        scrollView.addView(bodyLayout);
        setContentView(scrollView);
        // Together with onKeyDown, this stops touches outside the window and the first back press
        // from cancelling the dialog, leaving the confirm button as the dialog's own exit.
        setCanceledOnTouchOutside(false);
    }

    /**
     * A back press with repeat count 0 is consumed here and never reaches Dialog's default
     * handling. Only repeated back events from a held key, and all other keys, are passed to
     * super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) { //拦截
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
