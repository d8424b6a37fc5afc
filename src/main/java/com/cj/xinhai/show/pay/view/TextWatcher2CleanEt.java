package com.cj.xinhai.show.pay.view;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

/**
 * Shows btnClear only while the watched text is non-empty. It uses INVISIBLE rather than GONE, so
 * the layout does not shift.
 */
public class TextWatcher2CleanEt implements TextWatcher {
    private View btnClear;
    public TextWatcher2CleanEt(View btnClear) {
        this.btnClear = btnClear;
    }
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (TextUtils.isEmpty(s)) {
            btnClear.setVisibility(View.INVISIBLE);
        }
        else {
            btnClear.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }
    @Override
    public void afterTextChanged(Editable s) {
    }


}
