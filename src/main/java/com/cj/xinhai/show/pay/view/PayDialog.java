package com.cj.xinhai.show.pay.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cj.xinhai.show.pay.R;

/**
 * Modal dialog with confirm and cancel buttons. Back and outside taps cannot close it, so one of
 * the buttons must be used. Subclasses override onSureClick and onCancleClick to act before
 * dismissing.
 */
public class PayDialog extends Dialog  implements DialogInterface.OnCancelListener,View.OnClickListener {

	private Button btn_sure,btn_cancel;
	private TextView tv_content;
	private LinearLayout ll_btn_parent;

	
	public Button getBtn_sure() {
		return btn_sure;
	}


	public Button getBtn_cancel() {
		return btn_cancel;
	}


	public TextView getTv_content() {
		return tv_content;
	}

	/**
	 * Exposed so callers can restyle or hide the button row.
	 */
	public LinearLayout getLl_btn_parent(){
		return ll_btn_parent;
	}


	public PayDialog(Context context) {
		super(context, R.style.DialogTheme);
			initView();
	}
	
	public PayDialog(Context context, int theme) {
		super(context, theme);
		initView();
	}


	/**
	 * Both constructors call this, so the getters return non-null views right after construction,
	 * provided lk_pay_dialog_view has all four ids.
	 */
	private void initView() {
		setContentView(R.layout.lk_pay_dialog_view);
		
		tv_content = (TextView) findViewById(R.id.tv_content);
		btn_sure = (Button) findViewById(R.id.btn_sure);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		ll_btn_parent = (LinearLayout) findViewById(R.id.ll_btn_parent);
		
		btn_sure.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		
		// The listener below is still registered in case cancel() is called directly. It only
		// dismisses.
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


	/**
	 * Dispatches by view id, because this dialog is the listener for both buttons.
	 */
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btn_sure){
			onSureClick(v);
		}else if(v.getId() == R.id.btn_cancel){
			onCancleClick(v);
		}
	}
	
	
	public void onSureClick(View v){
		dismiss();
	}
	
	public void onCancleClick(View v){
		dismiss();
	}
	
	public void OnCancelListener(DialogInterface dialog){
		dismiss();
	}

}
