/*
 * TextView styled on creation as a centred single line on the family_mark background. setMark
 * builds the text from the level and the badge name and also keeps the name on its own.
 */
package com.cydero.m95xiu.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.cydero.android.gamemarket.mmshow.R;

/**
 * 帮会徽章: the family level followed by the badge name on the family mark background, e.g.
 * "3 萌萌". Level 0 (a family not created yet) shows the badge name alone.
 */
public class FamilyMarkView extends TextView {

	private String markName;

	public FamilyMarkView(Context context) {
		super(context);
		init();
	}

	public FamilyMarkView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FamilyMarkView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setGravity(Gravity.CENTER);
		setSingleLine(true);
		setBackgroundResource(R.drawable.family_mark);
	}

	public void setMark(int level, String badgeName) {
		this.markName = badgeName;
		if (level > 0) {
			// A null name still shows the level; level 3 with null gives "3 ".
			setText(level + " " + (badgeName == null ? "" : badgeName));
		} else {
			// At level 0 or below, a null name leaves the view empty.
			setText(badgeName);
		}
	}

	/**
	 * The badge name last set, not the shown text (which also holds the level).
	 */
	public String getMarkName() {
		return markName;
	}
}
