/*
 * A bottom-sheet dialog for buying a guard subscription in a live room, by months. onCreateDialog
 * reads the remaining privilege days from the "time" argument, then initViews wires the views,
 * formats the four duration labels and selects one month. selectDuration records selectedMonths
 * from the tapped label's tag and updatePrice redraws the amount and buy button. Buy checks the
 * user's coins against selectedMonths × 52000 and either asks LiveRoomActivity to show recharge or
 * sends buyGuard over its socket client.
 */
package com.cydero.m95xiu.View;

import android.app.ActionBar;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cj.xinhai.show.pay.activity.WebLoadActivity;
import com.cj.xinhai.show.pay.helper.ImageLoader;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.LiveRoomActivity;
import com.cydero.m95xiu.bean.AnchorBean;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.AppPreferences;

public class WatchPayDialogFragment extends DialogFragment implements View.OnClickListener {

    private Dialog dialog;
    private ImageView closeButton;
    private ImageView myHeadImage;
    private ImageView taHeadImage;
    private TextView myNicknameText;
    private TextView taNicknameText;
    private TextView time1Text;
    private TextView time3Text;
    private TextView time6Text;
    private TextView time12Text;
    private TextView payAmountText;
    private TextView buyButton;
    private TextView introduceText;
    private TextView introduceDayText;
    private TextView introduceExpText;

    /**
     * Months chosen, read from the tag of the selected duration label (1, 3, 6 or 12).
     */
    private int selectedMonths;

    /**
     * Remaining privilege days from the "time" argument; 0 when no arguments are given, which
     * hides the remaining-days text.
     */
    private int remainingDays = 0;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new Dialog(getActivity(), R.style.HeadlineGiftDialogTheme);
        dialog.setContentView(R.layout.live_watch_pay);
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation_fade;
        // Pinned to the bottom at full width with a fade animation.
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,ActionBar.LayoutParams.WRAP_CONTENT);
        if (getArguments() != null) {
            remainingDays = getArguments().getInt("time");
        }

        // initViews runs after remainingDays is read from the arguments, so the remaining-days
        // text reflects the passed value on creation.
        initViews();

        return dialog;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                dialog.dismiss();
                break;
            case R.id.tv_introduce:
                Bundle bundle = new Bundle();
                bundle.putString("web_url", "http://www.liveshow.example/activity/knightphone");
                bundle.putString("web_title", "特权介绍");
                AndroidUtils.startActivityWithExtras(getActivity(), WebLoadActivity.class, bundle);
                break;
            case R.id.tv_time_1:
            case R.id.tv_time_3:
            case R.id.tv_time_6:
            case R.id.tv_time_12:
                selectDuration(view);
                break;
            case R.id.tv_buy:
                // Any chosen duration closes the dialog after the purchase or recharge step; the
                // coin check repeats the one updatePrice uses for the button label.
                if (selectedMonths >= 1) {

                    if (getActivity() != null && getActivity() instanceof LiveRoomActivity) {
                        if (selectedMonths * 52000 > AppPreferences.getInstance().getUser().getuCoin()) {
                            ((LiveRoomActivity) getActivity()).showRecharge();
                        } else if (((LiveRoomActivity) getActivity()).getSocketClient() != null) {
                            ((LiveRoomActivity) getActivity()).getSocketClient().buyGuard(selectedMonths);
                        }
                    }

                    dialog.dismiss();
                }
                break;
            default:
                break;
        }
    }

    private void initViews() {
        closeButton = (ImageView) dialog.findViewById(R.id.iv_close);
        myHeadImage = (ImageView) dialog.findViewById(R.id.iv_head_my);
        taHeadImage = (ImageView) dialog.findViewById(R.id.iv_head_ta);
        myNicknameText = (TextView) dialog.findViewById(R.id.tv_nickname_my);
        taNicknameText = (TextView) dialog.findViewById(R.id.tv_nickname_ta);
        time1Text = (TextView) dialog.findViewById(R.id.tv_time_1);
        time3Text = (TextView) dialog.findViewById(R.id.tv_time_3);
        time6Text = (TextView) dialog.findViewById(R.id.tv_time_6);
        time12Text = (TextView) dialog.findViewById(R.id.tv_time_12);
        introduceText = (TextView) dialog.findViewById(R.id.tv_introduce);
        SpannableString content = new SpannableString("特权介绍");
        content.setSpan(new UnderlineSpan(), 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        introduceText.setText(content);
        introduceDayText = (TextView) dialog.findViewById(R.id.tv_introduce_day);
        introduceExpText = (TextView) dialog.findViewById(R.id.tv_introduce_exp);
        if (remainingDays > 0) {
            // 特权剩余天数大于0时
            String introduceDay = String.valueOf(remainingDays);
            SpannableString spDay = new SpannableString(introduceDay);
            spDay.setSpan(new ForegroundColorSpan(0xffff5226), 0, spDay.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spDay.setSpan(new AbsoluteSizeSpan(AndroidUtils.dpToPx(12.0F)), 0, spDay.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            introduceDayText.setText(spDay);
            introduceDayText.append("天");
            introduceDayText.setVisibility(View.VISIBLE);
            introduceExpText.setVisibility(View.VISIBLE);
        } else {
            introduceDayText.setVisibility(View.GONE);
            introduceExpText.setVisibility(View.GONE);
        }
        // Tags hold the month count that formatDurationLabel and selectDuration read, so they must
        // be set before either runs.
        time1Text.setTag(1);
        time3Text.setTag(3);
        time6Text.setTag(6);
        time12Text.setTag(12);
        formatDurationLabel(time1Text);
        formatDurationLabel(time3Text);
        formatDurationLabel(time6Text);
        formatDurationLabel(time12Text);
        payAmountText = (TextView) dialog.findViewById(R.id.tv_pay);
        buyButton = (TextView) dialog.findViewById(R.id.tv_buy);

        // Taps on the avatars, nicknames and amount text reach onClick's default branch and do
        // nothing.
        myHeadImage.setOnClickListener(this);
        taHeadImage.setOnClickListener(this);
        introduceText.setOnClickListener(this);
        myNicknameText.setOnClickListener(this);
        taNicknameText.setOnClickListener(this);
        time12Text.setOnClickListener(this);
        time1Text.setOnClickListener(this);
        time3Text.setOnClickListener(this);
        time6Text.setOnClickListener(this);
        payAmountText.setOnClickListener(this);
        buyButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        ImageLoader.loadCircleImage(this, AppPreferences.getInstance().getUser().getuAvatarUrl()
                , myHeadImage, R.drawable.img_user_icon);
        myNicknameText.setText(AppPreferences.getInstance().getUser().getuNickName());

        // The anchor's name and avatar are shown only when hosted by LiveRoomActivity.
        if (getActivity() instanceof LiveRoomActivity) {
            AnchorBean anchorInfo = ((LiveRoomActivity) getActivity()).getAnchor3();
            taNicknameText.setText(anchorInfo.anr_nick_name);
            ImageLoader.loadCircleImage(this, anchorInfo.anr_imageUrl, taHeadImage, R.drawable.img_user_icon);
        }

        // Runs last because updatePrice writes to payAmountText and buyButton, which are looked up
        // above; one month is the default choice.
        selectDuration(time1Text);
    }

    private void selectDuration(View view) {
        // Clears all four labels before selecting the tapped one, so exactly one is selected.
        selectedMonths = (int) view.getTag();
        time1Text.setSelected(false);
        time3Text.setSelected(false);
        time6Text.setSelected(false);
        time12Text.setSelected(false);
        view.setSelected(true);
        updatePrice();
    }

    private void formatDurationLabel(TextView labelView) {
        int textSize = AndroidUtils.dpToPx(14.0F);
        // The 12-month label gets a larger day count, 16 dp instead of 14 dp.
        if (labelView.getTag().equals(12)) {
            textSize = AndroidUtils.dpToPx(16.0F);
        }

        String giftStr = "";

        // Days shown are 30 per month plus a bonus: 3 → 90 + 10, 6 → 180 + 30, 12 → 360 + 90, 1
        // month → 30 with no bonus.
        int total = 30 * (int) labelView.getTag();
        int giftDays = 0;
        switch ((int) labelView.getTag()) {
            case 3:
                giftDays = 10;
                break;
            case 6:
                giftDays = 30;
                break;
            case 12:
                giftDays = 90;
                break;
            default:
                break;
        }

        SpannableStringBuilder ssb = new SpannableStringBuilder(total + "");
        ssb.setSpan(new AbsoluteSizeSpan(textSize), 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append("天");

        // The bonus text sits on its own line for 3 and 6 months but stays inline for 12; a
        // 6-month label reads "180天" then "（送30天）" below.
        if (!labelView.getTag().equals(1)) {
            if (labelView.getTag().equals(12)) {
                giftStr = "（送" + giftDays + "天）";
            } else {
                giftStr = "\n（送" + giftDays + "天）";
            }

            SpannableString spString = new SpannableString(giftStr);
            spString.setSpan(new ForegroundColorSpan(getResources().getColor(R.drawable.mine_watch_day)), 0, spString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append(spString);
        }

        labelView.setText(ssb, TextView.BufferType.SPANNABLE);
    }

    private void updatePrice() {
        int coins = selectedMonths * 52000;
        // 52000 coins per month; the 12-month case shows 624000, which equals 12 × 52000.
        int payCoins = selectedMonths == 12 ? 624000 : coins;

        // setText resets the label before the appends, so selecting again does not stack old
        // amounts.
        payAmountText.setText("应付：", TextView.BufferType.SPANNABLE);
        SpannableStringBuilder ssb = new SpannableStringBuilder(payCoins + "");
        ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.get_check_repeat)), 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new AbsoluteSizeSpan(AndroidUtils.dpToPx(16.0F)), 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append(" 秀币");

        payAmountText.append(ssb);

        SpannableString spantable = new SpannableString("（主播可得分成）");
        spantable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.watch_pay_12)), 0, spantable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        payAmountText.append(spantable);

        // Button label and background depend on whether the balance covers the price.
        if (selectedMonths * 52000 > AppPreferences.getInstance().getUser().getuCoin()) {
            buyButton.setText("余额不足，请充值");
            buyButton.setBackgroundResource(R.drawable.watch_buy_selector2);
        } else {
            buyButton.setText("开  通");
            buyButton.setBackgroundResource(R.drawable.watch_buy_selector);
        }

        // Any knight type above 0 replaces the label with renew and the normal background,
        // whatever the balance.
        if(AppPreferences.getInstance().getUser().getKnightType() > 0){
            buyButton.setText("续  费");
            buyButton.setBackgroundResource(R.drawable.watch_buy_selector);
        }

    }

}
