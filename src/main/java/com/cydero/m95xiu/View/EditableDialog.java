/*
 * Shows a dialog with a title, an explanation and a text input. It opens the soft keyboard 200 ms
 * after construction, not after show, and hides it on every dismiss. OK trims the input and
 * requires it to be non-empty; after setMaxLength it must also have exactly maxLength characters.
 * It then dismisses and calls onConfirm. The cancel icon dismisses and calls onCancel. Subclasses
 * override the hooks and read the text through getInputView.
 */
package com.cydero.m95xiu.View;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cydero.android.gamemarket.mmshow.R;

public class EditableDialog extends Dialog implements View.OnClickListener {

    public EditableDialog(Context context) {
        super(context, R.style.DialogTheme);
        initView();
    }

    private TextView titleView;
    private TextView explainView;
    private EditText inputView;
    private TextView okButton;
    private ImageView cancelIcon;
    private InputMethodManager inputMethodManager;
    /**
     * False until setMaxLength runs; nothing turns it back off.
     */
    private boolean lengthLimited = false;
    private int maxLength;

    /**
     * Drops any pending keyboard task so it cannot run after dismissal. The handler is created
     * only in initView, so showing the same instance again opens no keyboard on its own.
     */
    @Override
    public void dismiss() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
        hideKeyboard();
        super.dismiss();
    }

    private Handler handler;

    private void initView() {
        setContentView(R.layout.dialog_editable);
        titleView = (TextView) findViewById(R.id.tv_title);
        explainView = (TextView) findViewById(R.id.tv_explain);
        inputView = (EditText) findViewById(R.id.et_content);
        inputMethodManager = (InputMethodManager) inputView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        okButton = (TextView) findViewById(R.id.tv_ok);
        okButton.setOnClickListener(this);
        cancelIcon = (ImageView) findViewById(R.id.iv_cancel);
        cancelIcon.setOnClickListener(this);

        // Binds to the constructing thread's Looper, so the dialog must be built on a Looper
        // thread, usually the main one.
        handler = new Handler();
        handler.postDelayed(new Runnable() { //延迟显示输入法
            @Override
            public void run() {
                showKeyboard();
            }
        }, 200);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_ok:
                String content = inputView.getText().toString().trim();
                // The input is trimmed, so whitespace-only text counts as empty.
                if (content == null || content.equals("")) {
                    Toast.makeText(getContext(),"内容不能为空",Toast.LENGTH_SHORT).show();
                }else if (lengthLimited && content.length() !=maxLength) {
                    Toast.makeText(getContext(),"字数应为"+maxLength+"位",Toast.LENGTH_SHORT).show();
                }else{
                    // Dismiss hides the keyboard before onConfirm runs; the EditText still holds
                    // the text for the hook to read.
                    dismiss();
                    onConfirm(v);
                }
                break;
            case R.id.iv_cancel:
                dismiss();
                onCancel(v);
                break;
            default:
                break;
        }
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getExplainView() {
        return explainView;
    }

    public EditText getInputView() {
        return inputView;
    }

    /**
     * Turns on the exact-length check in onClick.
     */
    public void setMaxLength(int maxLength) {
        lengthLimited = true;
        this.maxLength = maxLength;
    }

    public void onConfirm(View v) {

    }

    public void onCancel(View v) {

    }

    public void showKeyboard() {
        if (inputView != null) {
            inputView.setFocusable(true);
            // toggleSoftInput flips the keyboard state, so it would hide a keyboard that is
            // already showing.
            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void hideKeyboard() {
        if (inputView != null) {
            inputMethodManager.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
        }
    }
}
