/*
 * Draws a bitmap cut to a circle, through a BitmapShader on an anti-aliased paint. The circle's
 * diameter is the shorter side of the bitmap, and the intrinsic width and height both report it,
 * so the drawable is square.
 */
package com.cydero.m95xiu.img;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public class CircleDrawable extends Drawable {

    private Paint paint;
    private Bitmap bitmap;
    private int diameter;

    public CircleDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;
        // CLAMP would repeat edge pixels outside the bitmap, but the circle always fits inside the
        // shorter side.
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(shader);
        // A 200x120 bitmap gives 120: the circle at (60,60), radius 60, shows the left 120x120
        // square.
        diameter = Math.min(this.bitmap.getWidth(), this.bitmap.getHeight());
    }

    @Override
    public void draw(Canvas canvas) {
        // Drawn from the canvas origin, not from getBounds(); integer division makes an odd size
        // like 121 give centre 60 and radius 60.
        canvas.drawCircle(diameter / 2, diameter / 2, diameter / 2, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return diameter;
    }

    @Override
    public int getIntrinsicHeight() {
        return diameter;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent because the pixels outside the circle are left transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
