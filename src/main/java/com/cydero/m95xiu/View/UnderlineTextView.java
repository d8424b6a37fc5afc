/*
 * Draws a one-pixel line along the bottom edge of a TextView, in a chosen color, after the normal
 * text drawing. The line stays off until setUnderLineColor is called.
 */
package com.cydero.m95xiu.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.TextView;

public class UnderlineTextView extends TextView {
    private Paint paint = new Paint();
    private boolean underlined = false;

    public void setUnderLineColor(int color){
        paint.setColor(color);
        underlined = true;
    }
    public UnderlineTextView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(underlined) {
            // Draws at y = height - 1 so the line stays inside the view; a 40-pixel-high view
            // draws on row 39.
            canvas.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1, paint);
        }
    }
}
