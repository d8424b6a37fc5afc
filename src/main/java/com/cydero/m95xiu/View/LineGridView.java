/*
 * Draws divider lines over a GridView's cells once the cells have been drawn. The column count is
 * estimated from the grid width and the first child's width. A line runs along the top edge, and
 * each visible cell gets a bottom line, plus a right line unless it sits in the last column.
 */
package com.cydero.m95xiu.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.cydero.android.gamemarket.mmshow.R;

public class LineGridView extends GridView {

	public LineGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public LineGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LineGridView(Context context) {
		super(context);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Children are drawn first so the lines land on top of them.
		super.dispatchDraw(canvas);

		View firstChild = getChildAt(0);
		if (null == firstChild) {
			return;
		}
		// Integer division: a 720 px grid with 240 px cells gives 3 columns.
		int columnNumber = getWidth() / firstChild.getWidth();
		int childCount = getChildCount();

		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(this.getContext().getResources().getColor(R.color.gift_bg));
		canvas.drawLine(0, 0, getWidth(), 0, paint);

		for (int index = 0; index < childCount; ++index) {
			View cell = getChildAt(index);
			if (index % columnNumber == 0) {
			}
			// With 3 columns, index 2 gives (2+1)%3 == 0, so that cell gets only a bottom line and
			// no right line at the grid edge.
			if ((index + 1) % columnNumber == 0) {
				// 最后列
				canvas.drawLine(cell.getLeft(), cell.getBottom(), cell.getRight(), cell.getBottom(), paint);
			} else if ((index + 1) > (childCount - (childCount % columnNumber))) {
				// 最后一行
				canvas.drawLine(cell.getRight(), cell.getTop(), cell.getRight(), cell.getBottom(), paint);
				canvas.drawLine(cell.getLeft(), cell.getBottom(), cell.getRight(), cell.getBottom(), paint);
			} else {
				canvas.drawLine(cell.getRight(), cell.getTop(), cell.getRight(), cell.getBottom(), paint);
				canvas.drawLine(cell.getLeft(), cell.getBottom(), cell.getRight(), cell.getBottom(), paint);
			}
		}
	}
}
