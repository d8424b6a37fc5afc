/*
 * Passes the new vertical offset of each scroll change to one listener, after ScrollView has
 * handled the change. If no listener is set, scrolling runs without callbacks.
 */
package com.cydero.m95xiu.View;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView 滚动时通知纵向偏移量
 *
 */
public class TitleScrollView extends ScrollView {

	private ScrollListener scrollListener;
	
	public interface ScrollListener{
		void onScrolled(int scrollY);
	}

	public TitleScrollView(Context context) {
		super(context);
	}

	public TitleScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TitleScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setScrollListener(ScrollListener scrollListener){
		this.scrollListener = scrollListener;
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		
		if(null != scrollListener){
			// Only t, the new top offset in pixels, is passed on. The horizontal and old values
			// are dropped.
			scrollListener.onScrolled(t);
		}
	}
}
