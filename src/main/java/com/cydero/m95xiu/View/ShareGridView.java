/*
 * A GridView that draws 1 px divider lines over its children after they are drawn. Cells in full
 * rows get right and bottom lines, cells in the last column get a bottom line, and cells in a
 * partial last row get a right line. Extra vertical lines fill the empty slots after the last
 * cell. The column count is the view width divided by the first child's width.
 */
package com.cydero.m95xiu.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.cydero.android.gamemarket.mmshow.R;

public class ShareGridView extends GridView {

	public ShareGridView(Context context) {
		super(context);
	}

	public ShareGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ShareGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}


	/**
	 * This initializer runs after the superclass constructor in every constructor. setDividerColor
	 * only changes the colour used by the next draw.
	 */
	private int dividerColor = this.getContext().getResources().getColor(R.color.divider_line_color);
	
	public void setDividerColor(int color){
		dividerColor = color;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		/**
		 * 画GridView的分割线
		 */
		super.dispatchDraw(canvas);
		View localView = getChildAt(0);
		if (localView == null)
			return;
		// With a width of 300 and a child width of 100, j = 3 columns.
		int j = getWidth() / localView.getWidth();
		int k = getChildCount();
		Paint localPaint = new Paint();
		localPaint.setStyle(Paint.Style.STROKE);
		localPaint.setStrokeWidth(1.0F);
		localPaint.setColor(dividerColor); 
		
		for (int i = 0; i < k; i++) {
			View child = getChildAt(i);
			// With j = 3 and k = 7, k - k % j = 6. Cells 0, 1, 3 and 4 get right and bottom lines,
			// cells 2 and 5 get only a bottom line, and cell 6 gets only a right line. Then j - k
			// % j = 2 extra lines go at cell 6's right edge and 100 px beyond it.
			if (((i + 1) % j != 0) && (i + 1 <= k - k % j)) {
				canvas.drawLine(child.getRight(), child.getTop(), child.getRight(), child.getBottom(), localPaint);
				canvas.drawLine(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom(), localPaint);
			} else if ((i + 1) % j == 0) {
				canvas.drawLine(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom(), localPaint);
			} else if (i + 1 > k - k % j)
				canvas.drawLine(child.getRight(), child.getTop(), child.getRight(), child.getBottom(), localPaint);
		}
		if (k % j != 0) {
			for (int l = 0; l < j - k % j; l++) {
				View child = getChildAt(k - 1);
				canvas.drawLine(child.getRight() + child.getWidth() * l, child.getTop(), child.getRight() + child.getWidth() * l, child.getBottom(), localPaint);
			}
		}

	}
}
