/*
 * A frame that shows a solid colour background while checked, taking that colour from its
 * android:foreground attribute.
 */
package com.cydero.m95xiu.View;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.FrameLayout;

public class CheckableLayout extends FrameLayout implements Checkable {

    private boolean checked;
    private int checkedColor;

    public CheckableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads the raw int value of android:foreground as the checked colour; if the attribute is
        // absent, checkedColor stays 0, a transparent colour. The foreground is then cleared, so
        // the colour is drawn only as the background.
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if (attrs.getAttributeNameResource(i) == android.R.attr.foreground) {
                checkedColor = attrs.getAttributeIntValue(i, 0);
                break;
            }
        }
        setForeground(null);
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        // Unchecking removes the background entirely rather than restoring one from the layout.
        setBackgroundDrawable(checked ? new ColorDrawable(checkedColor) : null);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }
}
