/*
 * Confirmation dialog with a content text, a confirm button, a cancel button and a close icon;
 * subclasses override onSure and onCancel to react. Every click first dismisses the dialog and
 * only then runs the matching hook, so a hook that opens another window does so after this one is
 * closed.
 */
package com.cydero.m95xiu.View;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydero.android.gamemarket.mmshow.R;

public class BroadcastDialog extends Dialog implements View.OnClickListener {
	private Activity activity;
	private ImageView closeIcon;
	private TextView sureView, cancelView;
	private TextView contentView;

	public BroadcastDialog(Activity activity) {
		super(activity, R.style.DialogTheme);
		this.activity = activity;
		initView();
	}

	/**
	 * Exposes the content TextView so callers can set the message after construction.
	 */
	public TextView getContentView() {
		return contentView;
	}

	private void initView() {
		setContentView(R.layout.dialog_broadcast_to_anchor_room);
		sureView = (TextView) findViewById(R.id.tv_broadcast_sure);
		cancelView = (TextView) findViewById(R.id.tv_broadcast_concle);
		contentView = (TextView) findViewById(R.id.tv_content);
		sureView.setOnClickListener(this);
		cancelView.setOnClickListener(this);
		closeIcon = (ImageView) findViewById(R.id.iv_cancel);
		closeIcon.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The close icon only dismisses; unlike the two buttons it calls no hook.
		switch (v.getId()) {
		case R.id.tv_broadcast_sure:
			dismiss();
			onSure(v);
			break;
		case R.id.tv_broadcast_concle:
			dismiss();
			onCancel(v);
			break;
		case R.id.iv_cancel:
			dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * Empty by default; override to handle the confirm button.
	 */
	public void onSure(View v) {

	}

	/**
	 * Empty by default; runs for the cancel button but not for the close icon.
	 */
	public void onCancel(View v) {

	}
}
