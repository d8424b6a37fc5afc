/*
 * Extends CustomEditText by adding one more child, a grey 13 sp "忘记密码" label pinned to the right
 * end and centred vertically. The label is exposed so the login view can change its text, width or
 * visibility, and reset only clears the inner EditText.
 */
package com.cydero.m95xiu.View;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 登录输入框: the CustomEditText (text, clear button, change callback) with a text at its right end,
 * "忘记密码" on the password field and the account-list arrow place on the account field; the login
 * view sets its width and visibility.
 */
public class MineLoginEditText extends CustomEditText {

	private TextView tv_forget;

	public MineLoginEditText(Context context) {
		super(context);
		addForgetView(context);
	}

	public MineLoginEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		addForgetView(context);
	}

	private void addForgetView(Context context) {
		tv_forget = new TextView(context);
		// The label gets a fixed id from the app's R class, so code can find it by id as well as
		// through getTv_forget.
		tv_forget.setId(com.cydero.android.gamemarket.mmshow.R.id.tv_forget);
		tv_forget.setText("忘记密码");
		tv_forget.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		tv_forget.setTextColor(Color.GRAY);
		tv_forget.setGravity(Gravity.CENTER);
		addView(tv_forget, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
				Gravity.RIGHT | Gravity.CENTER_VERTICAL));
	}

	public TextView getTv_forget() {
		return tv_forget;
	}

	/**
	 * Empties the field (the clear button hides with it).
	 */
	public void reset() {
		getEditText().setText("");
	}
}
