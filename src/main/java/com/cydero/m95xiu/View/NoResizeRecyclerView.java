/*
 * A RecyclerView that keeps its first laid-out height while the soft keyboard shrinks the window,
 * so its contents are not re-measured to a smaller size.
 */
package com.cydero.m95xiu.View;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class NoResizeRecyclerView extends RecyclerView{

    private int fullHeight = 0;

    public NoResizeRecyclerView(Context context) {
        super(context);
        init();
    }

    public NoResizeRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NoResizeRecyclerView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        init();
    }

    private void init(){
        post(new Runnable(){
            @Override
            public void run() {
                // The height read after the first layout; it is the shrunk height if a keyboard
                // measure happens before this runs.
                fullHeight = getHeight();
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        Rect r = new Rect();
        getWindowVisibleDisplayFrame(r);
        final int screenHeight = getRootView().getHeight();
        // This is the gap between the root view's height and the visible frame. A root of 1920
        // with 1000 visible gives 920, over a quarter (480), so the saved height is forced. Until
        // the saved height is read it is 0, and measuring is normal.
        int heightDifference = screenHeight - (r.bottom - r.top);

        if (fullHeight > 0 && heightDifference > (screenHeight / 4)) {
            // 如果差值大于屏幕的1/4则认为是软键盘导致
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(fullHeight, MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
