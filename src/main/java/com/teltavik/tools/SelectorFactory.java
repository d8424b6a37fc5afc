/*
 * Builds pressed and normal background drawables.
 */
package com.teltavik.tools;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public class SelectorFactory {

	/**
	 * Background that shows pressed while the view is pressed and normal otherwise.
	 */
	public static Drawable createSelector(Drawable normal, Drawable pressed) {
		StateListDrawable selector = new StateListDrawable();
		selector.addState(new int[]{android.R.attr.state_pressed}, pressed);
		// Added last because StateListDrawable picks the first matching state set, and the empty
		// set matches any state.
		selector.addState(new int[]{}, normal);
		return selector;
	}
}
