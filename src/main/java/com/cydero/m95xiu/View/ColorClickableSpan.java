/*
 * Span that paints its text range in a color resource, and underlines it only if
 * setUnderlined(true) was called.
 */
package com.cydero.m95xiu.View;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class ColorClickableSpan extends ClickableSpan {

    private Context appContext;
    private int colorRes;
    private boolean underlined = false;

    public ColorClickableSpan(Context context,
                              int colorRes) {
        // Only the application context is kept, so the span does not keep the passed context, such
        // as an activity, reachable.
        appContext = context.getApplicationContext();
        this.colorRes = colorRes;
    }

    @Override
    public void onClick(View widget) {
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // The color is looked up from the resource on every redraw.
        ds.setColor(appContext.getResources().getColor(colorRes));
        ds.setUnderlineText(underlined);
    }

    public void setUnderlined(boolean underlined) {
        this.underlined = underlined;
    }

}
