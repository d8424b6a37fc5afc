/*
 * A GridView that draws divider lines over its children after they are drawn. It also measures
 * itself with an almost unbounded height, so every row is laid out at once instead of the grid
 * scrolling by itself. The column count is derived from the first child's width, and each cell's
 * position picks which lines it gets.
 */
package com.cydero.m95xiu.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.cydero.android.gamemarket.mmshow.R;

public class FindGridView extends GridView {

    public FindGridView(Context context) {
        super(context);
    }

    public FindGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FindGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first so the divider lines land on top of them.
        super.dispatchDraw(canvas);
        View firstItem = getChildAt(0);
        if (null != firstItem) {
            // 列数
            int columnNum = getWidth() / firstItem.getWidth();
            int count = getChildCount();
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(getContext().getResources().getColor(R.color.find_gridview_divider));
            // 顶部和第一行下方画长线
            canvas.drawLine(0, 0, getWidth(), 0, paint);
            canvas.drawLine(0, getChildAt(0).getBottom(), getWidth(), getChildAt(0).getBottom(), paint);

            for (int i = 0; i < count; i++) {
                View child = getChildAt(i);
                if (i % columnNum == 0) { //没有左位线
                }
                // A cell in the last column gets only a line under its own width and no right
                // edge.
                if ((i + 1) % columnNum == 0) { // 没有右边线
                    canvas.drawLine(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom(), paint);
                } else if ((i + 1) > (count - (count % columnNum))) {
                    // 如果(第一项r+1)>最后一行一行第一项的 位置，说明是最后一行
                    canvas.drawLine(child.getRight(), child.getTop(), child.getRight(), child.getBottom(), paint);
                    canvas.drawLine(0, child.getBottom(), getWidth(), child.getBottom(), paint);
                } else {
                    canvas.drawLine(child.getRight(), child.getTop(), child.getRight(), child.getBottom(), paint);
                    canvas.drawLine(0, child.getBottom(), getWidth(), child.getBottom(), paint);
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MeasureSpec keeps the mode in the top two bits, so the size is shifted right by two to
        // fit the remaining 30 bits. AT_MOST with this size lets the grid take the full height of
        // all its rows.
        int expandSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
