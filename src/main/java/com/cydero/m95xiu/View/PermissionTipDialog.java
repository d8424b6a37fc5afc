/*
 * Builds the tip dialog entirely in code on the DialogTheme style: a white column with a centred
 * title, a message line and a row of two equal-width buttons, sized to four fifths of the screen
 * width. Both buttons go through one onClick, which dismisses the dialog first and then calls the
 * overridable hook for the tapped button, so a subclass acting in onConfirmClick or onCancelClick
 * finds the dialog already closed.
 */
package com.cydero.m95xiu.View;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydero.android.gamemarket.mmshow.R;

/**
 * 提示框 (title "温馨提示", a message, 取消 and 确定), shown e.g. when a permission was refused. Both
 * buttons dismiss it first; override onConfirmClick / onCancelClick to act on them.
 */
public class PermissionTipDialog extends Dialog implements View.OnClickListener {

	private TextView titleView;
	private TextView messageView;
	private TextView cancelView;
	private TextView confirmView;

	public PermissionTipDialog(Activity activity) {
		super(activity, R.style.DialogTheme);
		// 14 dp in pixels, shared by the title, the message and both buttons; for example, a
		// density of 3.0 gives 42 px.
		int padding = (int) (14 * activity.getResources().getDisplayMetrics().density);

		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		titleView = new TextView(activity);
		titleView.setText("温馨提示");
		titleView.setGravity(Gravity.CENTER);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		titleView.setTextColor(Color.BLACK);
		titleView.setPadding(padding, padding, padding, 0);
		root.addView(titleView);

		messageView = new TextView(activity);
		messageView.setGravity(Gravity.CENTER);
		messageView.setPadding(padding, padding, padding, padding);
		root.addView(messageView);

		LinearLayout buttons = new LinearLayout(activity);
		cancelView = newButton(activity, "取消", padding);
		// Width 0 with weight 1 on both buttons splits the row in half, whatever the length of
		// their texts.
		buttons.addView(cancelView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		confirmView = newButton(activity, "确定", padding);
		buttons.addView(confirmView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttons);

		// The width is 80% of the screen in pixels, so a screen 1080 px wide gives 864 px; the
		// height follows the content.
		setContentView(root, new ViewGroup.LayoutParams(activity.getResources().getDisplayMetrics().widthPixels * 4 / 5,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	private TextView newButton(Activity activity, String text, int padding) {
		TextView button = new TextView(activity);
		button.setText(text);
		button.setGravity(Gravity.CENTER);
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		button.setPadding(padding, padding, padding, padding);
		button.setOnClickListener(this);
		return button;
	}

	public TextView getTitleView() {
		return titleView;
	}

	public TextView getMessageView() {
		return messageView;
	}

	public void setMessage(String message) {
		messageView.setText(message);
	}

	public TextView getConfirmView() {
		return confirmView;
	}

	@Override
	public void onClick(View v) {
		dismiss();
		// Any view other than the confirm button counts as cancel; only the two buttons carry this
		// listener.
		if (v == confirmView) {
			onConfirmClick(v);
		} else {
			onCancelClick(v);
		}
	}

	public void onConfirmClick(View view) {
	}

	public void onCancelClick(View view) {
	}
}
