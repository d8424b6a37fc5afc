/*
 * Receives the result of a WeChat payment and reports it to the pay module. The WeChat SDK
 * delivers its answer as an intent. onCreate and onNewIntent hand that intent to the IWXAPI, which
 * calls back onResp. The order id and PayParams live in static fields shared by every instance, so
 * they must be set through setOrderId and setPayParams before WeChat answers; onResp reports
 * whatever was last set. onResp maps the result code to a status, records statistics and the last
 * payment, notifies the PayCoreActivity callback, and then ends the payment.
 */
package com.cydero.android.gamemarket.mmshow.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.cj.xinhai.show.pay.activity.BasePayActivity;
import com.cj.xinhai.show.pay.activity.PayCoreActivity;
import com.cj.xinhai.show.pay.codes.PayStates;
import com.cj.xinhai.show.pay.codes.Protocols;
import com.cj.xinhai.show.pay.helper.PayLogger;
import com.cj.xinhai.show.pay.PayManager;
import com.cj.xinhai.show.pay.helper.PayStatistics;
import com.cj.xinhai.show.pay.helper.VirtualCurrencyTracker;
import com.cj.xinhai.show.pay.params.PayParams;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends BasePayActivity implements IWXAPIEventHandler {
	private IWXAPI api;
	private static String orderId;
	private static PayParams payParams;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		pageName = "微信支付回调Activity";
		super.onCreate(savedInstanceState);
		PayManager.getInstance().addActivity(this);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		api.handleIntent(getIntent(), this);
	}

	public static String getOrderId() {
		return WXPayEntryActivity.orderId;
	}

	public static void setOrderId(String orderId) {
		WXPayEntryActivity.orderId = orderId;
	}
	public static PayParams getPayParams() {
		return payParams;
	}

	public static void setPayParams(PayParams payParams) {
		WXPayEntryActivity.payParams = payParams;
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return the newest intent. handleIntent then runs onResp again
		// for a reply that arrives while this activity already exists.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		PayLogger.log("weichat onPayFinish, errCode = " + resp.errCode);
		// 5: pay-by-WeChat response
		if (resp.getType() == 5) {
			// 0 means success, -1 failure and -2 cancel. Any other code only ends the payment,
			// with no statistics and no callback.
			if (resp.errCode == 0) {
				VirtualCurrencyTracker.markChargeSuccess();
				PayCoreActivity.saveLastPayInfo(this, 3, payParams);
				PayStatistics.trackPayEvent(this, "u_pay_wechat", payParams, "微信支付成功");
				// The callback is optional, so each branch checks it for null before use. orderId
				// is null here if setOrderId was never called.
				if (PayCoreActivity.getOnPayCallback() != null) {
					PayCoreActivity.getOnPayCallback().onPayCallBack(PayStates.PayStatus.PSE_SUCCESSED, Protocols.ProtocolType.CTE_HTTP,3, orderId);
				}
			} else if (resp.errCode == -1) {
				PayStatistics.trackPayEvent(this, "u_pay_wechat", payParams, "微信支付失败");
				if (PayCoreActivity.getOnPayCallback() != null) {
					PayCoreActivity.getOnPayCallback().onPayCallBack(PayStates.PayStatus.PSE_FAILED, Protocols.ProtocolType.CTE_NULL,3, orderId);
				}
			} else if (resp.errCode == -2) {
				PayStatistics.trackPayEvent(this, "u_pay_wechat", payParams, "微信支付取消");
				if (PayCoreActivity.getOnPayCallback() != null) {
					PayCoreActivity.getOnPayCallback().onPayCallBack(PayStates.PayStatus.PSE_CANCLE, Protocols.ProtocolType.CTE_NULL,3, orderId);
				}
			}
		}
		// This runs for every response, whatever its type or code, so the payment flow always ends
		// here.
		PayManager.getInstance().finishPay();
	}
}
