/*
 * A comment input bar made of an EditText, a send button and an expression panel that toggles
 * against the soft keyboard. The send button hands the trimmed text to an OnSendListener.
 * Expression clicks insert spans at the cursor, and delete removes a whole bracketed token. A
 * MaxLengthWatcher reports the remaining length, which switches the send button's background and
 * warns at the limit. The keyboard is requested as soon as the view is built.
 */
package com.cydero.m95xiu.View;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.adapter.ExpressionAdapter;
import com.cydero.m95xiu.bean.ExpressionBean;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.ExpressionUtil;

public class NormalInputView extends LinearLayout implements View.OnClickListener, View.OnTouchListener, ExpressionAdapter.ExpressionClickListener {

    private OnSendListener onSendListener = null;
    private EditText editText;
    private Button sendButton;
    private ImageButton expressionButton;
    private MaxLengthWatcher lengthWatcher;
    private ExpressionView expressionView;
    private InputMethodManager inputMethodManager;
    /**
     * This is the default character limit. setContentMaxLength keeps it and the watcher's limit in
     * step, and the watcher callback and its toast read this field.
     */
    private int maxLength = 140;
    private RelativeLayout inputLayout;
    private Context context;
    /**
     * An integer resource, read as dp and converted to pixels for the send button's side padding.
     */
    private int edgePadding;

    public NormalInputView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public NormalInputView(Context context, AttributeSet att) {
        super(context, att);
        this.context = context;
        initView();
    }

    public OnSendListener getOnSendListener() {
        return onSendListener;
    }

    public void setOnSendListener(OnSendListener onSendListener) {
        this.onSendListener = onSendListener;
    }

    public interface OnSendListener {

        /**
         * The listener receives the EditText along with the trimmed text, so it can clear or
         * refocus the field.
         */
        public void onSend(EditText editText, String content);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send_comment:
                if (onSendListener != null) {
                    onSendListener.onSend(editText, editText.getText().toString().trim());
                }
                // The panel is hidden after a send whether or not a listener is set.
                expressionView.setVisibility(View.GONE);
                break;
            case R.id.ibtn_show_expresstion:
                // The keyboard is hidden before the panel is toggled, so the two are not shown
                // together.
                hideKeyboard();
                if (expressionView.getVisibility() == View.VISIBLE) {
                    expressionView.setVisibility(View.GONE);
                } else {
                    expressionView.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.et_comment:
                expressionView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.et_comment:
                expressionView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        // Returning false lets the EditText still handle the touch for focus and cursor placement.
        return false;
    }

    @Override
    public void onExpressionClick(ExpressionBean expressionBean) {
        int index = editText.getSelectionStart();
        Editable edit = editText.getEditableText();        //先获取Editext当中的内容
        SpannableString spannableString = ExpressionUtil.toSpannable(getContext(), editText, expressionBean.getContent());
        // A cursor inside the text inserts there. A cursor at the end, or a negative index when
        // there is no selection, appends instead.
        if (index >= 0 && index < edit.length()) {
            edit.insert(index, spannableString);
        } else {
            edit.append(spannableString);
        }
    }

    @Override
    public void onDeleteClick(ExpressionBean expressionBean) {
        int index = editText.getSelectionStart();
        String content = editText.getText().toString();
        if (index > 0) {
            // Without a closing bracket just before the cursor, one character is deleted;
            // otherwise everything back to the nearest opening bracket goes. In ab[xy] with the
            // cursor at 6, the bracket found at 2 gives delete(2, 6), leaving ab. With no opening
            // bracket only the closing one is removed, and a cursor at 0 deletes nothing.
            if (!"]".equals(content.substring(index - 1, index))) {
                editText.getText().delete(index - 1, index);
            } else {
                // 删除光标前的整个表情
                int begin = content.lastIndexOf("[", index - 1);
                editText.getText().delete(begin >= 0 ? begin : index - 1, index);
            }
        }
    }

    private void initView() {
        inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.v_normal_input, this);
        edgePadding = context.getResources().getInteger(R.integer.live_room_input_edit_left);
        inputLayout = (RelativeLayout) view.findViewById(R.id.rl_input);
        expressionView = (ExpressionView) view.findViewById(R.id.v_expression);
        expressionView.setOnEmoClickListener(this);
        editText = (EditText) view.findViewById(R.id.et_comment);
        // Focus and the keyboard are requested during construction, right after the EditText is
        // found.
        showKeyboard();
        sendButton = (Button) view.findViewById(R.id.btn_send_comment);
        sendButton.setPadding(AndroidUtils.dpToPx(edgePadding), 0, AndroidUtils.dpToPx(edgePadding), 0);
        expressionButton = (ImageButton) view.findViewById(R.id.ibtn_show_expresstion);
        sendButton.setOnClickListener(this);
        expressionButton.setOnClickListener(this);
        editText.setOnClickListener(this);
        editText.setOnTouchListener(this);
        // The text is cleared before the watcher is added, so this does not trigger its callback.
        editText.setText("");
        lengthWatcher = new MaxLengthWatcher(editText, maxLength) {
            @Override
            public void onRemainingChanged(int remainingLength) {
                // A remaining count equal to the limit selects btn_send_msg_false, and any other
                // count selects btn_send_msg_true. A background resource can replace the padding
                // with the drawable's own, so the side padding is set again each time.
                if (remainingLength == NormalInputView.this.maxLength) {
                    sendButton.setBackgroundResource(R.drawable.btn_send_msg_false);
                    sendButton.setPadding(AndroidUtils.dpToPx(edgePadding), 0, AndroidUtils.dpToPx(edgePadding), 0);
                } else {
                    sendButton.setBackgroundResource(R.drawable.btn_send_msg_true);
                    sendButton.setPadding(AndroidUtils.dpToPx(edgePadding), 0, AndroidUtils.dpToPx(edgePadding), 0);

                }
                // At 0 remaining, a toast states the current limit, for example 140.
                if (remainingLength == 0) {
                    AndroidUtils.showToast(NormalInputView.this.getContext(), "输入超过" + NormalInputView.this.maxLength + "字");
                }
            }
        };
        editText.addTextChangedListener(lengthWatcher);
    }

    public void setContentMaxLength(int max) {
        maxLength = max;
        lengthWatcher.setMaxLength(maxLength);
    }

    public void hideInputPanels() {
        hideKeyboard();
        expressionView.setVisibility(View.GONE);
    }

    public EditText getEditText() {
        return editText;
    }

    public void setInputBgColor(int colorId) {
        // The argument is used directly as a colour value, not looked up as a resource.
        inputLayout.setBackgroundColor(colorId);
    }

    public void setExpressionBgColor(int colorId) {
        expressionView.setBackgroundColor(colorId);
    }

    public void setSendTitle(String sendTitle) {
        sendButton.setText(sendTitle);
    }

    public void setHint(String hint) {
        editText.setHint(hint);
    }

    public void setBtnShowExpressVisiable(boolean isVisiable){
        if (isVisiable){
            expressionButton.setVisibility(View.VISIBLE);
        }else {
            expressionButton.setVisibility(View.GONE);
        }

    }

    public void  showKeyboard(){
        editText.requestFocus();
        // SHOW_FORCED asks the keyboard to stay up until it is explicitly hidden.
        inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
    }

    public void hideKeyboard() {
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public void setSendEnabled(boolean isEnabled) {
        sendButton.setEnabled(isEnabled);
    }

    public void setExpressionViewVisiability(boolean isVisiability) {
        // The panel is shown only when asked for and present; otherwise it is hidden.
        if (null != expressionView && isVisiability) {
            expressionView.setVisibility(View.VISIBLE);
        } else {
            expressionView.setVisibility(View.GONE);
        }
    }

}
