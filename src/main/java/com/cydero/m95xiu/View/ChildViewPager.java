/*
 * A ViewPager that takes every touch from its children and keeps its parent from intercepting the
 * gesture. It reports a near-stationary press and release as a single tap to a listener.
 */
package com.cydero.m95xiu.View;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ChildViewPager extends ViewPager {
	public ChildViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	PointF downPoint = new PointF();
	PointF currentPoint = new PointF();

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		// Returning true sends each event to onTouchEvent below, so the child views of pages never
		// receive touches.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		currentPoint.x = ev.getX();
		currentPoint.y = ev.getY();
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
		{
			downPoint.x = ev.getX();
			downPoint.y = ev.getY();
			// 不允许父组件截获事件
			this.getParent().requestDisallowInterceptTouchEvent(true);
		}
		// Repeating the request on every move keeps the parent from claiming the drag partway
		// through.
		if (ev.getAction() == MotionEvent.ACTION_MOVE)
		{
			this.getParent().requestDisallowInterceptTouchEvent(true);
		}
		if (ev.getAction() == MotionEvent.ACTION_UP)
		{
			float a = downPoint.x - currentPoint.x;
			float b = downPoint.y - currentPoint.y;
			// Movement of at most 10 pixels on both axes counts as a tap, e.g. down at (100, 50)
			// and up at (106, 45) gives -6 and 5. The UP event is then consumed and not passed to
			// ViewPager.
			if (Math.abs(a) <= 10 && Math.abs(b) <= 10)
			{
				onSingleTap();
				return true;
			}
		}

		return super.onTouchEvent(ev);
	}

	public void onSingleTap()
	{
		if (touchListener != null)
		{
			touchListener.onSingleTouch();
		}
	}

	OnSingleTouchListener touchListener;

	public void setOnSingleTouchListener(OnSingleTouchListener listener)
	{
		touchListener = listener;
	}

	public static interface OnSingleTouchListener
	{
		public void onSingleTouch();
	}

}
