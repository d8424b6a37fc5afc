/*
 * Measures the pixel width of a digit badge: the width of each decimal digit's image is read from
 * its drawable without decoding the pixels, then fixed side margins and inner gaps are added.
 * Characters other than 0 to 9 are skipped, and the width is fixed once the constructor returns.
 */
package com.cydero.m95xiu.live.level;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.util.AndroidUtils;

/**
 * Width of the number badge background for a number drawn with the digit images, laid out as
 * NumberImageSpan draws three or more digits: 6 dp, the digits 2 dp apart, 6 dp.
 */
public class NumberWidth {

    /**
     * Indexed by digit value, so the order must stay zero through nine.
     */
    private static final int[] DIGITS = {R.drawable.live_zero, R.drawable.live_one,
            R.drawable.live_two, R.drawable.live_three, R.drawable.live_four,
            R.drawable.live_five, R.drawable.live_six, R.drawable.live_sevent,
            R.drawable.live_eight, R.drawable.live_night};

    private int width;

    public NumberWidth(Context context, String number) {
        int count = 0;
        width = AndroidUtils.dpToPx(6.0F) * 2;
        // A null number keeps only the two side margins.
        if (number == null) {
            return;
        }
        for (int i = 0; i < number.length(); i++) {
            char c = number.charAt(i);
            if (c < '0' || c > '9') {
                continue;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the image bounds are read, so no bitmap is allocated for each digit.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(context.getResources(), DIGITS[c - '0'], options);
            width += options.outWidth;
            count++;
        }
        // There is one gap per pair of neighbouring digits. For example, if dpToPx(6) is 18,
        // dpToPx(2) is 6 and each digit of "105" is 30 px wide, the width is 36 + 90 + 12 = 138.
        if (count > 1) {
            width += AndroidUtils.dpToPx(2.0F) * (count - 1);
        }
    }

    public int getWidth() {
        return width;
    }
}
