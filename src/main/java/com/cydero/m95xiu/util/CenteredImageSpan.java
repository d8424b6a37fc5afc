/*
 * ImageSpan that draws its drawable centred vertically on the text line.
 */
package com.cydero.m95xiu.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class CenteredImageSpan extends ImageSpan {
	public CenteredImageSpan(Drawable drawable) {
	    super(drawable);
	}
	
	@Override
	public void draw(Canvas canvas, CharSequence text,
			int start, int end, float x, int top, int y, int bottom, Paint paint) {
	    Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
	    Drawable d = getDrawable();
	    // Worked example: ascent -30, descent 10 and baseline y 100 give (-30 + 10 + 200) / 2 =
	    // 90; minus half of a 40px drawable, that puts its top at 70.
	    int trans = (metrics.ascent + (metrics.descent + y + y)) / 2 - (d.getBounds().bottom / 2);
	    canvas.save();
	    canvas.translate(x, trans);
	    d.draw(canvas);
	    canvas.restore();
	}
}
