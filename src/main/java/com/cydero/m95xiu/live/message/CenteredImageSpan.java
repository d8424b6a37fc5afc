/*
 * Centres its drawable vertically on the line. getSize rewrites the font metrics so the line is as
 * tall as the drawable, shifted upward by a quarter of the font height, and returns the drawable's
 * right bound as the width. draw then places the drawable midway between the line's top and
 * bottom.
 */
package com.cydero.m95xiu.live.message;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class CenteredImageSpan extends ImageSpan {

    public CenteredImageSpan(Drawable d) {
        super(d);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end,
                       Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        Rect rect = d.getBounds();
        if (fm != null) {
            Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
            int fontHeight = pfm.bottom - pfm.top;
            int drHeight = rect.bottom - rect.top;
            // Example: a drawable 40 high and a font 20 high give top 25 and centerY 15, so ascent
            // -25 and descent 15 span exactly 40.
            int centerY = drHeight / 2 - fontHeight / 4;
            int top = drHeight / 2 + fontHeight / 4;
            fm.ascent = -top;
            fm.top = -top;
            fm.bottom = centerY;
            fm.descent = centerY;
        }
        return rect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
                     float x, int top, int y, int bottom, Paint paint) {
        Drawable b = getDrawable();
        canvas.save();
        // With top 0, bottom 50 and a drawable bottom of 40, transY is 5, which leaves equal space
        // above and below.
        int transY = (bottom - top - b.getBounds().bottom) / 2 + top;
        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }
}
