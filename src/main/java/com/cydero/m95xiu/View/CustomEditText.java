/*
 * An input box paired with a clear button. The button shows only while there is text and empties
 * the field when tapped, and each change to the text notifies an optional ActionCallback. The
 * frame registers itself as the text watcher of its inner EditText, so all three text callbacks
 * land here.
 */
package com.cydero.m95xiu.View;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.callback.ActionCallback;

public class CustomEditText extends FrameLayout implements TextWatcher {

    private EditText editText;
    private ImageView ivClean;

    /**
     * Notified after every text change, including the one the clear button causes; when null,
     * nothing is notified.
     */
    private ActionCallback textChangeListener;

    public ActionCallback getTextChangeListener() {
        return textChangeListener;
    }

    public void setTextChangeListener(
            ActionCallback textChangeListener) {
        this.textChangeListener = textChangeListener;
    }

    public EditText getEditText() {
        return editText;
    }

    public ImageView getIvClean() {
        return ivClean;
    }

    public CustomEditText(Context context) {
        super(context);
        initView(context);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Set by initView, which every constructor calls.
     */
    private Context context;

    private void initView(Context context) {
        this.context = context;
        View v = inflate(context, R.layout.custom_edit_text, this);
        editText = (EditText) v.findViewById(R.id.et_view);
        ivClean = (ImageView) v.findViewById(R.id.iv_clean);
        editText.addTextChangedListener(this);
        ivClean.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires afterTextChanged, which hides the button and notifies
                // the callback.
                editText.setText("");
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        notifyTextChanged(s, start, before, count);
    }

    /**
     * Empty here; subclasses can override this hook to see each change as it happens, before
     * afterTextChanged runs.
     */
    public void notifyTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The button's visibility follows the text length, e.g. typing one character shows it and
        // deleting the last one hides it.
        if (s.length() > 0) {
            ivClean.setVisibility(View.VISIBLE);
            ivClean.setImageResource(R.drawable.clean_selector);
        } else {
            ivClean.setVisibility(View.GONE);
        }
        if(textChangeListener != null){
            textChangeListener.onAction();
        }
    }
}
