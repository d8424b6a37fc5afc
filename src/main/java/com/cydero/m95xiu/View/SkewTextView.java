/*
 * Draws the normal TextView content through a canvas skewed sideways and shifted so that the slant
 * stays centred in the view.
 */
package com.cydero.m95xiu.View;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView drawn slanted to the right (the smash-egg counts).
 */
public class SkewTextView extends TextView {

	private static final float SKEW_X = -0.25f;

	public SkewTextView(Context context) {
		super(context);
	}

	public SkewTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SkewTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		// The skew moves each row at depth y to the left by 0.25·y; shifting right by an eighth of
		// the height keeps the middle row in place, so a view 40 px high shifts 5 px.
		canvas.translate(-SKEW_X * getHeight() / 2, 0);
		canvas.skew(SKEW_X, 0);
		super.onDraw(canvas);
		canvas.restore();
	}
}
