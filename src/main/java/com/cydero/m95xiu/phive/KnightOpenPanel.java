package com.cydero.m95xiu.phive;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.PhiveBaseActivity;
import com.cydero.m95xiu.live.level.LevelConfig;
import com.cydero.m95xiu.phive.anchor.DanmuSettings;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.AppPreferences;
import com.cydero.m95xiu.util.LiveUtil;

/**
 * 骑士开通浮层
 */
public class KnightOpenPanel extends PhiveOverlayPanel implements View.OnClickListener
{

    private View root;
    private ImageView closeButton;
    private Button openButton;
    private TextView option12Text;
    private TextView option1Text;
    private TextView option3Text;
    private TextView option6Text;
    private TextView payText;
    private RelativeLayout parentLayout;
    private int selectedMonths;
    private int selectedIndex = 0;

    private boolean shown = false;

    public KnightOpenPanel(PhiveBaseActivity activity) {
        super(activity, null);
        this.layerType = 1;
    }

    public boolean isShown2() {
        return this.shown;
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }

    @Override
    public void onVisibilityChanged2(LevelConfig.ViewVisibilityState visibilityState,
        DanmuSettings.PhiveEventType type, long timeout) {

        if ((visibilityState == LevelConfig.ViewVisibilityState.AE_VISIABLE
            && isShown()) || (visibilityState == LevelConfig.ViewVisibilityState.AE_IN_VISIABLE
            && !isShown())) {
            return;
        }

        super.onVisibilityChanged2(visibilityState, type, timeout);

        switch (visibilityState) {
            case AE_VISIABLE:
                this.getRoot().setVisibility(View.INVISIBLE);
                LiveUtil.startCollapseAnimation(this.getRoot(),
                    new LevelConfig.AnimationClearListener(this.getRoot()) {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            super.onAnimationEnd(animation);
                            KnightOpenPanel.this.getRoot().setVisibility(View.VISIBLE);
                            KnightOpenPanel.this.setShown(true);
                        }
                    });
                break;
            case AE_IN_VISIABLE:
                LiveUtil.startExpandAnimation(this.getRoot(),
                    new LevelConfig.AnimationClearListener(getRoot()) {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            super.onAnimationEnd(animation);
                            KnightOpenPanel.this.getRoot().setVisibility(View.GONE);
                            KnightOpenPanel.this.setShown(false);
                        }
                    });
                break;
        }
    }

    private View getRoot() {
        if (this.root == null) {
            inflateLayout();
        }

        return this.root;
    }

    private void inflateLayout() {
        if (this.root == null) {
            View view = activity.findViewById(R.id.vs_knight);
            if (view != null) {
                ViewStub stub = (ViewStub) view;
                stub.setLayoutResource(R.layout.phive_open_knight_layout);
                this.root = stub.inflate();
                this.parentLayout = (RelativeLayout) root.findViewById(R.id.rl_parent);

                // selectOption needs the option views and their month tags, which bindViews sets
                // (and it ends by selecting the 1-month option); called before it, it threw.
                bindViews();
            }
        }
    }

    private void bindViews() {
        this.option12Text = (TextView) activity.findViewById(R.id.tv_time_12);
        this.option1Text = (TextView) activity.findViewById(R.id.tv_time_1);
        this.option3Text = (TextView) activity.findViewById(R.id.tv_time_3);
        this.option6Text = (TextView) activity.findViewById(R.id.tv_time_6);
        this.payText = (TextView) activity.findViewById(R.id.tv_pay);
        this.openButton = (Button) activity.findViewById(R.id.bt_open);
        this.closeButton = (ImageView) activity.findViewById(R.id.iv_close);

        this.option12Text.setOnClickListener(this);
        this.option1Text.setOnClickListener(this);
        this.option3Text.setOnClickListener(this);
        this.option6Text.setOnClickListener(this);
        this.payText.setOnClickListener(this);
        this.openButton.setOnClickListener(this);
        this.closeButton.setOnClickListener(this);

        this.option1Text.setTag(1);
        this.option3Text.setTag(3);
        this.option6Text.setTag(6);
        this.option12Text.setTag(12);

        renderOption(this.option1Text);
        renderOption(this.option3Text);
        renderOption(this.option6Text);
        renderOption(this.option12Text);

        selectOption(this.option1Text);
    }

    private void selectOption(View view) {

        this.selectedMonths = (Integer) view.getTag();

        ((TextView) this.option1Text).setSelected(false);
        ((TextView) this.option3Text).setSelected(false);
        ((TextView) this.option6Text).setSelected(false);
        ((TextView) this.option12Text).setSelected(false);

        ((TextView) view).setSelected(true);

        updatePrice();
    }

    @SuppressWarnings("deprecation")
    private void updatePrice() {
        int price = 52000 * this.selectedMonths;

        if (this.selectedMonths == 12) {
            price = 624000;
        }
        this.payText.setText("应付：", TextView.BufferType.SPANNABLE);
        SpannableStringBuilder builder = new SpannableStringBuilder(""
            + price);
        builder.setSpan(new ForegroundColorSpan(activity.getResources().getColor(
            R.color.get_check_repeat)), 0, builder.length(),
            android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new AbsoluteSizeSpan(AndroidUtils.dpToPx(16)), 0,
            builder.length(), android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(" 秀币");
        this.payText.append(builder);

        SpannableString spannable = new SpannableString("（主播可得分成）");
        spannable.setSpan(new ForegroundColorSpan(activity.getResources().getColor(
            R.color.watch_pay_12)), 0, spannable.length(),
            android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.payText.append(spannable);

        if (this.selectedMonths * 52000 > AppPreferences.getInstance().getUser()
            .getuCoin()) {
            this.openButton.setText("余额不足，请充值");
            this.openButton.setBackgroundResource(R.drawable.bg_open_selector);
        } else {
            this.openButton.setText("开  通");
            this.openButton.setBackgroundResource(R.drawable.bg_open_selector);
        }
        if (AppPreferences.getInstance().getUser().getKnightType() > 0) {
            this.openButton.setText("续  费");
            this.openButton.setBackgroundResource(R.drawable.bg_open_selector);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_time_12:
            case R.id.tv_time_1:
            case R.id.tv_time_3:
            case R.id.tv_time_6:
                selectOption(v);
                break;
            case R.id.bt_open:
                if (this.selectedMonths >= 1) {
                    if (activity != null) {
                        if (this.selectedMonths * 52000 > AppPreferences.getInstance()
                            .getUser().getuCoin()) {
                            activity.showChargeDialog();
                        } else {
                            if (activity.getPlayer() != null) {
                                activity.getPlayer().buyGuard(this.selectedMonths);
                            }
                        }
                    }

                    activity.onLiveEvent(DanmuSettings.PhiveEventType.LAE_OPEN_KNIGHT);
                }
                break;

            case R.id.iv_close:
                activity.onLiveEvent(DanmuSettings.PhiveEventType.LAE_OPEN_KNIGHT);
                break;
        }
    }

    @SuppressWarnings("deprecation")
    private void renderOption(TextView view) {

        int monthSize = AndroidUtils.dpToPx(14);
        if (view.getTag().equals(12))
            monthSize = AndroidUtils.dpToPx(16);

        int count = (Integer) view.getTag(), dayCount = 0;

        switch ((Integer) view.getTag()) {
            case 3:
                dayCount = 10;
                break;
            case 6:
                dayCount = 30;
                break;
            case 12:
                dayCount = 90;
                break;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(count
            + "");
        builder.setSpan(new AbsoluteSizeSpan(monthSize), 0, builder.length(),
            android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append("个月");

        if (!view.getTag().equals(1)) {
            String hint = "";
            if (!view.getTag().equals(12)) {
                hint = "\n（" + dayCount + "天）";
            } else {
                hint = "（" + dayCount + "天）";
            }
            SpannableString spannable = new SpannableString(hint);
            spannable.setSpan(new ForegroundColorSpan(activity.getResources().getColor(
                R.drawable.mine_watch_day)), 0, spannable.length(),
                android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(spannable);
        }
        view.setText(builder, TextView.BufferType.SPANNABLE);
    }

    @Override
    public void unbindListeners() {
    }
}
