/*
 * Runs a phone recharge card payment. pay2 records a pending charge, shows a progress dialog and
 * posts the card number, password, type and amount to the server. The HTTP listener turns the
 * reply into a message for the handler. The handler closes the dialog, reports the outcome through
 * the shared pay callback with channel 6 and ends the pay session through PayManager. The handler
 * reads payParams, so pay2 must set it before any reply can arrive.
 */
package com.cj.xinhai.show.pay.handler;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.cj.lib.app.http.HttpClient.HttpListener;
import com.cj.lib.app.http.HttpClient.RequestParams;
import com.cj.xinhai.show.pay.activity.PayCoreActivity;
import com.cj.xinhai.show.pay.codes.PayStates.PayStatus;
import com.cj.xinhai.show.pay.codes.Protocols.ProtocolType;
import com.cj.xinhai.show.pay.helper.ApiRequests;
import com.cj.xinhai.show.pay.helper.PayLogger;
import com.cj.xinhai.show.pay.PayManager;
import com.cj.xinhai.show.pay.helper.PayStatistics;
import com.cj.xinhai.show.pay.helper.VirtualCurrencyTracker;
import com.cj.xinhai.show.pay.params.PayParams;
import com.cj.xinhai.show.pay.params.PhoneCardPayParams;

import org.json.JSONObject;

/**
 * 手机充值卡支付流程处理器
 * 
 */
public class CardPayHandler extends PayHandler {
	/**
	 * Held so the handler can attach the order to statistics events once the asynchronous reply
	 * comes back.
	 */
	private PayParams payParams;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// Every message closes the progress dialog first, including unknown what values that fall
		// through to default.
		public void handleMessage(android.os.Message msg) {
			dismissProgress();
			switch (msg.what) {
			case 1:// 请求服务器成功
				PayStatistics.trackPayEvent(context,
						"u_pay_phonecard", payParams, "s_联通离线支付成功");
				// obj carries the lk_orderid string, which is an empty string when the server sent
				// none.
				String msg1 = msg.obj == null ? "" : (String) msg.obj;
				
				VirtualCurrencyTracker.markChargeSuccess();		
				if (PayCoreActivity.getOnPayCallback() != null) {
					// 6：手机充值卡渠道
					PayCoreActivity.getOnPayCallback().onPayCallBack(
							PayStatus.PSE_SUCCESSED, ProtocolType.CTE_HTTP,
							6, msg1);

				}
				PayManager.getInstance().finishPay();
				break;

			// Failure always reports an empty message to the callback, whatever text obj carries.
			case 0:
				PayStatistics.trackPayEvent(context,
						"u_pay_phonecard", payParams, "s_联通离线支付失败");
				if (PayCoreActivity.getOnPayCallback() != null)
					PayCoreActivity.getOnPayCallback().onPayCallBack(
							PayStatus.PSE_FAILED, ProtocolType.CTE_HTTP,
							6, "");
				PayManager.getInstance().finishPay();
				break;

			default:
				break;
			}
		};
	};
	private Context context;

	public CardPayHandler(Activity activity) {
		super(activity);
		context = activity;
	}

	@Override
	public void pay2(PayParams params) {
		this.payParams = params;
		showProgress("正在获取订单");
		// Called before the request is sent, so it always comes before the markChargeSuccess call
		// in the handler.
		VirtualCurrencyTracker.requestCharge("phonecard", payParams.getConsumeType(), payParams.getPayMoney(), "手机充值卡");
		// The cast requires callers to pass a PhoneCardPayParams; any other PayParams throws
		// ClassCastException here, after the progress dialog is already showing.
		submitPhoneCardPay((PhoneCardPayParams) params);
	}

	/**
	 * 提交手机充值卡支付
	 * 
	 */
	protected void submitPhoneCardPay(PhoneCardPayParams params) {
		// The base fields from buildPayParams are extended with the card fields. Both amount keys
		// get the same value: payMoney 50 gives "50" for p3_Amt and for pa7_cardAmt.
		RequestParams param = buildPayParams(params);
		param.putString("p3_Amt", String.valueOf(params.getPayMoney()));
		param.putString("p5_Pid", "");
		param.putString("p6_Pcat", "");
		param.putString("p7_Pdesc", "");
		param.putString("pa7_cardAmt", String.valueOf(params.getPayMoney()));// 卡面额
		param.putString("pa8_cardNo", params.getCardNo());// 卡号
		param.putString("pa9_cardPwd", params.getCardPsw());// 卡密码
		param.putString("pd_FrpId", params.getCardType());// 卡类型
		PayLogger.debug("手机充值卡，" + param.toString());
		ApiRequests.getForObject("/pay/yeecard/user_pay.php", param,
				new HttpListener() {
					@Override
					public void onHttpListener(boolean isSuccess, Object obj) {
						handleResponse(isSuccess, (JSONObject) obj);
					}

					public void handleResponse(boolean isSuccess, JSONObject o) {
						PayLogger.debug("手机卡返回的：" + o.toString());
						if (isSuccess) {
							// Only result 1 counts as success; a missing result defaults to 0 and
							// takes the failure message.
							int result = o.optInt("result", 0);
							if (result == 1) {
								handler.sendMessage(handler.obtainMessage(1,
										o.optString("lk_orderid", "")));
							} else {
								handler.sendEmptyMessage(0);
							}
						} else {
							PayLogger.debug("手机卡返回发生异常：");
							handler.sendMessage(handler.obtainMessage(0,
									"支付发生异常"));
						}
					}
				});
	}

}
