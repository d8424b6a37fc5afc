/*
 * Draws text with an outline by keeping a second, unattached TextView whose paint strokes the
 * glyphs, and drawing it beneath this view's own fill in onDraw. Typeface, text size, layout
 * params, measurement and layout are passed on to the stroke view, and text is copied over during
 * onMeasure. Stroke width and color come from styled attributes, the four-argument constructor or
 * the setters.
 */
package com.cydero.m95xiu.phive.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydero.android.gamemarket.mmshow.R;

public class PhiveComboTextView extends TextView {

	/**
	 * Never added to a parent; it is measured, laid out and drawn only by hand from this class.
	 */
	private TextView strokeView = null;

	private String fontName = null;
	private int strokeWidth = 2;
	private int strokeColor = 0xFFFFFF;

	public PhiveComboTextView(final Context context) {
		super(context);

		this.strokeView = new TextView(context);

		applyStyle();
	}

	public PhiveComboTextView(final Context context, final AttributeSet attrs) {
		super(context, attrs);

		this.strokeView = new TextView(context, attrs);

		TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.PhiveComboTextView);
		// Indices 0 to 2 of the styleable are font name, stroke width in pixels and stroke color;
		// absent values keep the field defaults.
		fontName = arr.getString(0);
		strokeWidth = arr.getDimensionPixelOffset(1, strokeWidth);
		strokeColor = arr.getColor(2, strokeColor);

		arr.recycle();

		applyStyle();
	}

	public PhiveComboTextView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);

		this.strokeView = new TextView(context, attrs, defStyle);

		TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.PhiveComboTextView);
		fontName = arr.getString(0);
		strokeWidth = arr.getDimensionPixelOffset(1, strokeWidth);
		strokeColor = arr.getColor(2, strokeColor);

		arr.recycle();

		applyStyle();
	}

	public PhiveComboTextView(Context context, String fontName, int strokeWidth, int strokeColor) {
		super(context);
		this.strokeView = new TextView(context);
		this.fontName = fontName;
		this.strokeWidth = strokeWidth;
		this.strokeColor = strokeColor;
		applyStyle();
	}

	public void applyStyle() {
		Typeface typeface = null;

		if (!TextUtils.isEmpty(fontName)) {
			try {
				// Loads assets/fonts/<fontName>; on failure the error is printed and the default
				// typeface stays.
				typeface = Typeface.createFromAsset(getResources().getAssets(), "fonts/" + fontName);
				this.strokeView.setTypeface(typeface);
				this.setTypeface(typeface);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		TextPaint tp1 = this.strokeView.getPaint();
		tp1.setAntiAlias(true);
		tp1.setDither(true);
		tp1.setStrokeWidth(strokeWidth);
		// Stroke style makes the copy draw glyph outlines instead of filled text.
		tp1.setStyle(Paint.Style.STROKE);

		this.strokeView.setTextColor(strokeColor);
		// Gravity is copied once here, so later gravity changes on this view are not passed on.
		this.strokeView.setGravity(this.getGravity());

	}

	@Override
	public void setShadowLayer(float radius, float dx, float dy, int color) {
		// Only the stroke copy gets the shadow; super is not called, so the fill text draws
		// without one.
		this.strokeView.setShadowLayer(radius, dx, dy, color);
	}

	public void setStrokeColor(int color) {
		this.strokeColor = color;
		this.strokeView.setTextColor(strokeColor);
	}

	public void setStrokeSize(float size) {
		this.strokeWidth = (int) size;
		this.strokeView.getPaint().setStrokeWidth(size);
	}

	@Override
	public void setTypeface(final Typeface typeface) {
		super.setTypeface(typeface);
		// Null check because this override can run during the superclass constructor, before
		// strokeView is assigned.
		if (this.strokeView != null) {
			this.strokeView.setTypeface(typeface);
		}
	}

	@Override
	public void setTextSize(final float size) {
		super.setTextSize(size);
		this.strokeView.setTextSize(size);
	}

	@Override
	public void setTextSize(final int unit, final float size) {
		super.setTextSize(unit, size);
		this.strokeView.setTextSize(unit, size);
	}

	@Override
	public void setLayoutParams(final ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);
		this.strokeView.setLayoutParams(params);
	}

	@Override
	public void setBackgroundResource(final int resid) {
		super.setBackgroundResource(resid);
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		CharSequence cs = this.strokeView.getText();
		// The stroke copy takes its text only here; postInvalidate schedules a redraw with the new
		// outline.
		if (cs == null || !cs.equals(this.getText())) {
			this.strokeView.setText(this.getText());
			this.postInvalidate();
		}

		// Same specs as this view, so both texts measure alike.
		this.strokeView.measure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		this.strokeView.layout(left, top, right, bottom);
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		TextPaint paint = this.strokeView.getPaint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		// Stroke is drawn first so the fill lands on top of the outline.
		this.strokeView.draw(canvas);
		super.onDraw(canvas);
	}
}
