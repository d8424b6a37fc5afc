/*
 * Draws a progress ring in onDraw from two fields, max and progress. Their setters only store the
 * value and call invalidate, so the ring is worked out again on the next draw, with the full grey
 * track drawn first and the pink arc laid over it.
 */
package com.cydero.m95xiu.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度条: a grey ring with the progress share (progress / max) drawn over it clockwise from the
 * top. A max of 0 or less shows an empty ring.
 */
public class RoundProgressBar extends View {

	private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int max = 100;
	private int progress;

	public RoundProgressBar(Context context) {
		super(context);
		init();
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// Both paints share a 4 dp stroke, so the arc sits exactly on the track.
		float stroke = 4 * getResources().getDisplayMetrics().density;
		trackPaint.setStyle(Paint.Style.STROKE);
		trackPaint.setStrokeWidth(stroke);
		trackPaint.setColor(0xFFE0E0E0);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeWidth(stroke);
		progressPaint.setStrokeCap(Paint.Cap.ROUND);
		progressPaint.setColor(Color.parseColor("#FF4081"));
	}

	public void setMax(int max) {
		this.max = max;
		invalidate();
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float half = trackPaint.getStrokeWidth() / 2;
		float size = Math.min(getWidth(), getHeight());
		// The oval is inset by half the stroke so the stroke stays inside a square of the shorter
		// side; in a view that is not square, the ring sits at the top left.
		oval.set(half, half, size - half, size - half);
		canvas.drawArc(oval, 0, 360, false, trackPaint);
		if (max > 0 && progress > 0) {
			// Progress above max is clamped to a full ring; for example, progress 25 of 100 sweeps
			// 90 degrees, and 150 of 100 sweeps 360.
			float sweep = 360f * Math.min(progress, max) / max;
			canvas.drawArc(oval, -90, sweep, false, progressPaint);
		}
	}
}
