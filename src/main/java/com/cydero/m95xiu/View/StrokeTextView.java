/*
 * TextView drawn with an outline: a second, private TextView built from the same attributes draws
 * the text with a stroke paint, and this view draws that copy first and its own fill on top. Text
 * size, gravity, background and layout params set here are forwarded to the copy, and at each
 * measure pass the copy's text is synced from this view.
 */
package com.cydero.m95xiu.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydero.android.gamemarket.mmshow.R;

/**
 * 带描边效果的TextView，描边由背后绘制的另一个TextView实现
 */
public class StrokeTextView extends TextView {

	/**
	 * Never added to a parent; it is measured, laid out and drawn only from this view's callbacks.
	 */
	private TextView strokeView = null;
	/**
	 * Replaced in the constructor by a color resource; 0 only holds before that.
	 */
	private int strokeColor = 0;
	private float strokeWidth = 4.0f;

	public StrokeTextView(Context context) {
		this(context, null);
	}

	public StrokeTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public StrokeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		strokeColor = getResources().getColor(R.color.gift_user_name_bg_color);
		// Same attrs and style, so it starts with the same text, size and font as this view.
		strokeView = new TextView(context, attrs, defStyle);
		applyStroke();
	}

	/**
	 * STROKE style makes the copy draw only glyph outlines, strokeWidth pixels wide, in
	 * strokeColor.
	 */
	public void applyStroke() {
		TextPaint tp = strokeView.getPaint();
		tp.setStrokeWidth(strokeWidth);
		tp.setStyle(Paint.Style.STROKE);

		strokeView.setTextColor(strokeColor);
		strokeView.setGravity(this.getGravity());
	}

	public void setStroke(int color, float width) {
		strokeColor = color;
		strokeWidth = width;
		applyStroke();
		invalidate();
	}

	@Override
	public void setTextSize(float size) {
		super.setTextSize(size);
		strokeView.setTextSize(size);
	}

	@Override
	public void setGravity(int gravity) {
		// Checked because the TextView constructor can call setGravity before strokeView is
		// assigned.
		if (strokeView != null) {
			strokeView.setGravity(gravity);
		}
		super.setGravity(gravity);
	}

	@Override
	public void setBackgroundResource(int resid) {
		super.setBackgroundResource(resid);
		strokeView.setBackgroundResource(resid);
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);
		strokeView.setLayoutParams(params);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		CharSequence text = strokeView.getText();
		// A text change is copied to the stroke view and a redraw is scheduled.
		if (text == null || !text.equals(this.getText())) {
			strokeView.setText(this.getText());
			postInvalidate();
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		strokeView.measure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Gives the copy the same bounds so both texts line up.
		strokeView.layout(left, top, right, bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Stroke first, so the normal fill covers the inner half of the outline.
		strokeView.draw(canvas);
		super.onDraw(canvas);
	}
}
