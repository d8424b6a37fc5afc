/*
 * A TextWatcher that caps the text of a TextView at maxLength, with the cap raised by
 * ExpressionUtil.countEmojiTags of the current text. onTextChanged computes the remaining
 * allowance and reports it, clamped at 0, to onRemainingChanged; afterTextChanged then trims any
 * overflow just before the caret. TextWatcher calls beforeTextChanged, onTextChanged and
 * afterTextChanged in that order, and the trimming relies on previousText and remainingChars set
 * by the first two. Each delete on the Editable fires the watcher again, so counts are recomputed
 * after a trim.
 */
package com.cydero.m95xiu.View;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.cydero.m95xiu.util.ExpressionUtil;

public abstract class MaxLengthWatcher implements TextWatcher {

    private int maxLength;
    /**
     * The text as it was before the current edit, captured in beforeTextChanged.
     */
    private CharSequence previousText;
    private TextView textView;
    private int selectionStart;
    private int selectionEnd;
    /**
     * Cap plus emoji-tag count minus current length; negative means the text is over the limit by
     * that many characters.
     */
    private int remainingChars;

    public MaxLengthWatcher(TextView textView, int maxLength) {
        this.textView = textView;
        this.maxLength = maxLength;
    }

    @Override
    public void afterTextChanged(Editable s) {
        selectionStart = textView.getSelectionStart();
        selectionEnd = textView.getSelectionEnd();
        // Same raised limit as in onTextChanged, computed from the text after the edit.
        int realLength = maxLength + ExpressionUtil.countEmojiTags(s.toString());
        if (previousText.length() > realLength && selectionStart > 0 && selectionEnd > 0) {
            // When the caret sits right after a final "]", everything from the last "[" to the
            // caret is removed as one unit and the method returns.
            if ("]".equals(s.toString().substring(selectionStart - 1)) && s.toString().lastIndexOf("[") >= 0) {
                int start = s.toString().lastIndexOf("[");
                s.delete(start, selectionStart);
                return;
            }
            if (selectionEnd <= selectionStart - 1) {
                s.delete(selectionStart - 1, selectionEnd);
            }
        }
        int caret = textView.getSelectionStart();
        // Trims only when over the limit and the overflow fits before the caret; e.g. maxLength
        // 10, length 12, no tags, caret 12: remainingChars -2, so 10 to 12 is deleted.
        if (remainingChars < 0 && caret + remainingChars >= 0) {
            int start = caret + remainingChars;
            // An emoji tag that ends at the caret is removed whole, so no "[" is left behind.
            String text = s.toString();
            // Searches back from the character before the caret for the start of an "[em:" tag.
            int open = text.lastIndexOf("[em:", caret - 1);
            if (text.charAt(caret - 1) == ']' && open >= 0 && open < start
                    && text.indexOf(']', open) == caret - 1) {
                start = open;
            }
            s.delete(start, caret);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        previousText = s;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        remainingChars = maxLength + ExpressionUtil.countEmojiTags(s.toString()) - s.length();
        // Subclasses receive the remaining count, never negative.
        onRemainingChanged(remainingChars > 0 ? remainingChars : 0);
    }

    public int getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public abstract void onRemainingChanged(int remaining);

}
