/*
 * Builds the entry tile in code: a column of icon, name and status line fills the FrameLayout, and
 * an 8 dp red oval sits over it in the top-right corner, hidden until asked for. setContent fills
 * the three views in one call, and setTipVisible only toggles the dot.
 */
package com.cydero.m95xiu.View;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 我的页面底部入口 (荣誉, 座驾, 道具, 特权): icon, name and a grey status line under it, with a red dot
 * at the top right shown by setTipVisible.
 */
public class MineBottomItemView extends FrameLayout {

	private ImageView iconView;
	private TextView nameText;
	private TextView subText;
	private View tipView;

	public MineBottomItemView(Context context) {
		super(context);
		initView(context);
	}

	public MineBottomItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		// Density converts dp to pixels; for example, at a density of 2.0 the 8 dp padding and the
		// 8 dp dot both become 16 px.
		float density = context.getResources().getDisplayMetrics().density;
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setGravity(Gravity.CENTER_HORIZONTAL);
		int padding = (int) (8 * density);
		content.setPadding(padding, padding, padding, padding);
		iconView = new ImageView(context);
		content.addView(iconView);
		nameText = new TextView(context);
		nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		nameText.setTextColor(Color.BLACK);
		content.addView(nameText);
		subText = new TextView(context);
		subText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		subText.setTextColor(Color.GRAY);
		content.addView(subText);
		// The column is added first, so the dot, which is added after it, draws on top of it in
		// the FrameLayout.
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		tipView = new View(context);
		GradientDrawable dot = new GradientDrawable();
		dot.setShape(GradientDrawable.OVAL);
		dot.setColor(Color.RED);
		tipView.setBackgroundDrawable(dot);
		int dotSize = (int) (8 * density);
		addView(tipView, new LayoutParams(dotSize, dotSize, Gravity.TOP | Gravity.RIGHT));
		// The dot starts hidden, and because it is a separate FrameLayout child, showing it never
		// shifts the column.
		tipView.setVisibility(View.GONE);
	}

	/**
	 * All three views are set together; there is no call that updates just one of them.
	 */
	public void setContent(String name, String subtitle, int iconRes) {
		nameText.setText(name);
		subText.setText(subtitle);
		iconView.setImageResource(iconRes);
	}

	public void setTipVisible(boolean visible) {
		tipView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}
