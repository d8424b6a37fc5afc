/*
 * A plain TextView subclass with the three standard constructors, so a layout can inflate it by
 * class name; it adds no behaviour of its own.
 */
package com.cydero.m95xiu.View;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * One row of the phone room's chat message list (the root of phive_message_item); the list
 * adapter sets the built message text on it.
 */
public class MessageView extends TextView {

    public MessageView(Context context) {
        super(context);
    }

    public MessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
