/*
 * Lets an attached listener rewrite the left, top, right and bottom bounds a TextView is laid out
 * with, just before the normal TextView layout runs. With no listener, the given bounds pass
 * through unchanged.
 */
package com.cydero.m95xiu.View;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class HSVTextView extends TextView {
	private OnLayoutListener layoutListener = null;
	public interface OnLayoutListener {
		/**
		 * Gets the view and its proposed bounds, and returns the bounds to use, read as indices 0
		 * to 3.
		 */
		public int[] computeBounds(HSVTextView view, int l, int t, int r, int b); 
	}
	public OnLayoutListener getOnLayoutListener() {
		return layoutListener;
	}
	public void setOnLayoutListener(OnLayoutListener listener) {
		this.layoutListener = listener;
	}
	
	// the listener may replace the bounds this view is laid out with
	@Override
	public void layout(int left, int top, int right, int bottom) {
		if (layoutListener != null) {
			int bounds[] = layoutListener.computeBounds(HSVTextView.this, left, top, right, bottom);
			// The returned array needs at least four entries in left, top, right, bottom order. A
			// null or shorter array throws here.
			super.layout(bounds[0], bounds[1], bounds[2], bounds[3]);
		} else {
			super.layout(left, top, right, bottom);
		}
		
	}
	public HSVTextView(Context context) {
		super(context);
	}
	public HSVTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public HSVTextView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}
	
	
}
