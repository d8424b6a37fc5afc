/*
 * Gives the first RecyclerView item a gap of spacing on both its left and right edges, and every
 * later item a gap on its right only.
 */
package com.cydero.m95xiu.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class EdgeSpaceDecoration extends
		RecyclerView.ItemDecoration {

	private int spacing;

	public EdgeSpaceDecoration(int spacing) {
		this.spacing = spacing;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
			RecyclerView.State state) {
		// Only adapter position 0 gets a left gap, so with spacing 8 the row starts with 8 pixels,
		// each pair of neighbours sits 8 apart, and 8 pixels follow the last item.
		if (parent.getChildAdapterPosition(view) == 0) {
			outRect.left = spacing;
			outRect.right = spacing;
		} else {
			outRect.right = spacing;
		}

	}
}
