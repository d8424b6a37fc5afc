/*
 * Shows a purchase confirmation for one VIP plan and reports the user's choice back. The caller
 * builds it with a listener, fills it with setVip, then shows it. The close icon and the cancel
 * button only dismiss. The submit button hands the stored plan to the listener and then dismisses.
 */
package com.cydero.m95xiu.View;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.bean.VipBena;

public class BuyVipDialog extends Dialog implements View.OnClickListener {

	private Context context;
	private TextView vipNameText;
	private TextView vipTimeText;
	private TextView vipPriceText;
	private TextView discountText;
	private Button cancelButton;
	private Button submitButton; //购买
	private ImageView closeButton;
	private BuyVipListener listener;
	/**
	 * Holds the plan last given to setVip. Submit passes it on as is, so it stays null if setVip
	 * was never called.
	 */
	private VipBena vip;

	public BuyVipDialog(Context context, BuyVipListener listener) {
		super(context, R.style.DialogTheme);
		initViews(context);
		this.listener = listener;
	}

	private void initViews(Context context) {  //初始化控件
		this.context = context;
		setContentView(R.layout.buy_vip_dialog_layout);
		vipNameText = (TextView) findViewById(R.id.tv_vip_name);
		vipTimeText = (TextView) findViewById(R.id.tv_vip_time);
		vipPriceText = (TextView) findViewById(R.id.tv_vip_price);
		discountText = (TextView) findViewById(R.id.tv_discount);
		cancelButton = (Button) findViewById(R.id.bt_cancel_buy);
		submitButton = (Button) findViewById(R.id.bt_submit_buy);
		closeButton = (ImageView) findViewById(R.id.iv_cancel);
		cancelButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
	}

	/**
	 * Must run after the constructor, because the text views are found in initViews. Each label
	 * joins a string resource with the plan's value and a unit suffix.
	 */
	public void setVip(VipBena vipBena) {
		this.vip = vipBena;
		vipNameText.setText(context.getString(R.string.vip_name_text)
				+ vipBena.vipType);
		vipTimeText.setText(context.getString(R.string.vip_time_text)
				+ Integer.toString(vipBena.getVipMonth()) + "个月");
		vipPriceText.setText(context.getString(R.string.vip_account_text)
				+ Integer.toString(vipBena.getVipPrice()) + "秀币");
		// An empty discount shows nothing; otherwise it is wrapped, so "8" becomes "(8折)". The
		// discount must not be null, since equals is called on it.
		discountText.setText(vipBena.getDiscount().equals("")?"":"("+vipBena.getDiscount() + "折"+")");
	}

	@Override
	public void onClick(View view) {  //点击事件
		switch (view.getId()) {
			case R.id.iv_cancel:
				dismiss();
				break;
			case R.id.bt_cancel_buy:
				dismiss();
				break;
			case R.id.bt_submit_buy:
				// A null listener is allowed; the dialog still closes.
				if (listener != null) {
					listener.onBuyVip(vip);
				}
				dismiss();
				break;
			default:
				break;
		}
	}

	public interface BuyVipListener {
		/**
		 * 购买会员时的监听
		 *
		 * @param vip 会员实体
		 */
		void onBuyVip(VipBena vip);
	}

}
