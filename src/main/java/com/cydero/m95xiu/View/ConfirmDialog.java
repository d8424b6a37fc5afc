/*
 * Shows a confirmation dialog with a message, sure and cancel buttons, and a close icon.
 * Subclasses override onSure and onCancel, and each runs after the dialog has dismissed itself.
 * The close icon only dismisses and calls neither hook. Callers set the text through
 * getContentView and getSureButton.
 */
package com.cydero.m95xiu.View;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydero.android.gamemarket.mmshow.R;

public class ConfirmDialog extends Dialog implements View.OnClickListener{

	public TextView getSureButton() {
		return sureButton;
	}

	private Context context;

	public ConfirmDialog(Context context) {
		super(context, R.style.DialogTheme);
		this.context = context;
		initView();
	}

	public TextView getContentView() {
		return contentView;
	}

	private TextView sureButton;
	private TextView cancelButton;
	private TextView contentView;
	private ImageView closeIcon;

	private void initView() {
		setContentView(R.layout.confim_dialog);
		sureButton = (TextView) findViewById(R.id.tv_broadcast_sure);
		cancelButton = (TextView) findViewById(R.id.tv_broadcast_concle);
		contentView = (TextView) findViewById(R.id.tv_content);
		closeIcon = (ImageView) findViewById(R.id.iv_cancel);
		sureButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		closeIcon.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_cancel:
			dismiss();
			break;
		case R.id.tv_broadcast_concle:
			dismiss();
			// Dismiss runs before the hook, so the hook sees a closed dialog.
			onCancel(v);
			break;
		case R.id.tv_broadcast_sure:
			dismiss();
			onSure(v);
			break;
		default:
			break;
		}
	}

	/**
	 * Does nothing by default; subclasses override it to act on confirm.
	 */
	public void onSure(View v){
		
	}
	
	public void onCancel(View v) {
		
	}

}
