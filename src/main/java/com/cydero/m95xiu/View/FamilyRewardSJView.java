/*
 * Three stacked texts built in code with 8 dp padding. setData fills them and works out from the
 * range string whether the family's level lies inside it.
 */
package com.cydero.m95xiu.View;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 升级奖励: one family-level tier, its level range (e.g. "40-59") in the tier colour, the reward
 * text and an optional second line. The tier the family's level falls in is marked "(当前)".
 */
public class FamilyRewardSJView extends LinearLayout {

	private TextView rangeText;
	private TextView upText;
	private TextView downText;

	public FamilyRewardSJView(Context context) {
		super(context);
		initView(context);
	}

	public FamilyRewardSJView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		setOrientation(VERTICAL);
		int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
		setPadding(padding, padding, padding, padding);
		rangeText = new TextView(context);
		rangeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		addView(rangeText);
		upText = new TextView(context);
		addView(upText);
		downText = new TextView(context);
		addView(downText);
	}

	/**
	 * range is "min-max" of family levels; tier is the tier number (1 to 4), shown before it.
	 */
	public void setData(int color, String range, String up, String down, int familyLevel, int tier) {
		boolean current = false;
		// The first and last pieces are the bounds, so "40-59" gives 40 and 59, and a single "60"
		// is both bounds.
		String[] bounds = range.split("-");
		try {
			// Inclusive at both ends: level 59 with "40-59" is current, while 60 is not.
			current = familyLevel >= Integer.parseInt(bounds[0].trim())
					&& familyLevel <= Integer.parseInt(bounds[bounds.length - 1].trim());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		rangeText.setTextColor(color);
		rangeText.setText(tier + ". Lv" + range + (current ? " (当前)" : ""));
		upText.setText(up);
		// A null second line is hidden, so a reused view does not keep an older one.
		if (down == null) {
			downText.setVisibility(View.GONE);
		} else {
			downText.setVisibility(View.VISIBLE);
			downText.setText(down);
		}
	}
}
