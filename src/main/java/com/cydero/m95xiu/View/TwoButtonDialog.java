/*
 * Shows a confirm/cancel dialog; each button dismisses and then calls its overridable hook. A
 * back-key cancel calls neither hook, since no cancel listener is set.
 */
package com.cydero.m95xiu.View;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cydero.android.gamemarket.mmshow.R;

public class TwoButtonDialog  extends Dialog implements View.OnClickListener{

	public TwoButtonDialog(Context context) {
		super(context, R.style.DialogTheme);
		initView();
	}

	private TextView confirmBtn;
	private TextView cancleBtn;
	private TextView contentView;

	private void initView() {
		setContentView(R.layout.dialog_confirm);
		cancleBtn = (TextView) findViewById(R.id.tv_cancle);
		confirmBtn = (TextView) findViewById(R.id.tv_confirm);
		contentView = (TextView) findViewById(R.id.tv_content);
		cancleBtn.setOnClickListener(this);
		confirmBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_cancle:
				dismiss();
				// Dismiss runs before the hook, so the hook sees a closed dialog.
				onCancel(v);
				break;
			case R.id.tv_confirm:
				dismiss();
				onConfirm(v);
				break;
			default:
				break;
		}
	}

	public void onConfirm(View v){

	}

	public void onCancel(View v) {

	}

	/**
	 * Callers set the message through this view.
	 */
	public TextView getContentView() {
		return contentView;
	}
}
