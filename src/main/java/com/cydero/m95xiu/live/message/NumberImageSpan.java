/*
 * Draws a count as digit images laid over a background drawable inside text. The constructor maps
 * each character of countStr to a digit drawable id. getSize reserves the drawable's width and its
 * full height above the baseline. draw places the background at the line's bottom, raised by the
 * font descent when aligned to the baseline. It then decodes the digit bitmaps from resources on
 * every draw and lays them 3dp below the drawable's top. One or two digits are centred; three or
 * more run left to right from 6dp with 2dp gaps.
 */
package com.cydero.m95xiu.live.message;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.util.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

public class NumberImageSpan extends ImageSpan {

    /**
     * Null when countStr is null or empty, in which case only the background is drawn.
     */
    private List<Integer> digitIds;
    private Context context;

    public NumberImageSpan(Drawable b, Context context, String countStr, int mVerticalAlignment) {
        super(b, mVerticalAlignment);
        this.context = context;
        if (!TextUtils.isEmpty(countStr)) {
            parseDigits(countStr);
        }
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end,
                       Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        Rect rect = d.getBounds();
        if (fm != null) {
            // The span reports height only above the baseline: a drawable with bounds bottom 30
            // sets ascent and top to -30 and sets descent and bottom to 0.
            fm.ascent = -rect.bottom;
            fm.descent = 0;

            fm.top = fm.ascent;
            fm.bottom = 0;
        }
        return rect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
                     float x, int top, int y, int bottom, Paint paint) {
        Drawable b = getDrawable();
        canvas.save();

        // With bottom 100 and a drawable 30 high, transY is 70. For ALIGN_BASELINE a descent of 8
        // lifts it to 62, so the drawable sits on the baseline.
        int transY = bottom - b.getBounds().bottom;
        if (mVerticalAlignment == ALIGN_BASELINE) {
            transY -= paint.getFontMetricsInt().descent;
        }

        canvas.translate(x, transY);
        b.draw(canvas);

        // Draw the digit images on top of the background drawable
        if (digitIds != null && digitIds.size() > 0) {
            if (digitIds.size() == 1) {
                int width = getDrawable().getBounds().width();
                Bitmap b1 = BitmapFactory.decodeResource(context.getResources(), digitIds.get(0));
                // One digit is centred on the drawable: width 40 and a 12 px bitmap give x = 14.
                // Coordinates are relative to the drawable's top-left because the canvas is
                // already translated.
                canvas.drawBitmap(b1, (width - b1.getWidth()) / 2, AndroidUtils.dpToPx(3.0F), paint);
            } else if (digitIds.size() == 2) {
                int width = getDrawable().getBounds().width();
                Bitmap b1 = BitmapFactory.decodeResource(context.getResources(), digitIds.get(0));
                Bitmap b2 = BitmapFactory.decodeResource(context.getResources(), digitIds.get(1));
                // Two digits and the 2dp gap between them are centred as a block. Width 40, two 12
                // px bitmaps and a 4 px gap give startX 6 and put the second digit at 22.
                int startX = (width - (b1.getWidth() + AndroidUtils.dpToPx(2.0F) + b2.getWidth())) / 2;
                canvas.drawBitmap(b1, startX, AndroidUtils.dpToPx(3.0F), paint);
                canvas.drawBitmap(b2, startX + b1.getWidth() + AndroidUtils.dpToPx(2.0F), AndroidUtils.dpToPx(3.0F), paint);
            } else {
                // offsetX holds the right edge reached so far; the last digit does not advance it
                // because nothing follows.
                int offsetX = 0;
                for (int i = 0; i < digitIds.size(); i++) {
                    if (i == 0) {
                        int startX = AndroidUtils.dpToPx(6.0F);
                        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), digitIds.get(i));
                        canvas.drawBitmap(bitmap, startX, AndroidUtils.dpToPx(3.0F), paint);
                        offsetX = startX + bitmap.getWidth();
                    } else if (i == digitIds.size() - 1) {
                        offsetX += AndroidUtils.dpToPx(2.0F);
                        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), digitIds.get(i));
                        canvas.drawBitmap(bitmap, offsetX, AndroidUtils.dpToPx(3.0F), paint);
                    } else {
                        offsetX += AndroidUtils.dpToPx(2.0F);
                        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), digitIds.get(i));
                        canvas.drawBitmap(bitmap, offsetX, AndroidUtils.dpToPx(3.0F), paint);
                        offsetX += bitmap.getWidth();
                    }
                }
            }
        }

        canvas.restore();
    }

    private void parseDigits(String countStr) {
        String[] stringArray = countStr.split("");
        digitIds = new ArrayList<Integer>();
        for (int i = 0; i < stringArray.length; i++) {
            // Some runtimes put an empty leading element in the result of split("")
            if (stringArray[i].isEmpty()) {
                continue;
            }
            // countStr must contain only the characters 0 to 9. Any other character, such as a
            // minus sign, makes Integer.valueOf throw NumberFormatException out of the
            // constructor.
            switch (Integer.valueOf(stringArray[i])) {
                case 0:
                    digitIds.add(R.drawable.live_zero);
                    break;
                case 1:
                    digitIds.add(R.drawable.live_one);
                    break;
                case 2:
                    digitIds.add(R.drawable.live_two);
                    break;
                case 3:
                    digitIds.add(R.drawable.live_three);
                    break;
                case 4:
                    digitIds.add(R.drawable.live_four);
                    break;
                case 5:
                    digitIds.add(R.drawable.live_five);
                    break;
                case 6:
                    digitIds.add(R.drawable.live_six);
                    break;
                case 7:
                    digitIds.add(R.drawable.live_sevent);
                    break;
                case 8:
                    digitIds.add(R.drawable.live_eight);
                    break;
                case 9:
                    digitIds.add(R.drawable.live_night);
                    break;
            }
        }
    }
}
