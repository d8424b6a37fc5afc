/*
 * Horizontal header built in code: a white GradientDrawable background with 6 dp corners, two
 * stacked texts taking the spare width, and a button text on the right. setRewardInfo picks the
 * title and the share text. setCorners reshapes the background and shows or hides the button.
 * initView ends with setCorners(1), so a fresh view is fully rounded with the button shown.
 */
package com.cydero.m95xiu.View;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 帮会奖励标题: the header of one reward (1 尊贵VIP, 2 钻石VIP, 3 财富值) with its share text and a
 * "全部成员" button on the right. setCorners picks the state: 1 (host) and 5 (member), when no one
 * got it yet, round every corner; 2 (host, shares left), 3 (host, none left) and 4 (member) round
 * only the top, since the winners are listed below. Only a member's state 5 hides the button: the
 * host hands the first share out through it.
 */
public class FamilyRewardTitleView extends LinearLayout {

	private TextView tv_reward_top;
	private TextView tv_reward_info;
	private TextView tv_right;
	/**
	 * Kept so setCorners can change its radii later without making a new drawable.
	 */
	private GradientDrawable background;
	private float radius;

	public FamilyRewardTitleView(Context context) {
		super(context);
		initView(context);
	}

	public FamilyRewardTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		int padding = (int) (10 * density);
		radius = 6 * density;
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setPadding(padding, padding, padding, padding);
		background = new GradientDrawable();
		background.setColor(Color.WHITE);
		setBackgroundDrawable(background);

		LinearLayout textLayout = new LinearLayout(context);
		textLayout.setOrientation(VERTICAL);
		tv_reward_top = new TextView(context);
		tv_reward_top.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		tv_reward_top.setTextColor(Color.BLACK);
		textLayout.addView(tv_reward_top);
		tv_reward_info = new TextView(context);
		tv_reward_info.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		textLayout.addView(tv_reward_info);
		addView(textLayout, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

		tv_right = new TextView(context);
		tv_right.setText("全部成员");
		tv_right.setVisibility(View.GONE);
		addView(tv_right);
		setCorners(1);
	}

	/**
	 * opened: somebody already got this reward.
	 */
	public void setRewardInfo(int type, CharSequence info, boolean opened) {
		switch (type) {
		case 1:
			tv_reward_top.setText("尊贵VIP 7天");
			break;
		case 2:
			tv_reward_top.setText("钻石VIP 7天");
			break;
		// Any type other than 1 and 2 reads as the wealth reward.
		default:
			tv_reward_top.setText("财富值 10000");
			break;
		}
		// When not opened the marker is appended, and the concatenation turns a styled
		// CharSequence into plain text. So styling survives only when opened is true.
		tv_reward_info.setText(opened ? info : info + "    未开启");
	}

	public void setCorners(int state) {
		if (state == 1 || state == 5) {
			background.setCornerRadius(radius);
		} else {
			// Radii come in pairs clockwise from the top-left: top-left and top-right get the
			// radius, bottom-right and bottom-left get 0, so the list below joins it flush.
			background.setCornerRadii(new float[] { radius, radius, radius, radius, 0, 0, 0, 0 });
		}
		// Every state except 5, including unknown ones, shows the button.
		tv_right.setVisibility(state == 5 ? View.GONE : View.VISIBLE);
	}

	public TextView getTv_right() {
		return tv_right;
	}

	public TextView getTv_reward_top() {
		return tv_reward_top;
	}
}
