package com.cj.xinhai.show.pay.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cj.xinhai.show.pay.R;

/**
 * Single-button notice dialog. Like PayDialog, back and outside taps cannot close it.
 */
public class PayDoneDialog extends Dialog  implements DialogInterface.OnCancelListener,View.OnClickListener {

	private Button btn_sure;
	private TextView tv_content;



	
	public Button getBtn_sure() {
		return btn_sure;
	}

	
	public TextView getTv_content() {
		return tv_content;
	}

	public PayDoneDialog(Context context) {
		super(context, R.style.DialogTheme);
			initView();
	}
	
	public PayDoneDialog(Context context, int theme) {
		super(context, theme);
		initView();
	}


	/**
	 * Layout lk_pay_done_dialog_view must contain tv_content and btn_sure, or setOnClickListener
	 * fails.
	 */
	private void initView() {
		setContentView(R.layout.lk_pay_done_dialog_view);
		
		tv_content = (TextView) findViewById(R.id.tv_content);
		btn_sure = (Button) findViewById(R.id.btn_sure);

		
		btn_sure.setOnClickListener(this);

		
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
		if(v.getId() == R.id.btn_sure){
			onSureClick(v);
		}
	}
	
	
	public void onSureClick(View v){
		dismiss();
	}
	
	
	public void OnCancelListener(DialogInterface dialog){
		dismiss();
	}

}
