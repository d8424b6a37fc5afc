/*
 * Runs a UnionPay card payment in two stages. pay2 asks the server for a transaction number, and a
 * successful reply starts the UnionPay SDK payment activity. The SDK's answer returns through
 * onActivityResult, which maps its pay_result text to a PayStatus and reports it through the
 * shared pay callback with channel 5. The order id from the first reply is kept in payData so the
 * final callback can carry it. Server failures go through the handler instead, which closes the
 * progress dialog and ends the pay session.
 */
package com.cj.xinhai.show.pay.handler;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.cj.lib.app.http.HttpClient.HttpListener;
import com.cj.xinhai.show.pay.activity.PayCoreActivity;
import com.cj.xinhai.show.pay.codes.PayStates.PayStatus;
import com.cj.xinhai.show.pay.codes.Protocols.ProtocolType;
import com.cj.xinhai.show.pay.helper.ApiRequests;
import com.cj.xinhai.show.pay.helper.PayLogger;
import com.cj.xinhai.show.pay.PayManager;
import com.cj.xinhai.show.pay.helper.PayStatistics;
import com.cj.xinhai.show.pay.helper.VirtualCurrencyTracker;
import com.cj.xinhai.show.pay.params.PayParams;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import org.json.JSONObject;

public class UnionPayHandler extends PayHandler {
	/**
	 * Set in pay2 and read later by the handler and by onActivityResult, both of which run after
	 * the request returns.
	 */
	private PayParams payParams;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			// Because every message closes the dialog, what 20 can serve only to close it: it
			// falls through to default.
			dismissProgress();
			switch (msg.what) {

			case 1:// 获取服务器成功
				PayStatistics.trackPayEvent(context, "u_pay_union",
						payParams, "s_银联获取服务器订单成功");
				if (PayCoreActivity.getOnPayCallback() != null)
					PayCoreActivity.getOnPayCallback().onPayCallBack(
							PayStatus.PSE_SUCCESSED, ProtocolType.CTE_HTTP,
							5,
							(String) msg.obj);
				PayManager.getInstance().finishPay();

				break;
			case 0:// 获取服务器失败
				PayStatistics.trackPayEvent(context, "u_pay_union",
						payParams, "s_银联获取服务器订单失败");
				if (PayCoreActivity.getOnPayCallback() != null)
					PayCoreActivity.getOnPayCallback().onPayCallBack(
							PayStatus.PSE_FAILED, ProtocolType.CTE_HTTP,
							5,
							(String) msg.obj);
				PayManager.getInstance().finishPay();

				break;
			default:
				break;
			}
		};
	};

	private Context context;

	public UnionPayHandler(Activity activity) {
		super(activity);
		context = activity;
	}

	@Override
	public void pay2(PayParams params) {
		this.payParams = params;
		showProgress("获取订单...");
		VirtualCurrencyTracker.requestCharge("unionpay", payParams.getConsumeType(), payParams.getPayMoney(), "银联卡支付");
		requestUnionOrder(params);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null data intent reports nothing and leaves the pay session open.
		if (data != null) {
			String str = data.getExtras().getString("pay_result");
			// Starts as failed, so a pay_result other than success, fail or cancel reports failure
			// without any statistics event.
			PayStatus status = PayStatus.PSE_FAILED;
			if (str.equalsIgnoreCase("success")) {
				status = PayStatus.PSE_SUCCESSED;
				VirtualCurrencyTracker.markChargeSuccess();
				// Only a successful payment saves the last pay info.
				PayCoreActivity.saveLastPayInfo(activity,
						5, payParams);
				PayStatistics.trackPayEvent(context, "u_pay_union",
						payParams, "s_银联支付成功");
			} else if (str.equalsIgnoreCase("fail")) {
				status = PayStatus.PSE_FAILED;
				PayStatistics.trackPayEvent(context, "u_pay_union",
						payParams, "s_银联支付失败");
			} else if (str.equalsIgnoreCase("cancel")) {
				status = PayStatus.PSE_CANCLE;
				PayStatistics.trackPayEvent(context, "u_pay_union",
						payParams, "s_银联支付失败");
			}
			if (PayCoreActivity.getOnPayCallback() != null)
				PayCoreActivity.getOnPayCallback().onPayCallBack(status,
						ProtocolType.CTE_HTTP,
						5, payData);
			PayManager.getInstance().finishPay();
		}
	}

	/**
	 * 向服务器请求银联订单
	 * 
	 * @param params
	 */
	private void requestUnionOrder(PayParams params) {
		ApiRequests.getForObject("/pay/uppay/user_pay.php",
				buildPayParams(params), new HttpListener() {
					@Override
					public void onHttpListener(boolean isSuccess, Object obj) {
						handleResponse(isSuccess, (JSONObject) obj);
					}

					public void handleResponse(boolean isSuccess, JSONObject o) {
						Log.v("---dev", "银联向服务器请求的状态：" + isSuccess);
						Log.v("---dev", "银联向服务器请求的结果：" + o.toString());
						PayLogger.debug("uniconPay requset：" + o.toString());
						if (isSuccess) {
							int resultCode = o.optInt("result", 0);
							if (resultCode == 1) {// 成功
								// A missing tn yields null here, not an empty string, so the null
								// check below catches it.
								String tn = o.optString("tn", null);
								if (tn != null) {// 获取Tn
													// 成功，调用银联支付
									startUnionPay(tn);
								} else {
									// This failure message is queued ahead of the what 20 message
									// below; both close the dialog.
									handler.sendMessage(handler.obtainMessage(0,
											"支付发生异常"));
								}
								// Stored for the callback in onActivityResult, and set even when
								// tn is missing.
								payData = o.optString("order", "");
								// 仅用于关闭进度框
								handler.sendEmptyMessage(20);
							} else if (resultCode == 0) {// 返回 "result":0 表示失败
								// The server's msg text becomes the failure text, with a fixed
								// fallback. A result other than 0 or 1 sends no message at all, so
								// the progress dialog stays open.
								handler.sendMessage(handler.obtainMessage(0,
										o.optString("msg", "支付发生异常")));
							}
						} else {
							handler.sendMessage(handler.obtainMessage(0,
									"支付发生异常"));// 获取服务器订单失败
						}

					}
				});

	}

	/**
	 * 调用银联支付
	 * 
	 * @param tn
	 */
	private void startUnionPay(final String tn) {
		// startPayByJAR runs on a new thread rather than the caller's; its outcome comes back
		// through the activity's onActivityResult.
		new Thread(new Runnable() {
			public void run() {
				UPPayAssistEx.startPayByJAR(activity, PayActivity.class, null,
						null, tn, "00");
			}
		}).start();
	}
}
