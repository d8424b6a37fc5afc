/*
 * Shows a modal payment confirmation dialog whose whole view tree is built in code and sized from
 * the screen's pixel dimensions. The constructor takes the current profile from KeyProvider and
 * builds the layout at once, using either a portrait set of proportions or a landscape one. Each
 * layout stacks a logo strip, a title bar with a back button, and a content area holding a
 * coloured message with the charge and a confirm button. Confirm reports 1 and back reports 2 to
 * the ExitChoiceListener, and each then dismisses the dialog. Touches outside the dialog and the
 * first back key press do not close it.
 */
package com.teltavik.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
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
import com.teltavik.model.UserProfile;
import com.teltavik.tools.KeyProvider;
import com.teltavik.tools.SelectorFactory;
import com.teltavik.tools.ViewUtils;

/**
 * The layout is built once in the constructor, so the branch taken and every size reflect the
 * screen and orientation at construction time; nothing in this class recomputes them later.
 */
public class ConfirmPayDialog extends Dialog {

    /**
     * Cast to Activity in buildLayout to read display metrics and the requested orientation, so
     * callers must pass an Activity or construction fails with a ClassCastException.
     */
    private Context context;

    /**
     * Fetched once in the constructor. Its getCreateTime() string is inserted into the message
     * where the charge amount appears, and it must be non-null because its length() is called.
     */
    private UserProfile payInfo;
    /**
     * Receives 1 when the confirm button is tapped and 2 when the back button is tapped; a null
     * listener would throw on the first tap.
     */
    private ExitChoiceListener resultListener;

    /**
     * buildLayout runs after the fields are set because the message text reads payInfo while the
     * views are being built.
     */
    public ConfirmPayDialog(Context context, ExitChoiceListener resultListener) {
        super(context, android.R.style.Theme_Dialog);
        this.context = context;
        this.payInfo = KeyProvider.getUserProfile();
        this.resultListener = resultListener;
        buildLayout();
    }

    private void buildLayout() {
        // The title feature is removed before setContentView at the end of this method, because
        // Android only accepts window features requested before content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels; // 手机屏幕宽度
        int height = dm.heightPixels; // 手机屏幕高度
        Log.v(ConfirmPayDialog.class.getSimpleName(), "width:" + width + ";height:" + height);
        LinearLayout.LayoutParams params;
        // These spacing units are fractions of the screen height and are used by the landscape
        // branch; for a height of 1080 they are r=27, r2=54, r3=81 and r4=108.
        int r = height / 40;
        int r2 = height * 2 / 40;
        int r3 = height * 3 / 40;
        int r4 = height * 4 / 40;
        int r5 = height / 80;

        // Alpha 0 makes the window background fully transparent, so only body's own rounded grey
        // background is visible.
        getWindow().setBackgroundDrawable(ViewUtils.roundedDrawable(0.1f, Color.argb(0, 255, 255, 255)));

        ScrollView root = new ScrollView(context);
        // The scroll container is given the full screen pixel size read above.
        root.setLayoutParams(new ViewGroup.LayoutParams(width, height));

        RelativeLayout.LayoutParams relation_params;
        LinearLayout body = new LinearLayout(context);
        body.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        body.setOrientation(LinearLayout.VERTICAL);
        // Portrait proportions are used only when the activity did not request landscape and
        // ViewUtils.isLandscape also returns false. If either check indicates landscape, the build
        // goes to the other branch.
        if (((Activity) context).getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && !ViewUtils.isLandscape(context)) {
            // Portrait margins mix width and height: on a 1080x1920 screen, a10 is 27 (width/40)
            // and a30 is 72 (height*3/80).
            int a10 = width / 40;
            int a30 = height * 3 / 80;
            int a20 = width * 2 / 40;
            int a30_2 = width * 3 / 40;
            int a10_2 = width / 80;

            // 标题logo部分
            LinearLayout top = new LinearLayout(context);
            // The logo strip takes 14/150 of the screen height, 179 px on a 1920 px tall screen.
            top.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, height * 14 / 150));
            top.setBackgroundDrawable(ViewUtils.loadDrawable(context, "logo.9.png"));
            top.setOrientation(LinearLayout.HORIZONTAL);
            top.setGravity(Gravity.CENTER);
            ImageView unicom = new ImageView(context);
            // Integer arithmetic runs left to right. With height 1920, height*12/150 gives 153,
            // and 153*253/112 gives a width of 345, so truncation happens before the ratio is
            // applied.
            params = new LinearLayout.LayoutParams(height * 12 / 150 * 253 / 112, height * 12 / 150);
            params.rightMargin = a10;
            unicom.setLayoutParams(params);
            unicom.setAdjustViewBounds(true);
            unicom.setBackgroundDrawable(ViewUtils.loadDrawable(context, "chinaunicom.png"));
            ImageView store_logo = new ImageView(context);
            // Uses the same width as the first image, with the height scaled by 76/112; for a
            // height of 1920 that is 345 by 103 px.
            store_logo.setLayoutParams(new ViewGroup.LayoutParams(height * 12 / 150 * 253 / 112, height * 12 / 150 * 76 / 112));
            store_logo.setAdjustViewBounds(true);
            store_logo.setBackgroundDrawable(ViewUtils.loadDrawable(context, "wostore_logo.png"));
            top.addView(unicom);
            top.addView(store_logo);
            ViewUtils.setRoundedCorners(top, 10.0f);

            // 标题栏
            RelativeLayout head_tab = new RelativeLayout(context);
            head_tab.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, height * 10 / 150));
            head_tab.setBackgroundDrawable(ViewUtils.loadDrawable(context, "tab_backguard.9.png"));
            Button back_button;
            // The back button box is 12/150 by 6/150 of the height, 153 by 76 px at height 1920,
            // pinned to the left and centred vertically in the bar.
            relation_params = new RelativeLayout.LayoutParams(height * 12 / 150, height * 6 / 150);
            relation_params.leftMargin = a10;
            relation_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            relation_params.addRule(RelativeLayout.CENTER_VERTICAL);
            back_button = new Button(context);
            back_button.setLayoutParams(relation_params);
            back_button.setBackgroundDrawable(SelectorFactory.createSelector(ViewUtils.loadDrawable(context, "back_gray.png"),
                    ViewUtils.loadDrawable(context, "back_gray_click.png")));
            relation_params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            relation_params.addRule(RelativeLayout.CENTER_IN_PARENT);
            TextView bar_title = new TextView(context);
            bar_title.setTextAppearance(context, android.R.style.TextAppearance_Medium);
            bar_title.setLayoutParams(relation_params);
            bar_title.setText("确认提示");
            bar_title.setTextColor(Color.parseColor("#000000"));
            head_tab.addView(back_button);
            head_tab.addView(bar_title);

            LinearLayout content = new LinearLayout(context);
            content.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            content.setOrientation(LinearLayout.VERTICAL);
            // The grey rounded background goes on body, the outer container, so it also sits
            // behind the logo strip and the title bar.
            body.setBackgroundDrawable(ViewUtils.roundedDrawable(10.0f, Color.parseColor("#ededed")));

            // 说明部分
            TextView text;
            LinearLayout.LayoutParams lparams;
            lparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The left, right and bottom margins use the height-based a30, while the top margin
            // uses the width-based a10.
            lparams.setMargins(a30, a10, a30, a30);
            text = new TextView(context);
            text.setLayoutParams(lparams);
            text.setTextAppearance(context, android.R.style.TextAppearance_Medium);
            text.setTextColor(Color.parseColor("#686868"));
            String s = "亲爱的用户欢迎使用手机话费支付功能,点击【确认】后将从您的话费中扣除" + payInfo.getCreateTime() + "元.(不包含短信费用)";
            SpannableString m = new SpannableString(s);
            // Span offsets are computed from literal copies of the message parts, so these
            // literals must stay identical to the pieces joined in s or the colours land on the
            // wrong characters. The 20-character lead-in puts the green span on characters 20 to
            // 24, the bracketed confirm label.
            m.setSpan(new ForegroundColorSpan(Color.parseColor("#3eb846")), "亲爱的用户欢迎使用手机话费支付功能,点击".length(),
                    "亲爱的用户欢迎使用手机话费支付功能,点击".length() + "【确认】".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The red span starts at 34 (20 + 4 + 10) and runs for the length of the amount text,
            // so an amount of "6.00" is coloured from 34 to 38. A null amount throws here.
            m.setSpan(new ForegroundColorSpan(Color.RED),
                    "亲爱的用户欢迎使用手机话费支付功能,点击".length() + "【确认】".length() + "后将从您的话费中扣除".length(), "亲爱的用户欢迎使用手机话费支付功能,点击".length()
                            + "【确认】".length() + "后将从您的话费中扣除".length() + payInfo.getCreateTime().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setText(m);

            // 按键部分
            Button button;
            // The confirm button is 120/150 of the width and 13/150 of the height, 864 by 166 px
            // on a 1080x1920 screen.
            lparams = new LinearLayout.LayoutParams(width * 120 / 150, height * 13 / 150);
            lparams.leftMargin = a10;
            lparams.rightMargin = a10;
            if (width == 1776 || height == 1776) {
                lparams.bottomMargin = height * 2 / 40;
            } else {
                lparams.bottomMargin = height * 2 / 40;
            }
            button = new Button(context);
            button.setLayoutParams(lparams);
            button.setText("确认支付");
            button.setTextColor(Color.WHITE);
            button.setBackgroundDrawable(SelectorFactory.createSelector(ViewUtils.loadDrawable(context, "ensure.9.png"),
                    ViewUtils.loadDrawable(context, "ensure_click.9.png")));
            // Children are added in display order: the message above the button, then the logo
            // strip, title bar and content stacked top to bottom in body.
            content.addView(text);
            content.addView(button);
            body.addView(top);
            body.addView(head_tab);
            body.addView(content);
            // Back reports 2 before dismissing. The button is disabled while the callback and the
            // dismissal run and is re-enabled afterwards, so it works again if the same dialog is
            // shown again.
            back_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    back_button.setEnabled(false);
                    resultListener.onChoice(2);
                    ConfirmPayDialog.this.dismiss();
                    back_button.setEnabled(true);
                }
            });
            // Confirm reports 1. The listener runs before dismiss, so it executes while the dialog
            // is still showing.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    button.setEnabled(false);
                    resultListener.onChoice(1);
                    ConfirmPayDialog.this.dismiss();
                    button.setEnabled(true);
                }
            });
        } else {
            // 横屏或平板模式

            // 标题logo部分
            LinearLayout top = new LinearLayout(context);
            // Landscape sizes use hundredths of the height; on a 1080 px tall screen the logo
            // strip is 162 px.
            top.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, height * 15 / 100));
            top.setBackgroundDrawable(ViewUtils.loadDrawable(context, "logo.9.png"));
            top.setOrientation(LinearLayout.HORIZONTAL);
            top.setGravity(Gravity.CENTER);
            ImageView unicom = new ImageView(context);
            // With height 1080, height*12/100 gives 129, and 129*253/112 truncates to 291, so the
            // first logo is 291 by 129 px with an r margin of 27.
            params = new LinearLayout.LayoutParams(height * 12 / 100 * 253 / 112, height * 12 / 100);
            params.rightMargin = r;
            unicom.setLayoutParams(params);
            unicom.setAdjustViewBounds(true);
            unicom.setBackgroundDrawable(ViewUtils.loadDrawable(context, "chinaunicom.png"));
            ImageView storelogo = new ImageView(context);
            storelogo.setLayoutParams(new ViewGroup.LayoutParams(height * 12 / 100 * 253 / 112, height * 12 / 100 * 76 / 112));
            storelogo.setAdjustViewBounds(true);
            storelogo.setBackgroundDrawable(ViewUtils.loadDrawable(context, "wostore_logo.png"));
            top.addView(unicom);
            top.addView(storelogo);
            ViewUtils.setRoundedCorners(top, 10.0f);

            // 标题栏
            RelativeLayout head_tab = new RelativeLayout(context);
            // The title bar is 13/100 of the height here, against 10/150 in portrait, and the back
            // button box is 16/100 by 8/100, 172 by 86 px at height 1080.
            head_tab.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, height * 13 / 100));
            head_tab.setBackgroundDrawable(ViewUtils.loadDrawable(context, "tab_backguard.9.png"));
            Button back_button;
            relation_params = new RelativeLayout.LayoutParams(height * 16 / 100, height * 8 / 100);
            relation_params.leftMargin = r;
            relation_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            relation_params.addRule(RelativeLayout.CENTER_VERTICAL);
            back_button = new Button(context);
            back_button.setLayoutParams(relation_params);
            back_button.setBackgroundDrawable(SelectorFactory.createSelector(ViewUtils.loadDrawable(context, "back_gray.png"),
                    ViewUtils.loadDrawable(context, "back_gray_click.png")));
            relation_params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            relation_params.addRule(RelativeLayout.CENTER_IN_PARENT);
            TextView bar_title = new TextView(context);
            bar_title.setTextAppearance(context, android.R.style.TextAppearance_Medium);
            bar_title.setLayoutParams(relation_params);
            bar_title.setText("确认提示");
            bar_title.setTextColor(Color.parseColor("#000000"));
            head_tab.addView(back_button);
            head_tab.addView(bar_title);

            // 支付内容确认部分
            LinearLayout content = new LinearLayout(context);
            content.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            content.setOrientation(LinearLayout.VERTICAL);
            body.setBackgroundDrawable(ViewUtils.roundedDrawable(10.0f, Color.parseColor("#ededed")));

            // 说明部分
            TextView text;
            LinearLayout.LayoutParams lparams1, lparams;
            lparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Applies a uniform r3 margin on all sides, 81 px at height 1080.
            lparams.setMargins(r3, r3, r3, r3);
            text = new TextView(context);
            text.setLayoutParams(lparams);
            text.setTextAppearance(context, android.R.style.TextAppearance_Medium);
            text.setTextColor(Color.parseColor("#686868"));
            String s = "亲爱的用户欢迎使用手机话费支付功能,点击【确认】后将从您的话费中扣除" + payInfo.getCreateTime() + "元.(不包含短信费用)";
            SpannableString m = new SpannableString(s);
            // These offsets are the same as in the portrait message, so both copies must change
            // together if the wording changes.
            m.setSpan(new ForegroundColorSpan(Color.parseColor("#3eb846")), "亲爱的用户欢迎使用手机话费支付功能,点击".length(),
                    "亲爱的用户欢迎使用手机话费支付功能,点击".length() + "【确认】".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            m.setSpan(new ForegroundColorSpan(Color.RED),
                    "亲爱的用户欢迎使用手机话费支付功能,点击".length() + "【确认】".length() + "后将从您的话费中扣除".length(), "亲爱的用户欢迎使用手机话费支付功能,点击".length()
                            + "【确认】".length() + "后将从您的话费中扣除".length() + payInfo.getCreateTime().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setText(m);

            // 按键部分
            Button button;
            // The landscape confirm button is 70/100 of the width and 15/100 of the height, 1344
            // by 162 px on a 1920x1080 screen.
            lparams1 = new LinearLayout.LayoutParams(width * 70 / 100, height * 15 / 100);
            lparams1.leftMargin = r;
            lparams1.rightMargin = r;
            // When either dimension equals 1794, the bottom margin becomes r4 instead of r2,
            // doubling it: at height 1080 that is 108 px instead of 54.
            if (width == 1794 || height == 1794) {
                lparams1.bottomMargin = r4;
            } else {
                lparams1.bottomMargin = r2;
            }
            button = new Button(context);
            button.setLayoutParams(lparams1);
            button.setText("确认支付");
            button.setTextColor(Color.WHITE);
            button.setBackgroundDrawable(SelectorFactory.createSelector(ViewUtils.loadDrawable(context, "ensure.9.png"), ViewUtils.loadDrawable(context, "ensure_click.9.png")));

            content.addView(text);
            content.addView(button);
            body.addView(top);
            body.addView(head_tab);
            body.addView(content);
            back_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    back_button.setEnabled(false);
                    resultListener.onChoice(2);
                    ConfirmPayDialog.this.dismiss();
                    back_button.setEnabled(true);
                }
            });
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    button.setEnabled(false);
                    resultListener.onChoice(1);
                    ConfirmPayDialog.this.dismiss();
                    button.setEnabled(true);
                }
            });
        }
        // Body is wrapped in the full-screen ScrollView so the stacked views can scroll when their
        // fixed pixel heights exceed the screen.
        root.addView(body);
        this.setContentView(root);
        // Outside touches do not cancel the dialog, and the back key is consumed in onKeyDown, so
        // in normal use the two buttons close it.
        this.setCanceledOnTouchOutside(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the initial back key down is consumed, returning true so Dialog's default back
        // handling does not see it. Repeated back events and every other key go to the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
