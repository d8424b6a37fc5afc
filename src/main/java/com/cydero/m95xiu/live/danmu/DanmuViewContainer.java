/*
 * Places bullet-comment views into a FrameLayout in rotating rows from the top. Each added view
 * sits at the running offset, and that offset then grows by the view's height. After four
 * additions the offset and the row counter reset, so the next view goes back to the top. show,
 * hide and clearAll switch visibility and strip all children.
 */
package com.cydero.m95xiu.live.danmu;

import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class DanmuViewContainer {
    /**
     * Counts from 1 to 4; reaching 5 resets it to 1 and the offset to 0.
     */
    private int row = 1;
    private int offsetY = 0;
    private FrameLayout parentView;

    public DanmuViewContainer(FrameLayout container) {
        parentView = container;
    }

    /**
     * 添加textView到parentView中
     */
    protected void addDanmuView(final TextView view) {
        try {
            Log.i("danmu","DanmuViewContainer add addView " + view.getText().toString());
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = offsetY;
            layoutParams.gravity = Gravity.TOP;
            view.setLayoutParams(layoutParams);
            if (parentView != null) {
                parentView.addView(view);
                Log.i("danmu","DanmuViewContainer add addView in parent view ");
            } else {
                Log.i("danmu","DanmuViewContainer mParentView is null ");
            }
            // 增加一行弹幕
            view.measure(0, 0);
            offsetY += view.getMeasuredHeight();
            row += 1;
            if (row == 5) {
                row = 1;
                offsetY = 0;
            }
        } catch (Exception xe) {
            xe.printStackTrace();
        }
    }
    protected void show(){
        parentView.setVisibility(View.VISIBLE);
    }

    protected void hide(){
        clearAll();
        parentView.setVisibility(View.GONE);
    }

    protected void clearAll(){
        int childCount = parentView.getChildCount();
        // The child count is read once, before any view is removed.
        for(int i=0;i<childCount;i++){
            View child = parentView.getChildAt(i);
            child.clearAnimation();
        }
        parentView.removeAllViews();
    }

    protected void removeDanmuView(TextView view) {
        if (view != null) {
            // Views already detached, for example by clearAll, are skipped.
            if (view.getParent() != null) {
                parentView.removeView(view);
            }
        }
    }
}
