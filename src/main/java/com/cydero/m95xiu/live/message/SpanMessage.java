/*
 * Holds one message's payload and styled text. The constructor sets span and text; every other
 * field is public and set directly by callers, with sortOrder starting at 0 and the flags starting
 * false.
 */
package com.cydero.m95xiu.live.message;

import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;

import com.cydero.m95xiu.live.model.TypedPayload;

public class SpanMessage {

       public TypedPayload span;
       public SpannableStringBuilder text;
       public SpannableStringBuilder nickText;
       public SpannableStringBuilder contentText;
       public SpannableStringBuilder extraText;
       public TaggedClickListener clickListener;
       public String label;
       public boolean isRead;
       public int count;

       public Drawable icon;

       public int sortOrder = 0;
       public boolean isSelected;

       public SpanMessage(TypedPayload s, SpannableStringBuilder t) {
           span = s;
           text = t;
       }
}
