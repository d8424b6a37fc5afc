/*
 * A bold, single-line TextView in an orange-red tone; setNumber adds the "靓 " prefix, so callers
 * pass only the number.
 */
package com.cydero.m95xiu.View;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 靓号: shows the user's good number ("靓 888888") in place of the plain ID.
 */
public class ShowGoodNumberView extends TextView {

	public ShowGoodNumberView(Context context) {
		super(context);
		init();
	}

	public ShowGoodNumberView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setTextColor(Color.parseColor("#FF5722"));
		setTypeface(Typeface.DEFAULT_BOLD);
		setSingleLine(true);
	}

	/**
	 * Replaces any earlier text and adds the prefix each time, so "123" shows as "靓 123".
	 */
	public void setNumber(String number) {
		setText("靓 " + number);
	}
}
