/*
 * Contract for a danmu layer: callers enqueue data, pull frames through nextBatch, paint them with
 * draw, and forward size, touch, data and reset events.
 */
package com.cydero.m95xiu.phive.candy;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

public interface DanmuDrawer {
	DrawBatch nextBatch();

	void draw(Canvas canvas, Paint paint, Object data);

	boolean onTouch(View v, MotionEvent event);

	void enqueue(Object data);

	void onDataChanged(int type, Object data);

	void onSizeChanged(int w, int h);

	void reset();
}
