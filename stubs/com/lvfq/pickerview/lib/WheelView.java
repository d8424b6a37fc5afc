// Stand-in for the picker library's wheel view: a small working wheel. It draws the items around
// the current one (current in the middle, bold), scrolls with vertical drags, snaps to the nearest
// item on release and then reports the index to the listener. Cyclic mode wraps around the ends.
package com.lvfq.pickerview.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lvfq.pickerview.a.a_2;

public class WheelView extends View {

    private static final int VISIBLE = 5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private a_2<?> adapter;
    private com.lvfq.pickerview.b.a_2 listener;
    private boolean cyclic = true;
    private int current;
    private float offset;
    private float lastY;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setAdapter(a_2<?> adapter) {
        this.adapter = adapter;
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public void setCurrentItem(int index) {
        current = index;
        offset = 0;
        invalidate();
    }

    public void setOnItemSelectedListener(com.lvfq.pickerview.b.a_2 listener) {
        this.listener = listener;
    }

    private float itemHeight() {
        return Math.max(1, getHeight() / (float) VISIBLE);
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int n = count();
        float h = itemHeight();
        for (int i = -VISIBLE / 2 - 1; i <= VISIBLE / 2 + 1; i++) {
            int idx = current + i;
            if (cyclic && n > 0) {
                idx = ((idx % n) + n) % n;
            } else if (idx < 0 || idx >= n) {
                continue;
            }
            paint.setFakeBoldText(i == 0);
            float y = getHeight() / 2f + i * h + offset + paint.getTextSize() / 3;
            canvas.drawText(String.valueOf(adapter.getItem(idx)), getWidth() / 2f, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int n = count();
        float h = itemHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                while (n > 0 && offset > h / 2 && (cyclic || current > 0)) {
                    current = (current - 1 + n) % n;
                    offset -= h;
                }
                while (n > 0 && offset < -h / 2 && (cyclic || current < n - 1)) {
                    current = (current + 1) % n;
                    offset += h;
                }
                break;
            // Release only drops the leftover drag and reports the current index at once, with no
            // fling or settling animation, unlike the library wheel, which keeps scrolling after a
            // fling and reports the index once it settles.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                offset = 0;
                if (n > 0 && listener != null) {
                    listener.a(current);
                }
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }
}
