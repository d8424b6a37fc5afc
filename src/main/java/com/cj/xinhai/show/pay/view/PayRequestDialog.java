package com.cj.xinhai.show.pay.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.cj.xinhai.show.pay.R;

/**
 * Non-cancelable dialog that only shows lk_pay_req_dialog_view. The caller closes it with
 * dismiss().
 */
public class PayRequestDialog extends Dialog  implements DialogInterface.OnCancelListener,View.OnClickListener {

	

	public PayRequestDialog(Context context) {
		super(context, R.style.DialogTheme);
			initView();
	}
	
	private PayRequestDialog(Context context, int theme) {
		super(context, theme);
		initView();
	}


	private void initView() {
		setContentView(R.layout.lk_pay_req_dialog_view);
		
		setCancelable(false);
		setOnCancelListener(this);
	}


	/**
	 * Left empty so the back key cannot close the dialog.
	 */
	@Override
	public void onBackPressed() {
	}


	@Override
	public void onCancel(DialogInterface dialog) {
		OnCancelListener(dialog);
	}


	@Override
	public void onClick(View v) {
		
	}
	
	public void OnCancelListener(DialogInterface dialog){
		dismiss();
	}

}
