/*
 * Separates RecyclerView items by putting a gap of spacing to the left of every item except the
 * first, which gets no offsets, so the row has no leading margin.
 */
package com.cydero.m95xiu.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class LeftSpaceDecoration extends
		RecyclerView.ItemDecoration {

	private int spacing;

	public LeftSpaceDecoration(int spacing) {
		this.spacing = spacing;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
			RecyclerView.State state) {
		// Right is 0 in both branches; only items after position 0 are pushed right, by spacing.
		if (parent.getChildAdapterPosition(view) == 0) {
			outRect.left = 0;
			outRect.right = 0;
		} else {
			outRect.left = spacing;
			outRect.right = 0;
		}

	}
}
