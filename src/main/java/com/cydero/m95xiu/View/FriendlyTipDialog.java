/*
 * Shows a tip dialog whose message is an HTML-formatted string resource; the close icon and the
 * sure button both only dismiss it.
 */
package com.cydero.m95xiu.View;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydero.android.gamemarket.mmshow.R;

public class FriendlyTipDialog extends Dialog implements View.OnClickListener{

	public FriendlyTipDialog(Context context) {
		super(context, R.style.DialogTheme);
		initView(context);
	}
	private ImageView closeIcon;
	private Button sureButton;
	private TextView tipView;
 	private Context context;
	private void initView(Context context) {
		this.context = context;
		setContentView(R.layout.frendly_tip_dialog_layout);
		closeIcon = (ImageView) findViewById(R.id.iv_cancel);
		sureButton= (Button) findViewById(R.id.bt_sure);
		tipView = (TextView) findViewById(R.id.tv_tips);
		closeIcon.setOnClickListener(this);
		sureButton.setOnClickListener(this);
	}

	/**
	 * Formats the resource with the fixed text as its argument, then renders its markup with
	 * Html.fromHtml. If the resource has no placeholder, the argument is ignored.
	 */
	public void setTip(int res){
		tipView.setText(Html.fromHtml(context.getString(res,"全部用完")));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_cancel:
			dismiss();
			break;
		case R.id.bt_sure:
			dismiss();
			break;
		default:
			break;
		}
	}
}
