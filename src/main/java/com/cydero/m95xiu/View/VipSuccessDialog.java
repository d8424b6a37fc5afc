/*
 * A fixed layout of a title, a content line and a 确定 text, centred in a padded white column.
 * setVip fills the content line, so it should be called before the dialog is shown, or the line
 * stays empty.
 */
package com.cydero.m95xiu.View;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.bean.VipBena;

/**
 * 开通成功: tells which VIP was bought and for how long; a tap on 确定 closes it.
 */
public class VipSuccessDialog extends Dialog {

	private TextView contentText;

	public VipSuccessDialog(Context context) {
		super(context, R.style.DialogTheme);
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER_HORIZONTAL);
		root.setBackgroundColor(Color.WHITE);
		root.setPadding(padding, padding, padding, padding);

		TextView titleText = new TextView(context);
		titleText.setText("开通成功");
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titleText.setTextColor(Color.BLACK);
		root.addView(titleText);

		contentText = new TextView(context);
		contentText.setPadding(0, padding, 0, padding);
		root.addView(contentText);

		TextView okText = new TextView(context);
		okText.setText("确定");
		okText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		okText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		root.addView(okText);

		// Set without layout params, so the window size comes from the theme and the content.
		setContentView(root);
	}

	public void setVip(VipBena vip) {
		// A null VIP type falls back to "VIP"; for example, a null type and 3 months read
		// "恭喜您成功开通VIP3个月". vip itself must not be null.
		contentText.setText("恭喜您成功开通" + (vip.getVipType() == null ? "VIP" : vip.getVipType())
				+ vip.getVipMonth() + "个月");
	}
}
