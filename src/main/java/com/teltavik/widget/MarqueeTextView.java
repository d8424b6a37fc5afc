/*
 * A TextView subclass for any text meant to scroll as a marquee; it has the two constructors used
 * when a view is built in code and when it is inflated from XML.
 */
package com.teltavik.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A single-line TextView whose marquee keeps scrolling without focus: a TextView only runs its
 * MARQUEE ellipsize while focused, so this one always reports itself focused.
 */
public class MarqueeTextView extends TextView {

	public MarqueeTextView(Context context) {
		super(context);
	}

	public MarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean isFocused() {
		// Nothing else in this class changes, so focus traversal and input still work as they do
		// for a plain TextView.
		return true;
	}
}
