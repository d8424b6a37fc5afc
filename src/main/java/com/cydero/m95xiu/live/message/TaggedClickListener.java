/*
 * Pairs a click listener with a fixed tag. Each click first stores the tag on the clicked view
 * with setTag, then delegates, so a shared listener can tell its sources apart via getTag(). With
 * a null listener the click does nothing and the tag is not set.
 */
package com.cydero.m95xiu.live.message;

import android.view.View;

public class TaggedClickListener implements View.OnClickListener {
	public View.OnClickListener listener;
	public Object tag;

	public TaggedClickListener(View.OnClickListener listener, Object tag) {
		this.listener = listener;
		this.tag = tag;
	}

	@Override
	public void onClick(View view) {
		if (this.listener != null) {
			view.setTag(this.tag);
			this.listener.onClick(view);
		}
	}
}
