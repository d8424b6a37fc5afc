/*
 * Themed progress dialog whose layout holds a progress bar and a message line; setMessage reveals
 * and fills the message.
 */
package com.cydero.m95xiu.View;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cydero.android.gamemarket.mmshow.R;

public class LoadingDialog extends Dialog {

	private ProgressBar progressBar;
	private TextView messageView;

	public LoadingDialog(Context context) {
		super(context, R.style.DialogTheme);
		this.initView();
	}

	private void initView() {
		setContentView(R.layout.progress_dialog);
		progressBar = (ProgressBar) findViewById(R.id.pgb_progress);
		messageView = (TextView) findViewById(R.id.tv_messag);
	}

	/**
	 * These overrides only delegate, so behaviour matches Dialog.
	 */
	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
	}

	@Override
	public void setCancelable(boolean cancelable) {
		super.setCancelable(cancelable);
	}

	@Override
	public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
		super.setOnCancelListener(listener);
	}

	public void setMessage(String message) {
		// Visibility is forced on each call, so the message appears even if the layout starts with
		// it hidden.
		messageView.setVisibility(View.VISIBLE);
		messageView.setText(message);
	}

}
