/*
 * Runs a WeChat payment. pay2 asks the server for an order, and only a reply with code 200 that
 * carries both an order id and a prepay id launches the WeChat SDK with a signed PayReq. Any other
 * reply shows a toast when the server gave a reason, records a failure event and reports failure
 * through the pay callback with channel 3. On the success path the order id and params are handed
 * to WXPayEntryActivity through static setters; this class reports no success itself. The SDK
 * request is sent only after the progress dialog closes.
 */
package com.cj.xinhai.show.pay.handler;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.cj.lib.app.http.HttpClient.HttpListener;
import com.cj.lib.app.http.HttpClient.RequestParams;
import com.cj.xinhai.show.pay.activity.PayCoreActivity;
import com.cj.xinhai.show.pay.codes.PayStates.PayStatus;
import com.cj.xinhai.show.pay.codes.Protocols.ProtocolType;
import com.cj.xinhai.show.pay.helper.ApiRequests;
import com.cj.xinhai.show.pay.helper.DeviceUtil;
import com.cj.xinhai.show.pay.helper.PayConfig;
import com.cj.xinhai.show.pay.helper.PayLogger;
import com.cj.xinhai.show.pay.helper.PayStatistics;
import com.cj.xinhai.show.pay.helper.VirtualCurrencyTracker;
import com.cj.xinhai.show.pay.params.PayParams;
import com.cydero.android.gamemarket.mmshow.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class WeChatPayHandler extends PayHandler {

	/**
	 * Created anew on every launch in launchWeChatPay.
	 */
	private IWXAPI wxApi;

	private PayParams payParams;

	/**
	 * 从服务器获取的微信订单id
	 */
	private String prepayId;
	private android.app.Activity activity2;

	public WeChatPayHandler(Activity activity) {
		super(activity);
		// The same activity given to super; it is used for toasts, statistics and creating the SDK
		// API.
		activity2 = activity;
	}

	public void pay2(PayParams params) {
		this.payParams = params;
		requestOrder();
	}

	/**
	 * 向服务器请求微信订单id
	 */
	private void requestOrder() {
		showProgress("获取订单...");
		RequestParams param = new RequestParams();
		param.putString("uid", payParams.getUid());
		param.putString("session_id", payParams.getSession_id());
		param.putInt("consume_type", payParams.getConsumeType());
		// total_fee is payMoney times 100, so 50 becomes 5000; the card handler sends the amount
		// unscaled.
		param.putInt("total_fee", payParams.getPayMoney() * 100);
		param.putString("description", payParams.getOrder_detail());
		param.putString("imei", PayConfig.getImei());
		PayLogger.info("wechat-----parmars--" + param.toString());
		ApiRequests.getForObject("/app/pay/weixin/95xiu_user_pay.php", param,
				new HttpListener() {

					@Override
					public void onHttpListener(boolean isSuccess, Object obj) {
						handleResponse(isSuccess, (JSONObject) obj);
					}

					public void handleResponse(boolean isSuccess, JSONObject o) {
						Log.v("---dev", "微信向服务器请求的状态：" + isSuccess);
						Log.v("---dev", "微信向服务器请求的结果：" + o.toString());
						PayLogger.info("wechat-----order--" + o.toString());
						if (isSuccess) {
							// optInt gives 0 when code is missing, so such a reply takes the
							// failure path.
							int code = o.optInt("code");
							if (code == 200) {
								JSONObject body = o.optJSONObject("data");
								// Logged as success on code 200 alone. A 200 reply lacking data,
								// oid or prepay_id therefore records both this event and the
								// failure event below.
								PayStatistics.trackPayEvent(activity2,
										"u_pay_wechat", payParams,
										"s_获取服务器订单成功");

								if (body != null) {
									payData = body.optString("oid", null);
									prepayId = body.optString("prepay_id", null);
									if (payData != null && prepayId != null) {
										launchWeChatPay();
										// Returning here is the only way to skip the failure
										// reporting below.
										return;
									}
								}
							} else {// code !=200
								// A duration of 0 is Toast.LENGTH_SHORT; the server's desc text is
								// shown when present.
								Toast.makeText(
										activity2,
										o.optString("desc",
												"订单获取失败，请重试"), 0)
										.show();
							}
						} else {// 服务器响应失败
							Toast.makeText(activity2, "网络连接失败，请重试", 0)
									.show();
						}

						PayStatistics.trackPayEvent(activity2,
								"u_pay_wechat", payParams,
								"s_获取服务器订单失败");

						// payData may be null here, or hold the oid of a 200 reply whose prepay_id
						// was missing.
						if (PayCoreActivity.getOnPayCallback() != null) {
							PayCoreActivity.getOnPayCallback().onPayCallBack(
									PayStatus.PSE_FAILED,
									ProtocolType.CTE_NULL,
									3, payData);
						}
					}
				});
	}

	/**
	 * 使用wx sdk提供的api拉起微信支付
	 */
	private void launchWeChatPay() {
		// Both statics are set before sendReq, and the pending charge is recorded before the SDK
		// is contacted.
		WXPayEntryActivity.setOrderId(payData);
		WXPayEntryActivity.setPayParams(payParams);
		VirtualCurrencyTracker.requestCharge("weChat", payParams.getConsumeType(),
				payParams.getPayMoney(), "微信支付");

		wxApi = WXAPIFactory.createWXAPI(activity2, null);
		// A fresh API object is registered on every launch before the request is sent.
		wxApi.registerApp("YOUR_WECHAT_APP_ID");

		dismissProgress();
		wxApi.sendReq(buildPayRequest());
	}

	/**
	 * 生成微信支付请求参数
	 * 
	 * @return
	 */
	private PayReq buildPayRequest() {
		PayReq request = new PayReq();
		request.appId = "YOUR_WECHAT_APP_ID";
		request.partnerId = "YOUR_WECHAT_PARTNER_ID";
		String wxPayPlayId = prepayId;
		request.prepayId = wxPayPlayId;
		request.packageValue = "Sign=WXPay";
		String nonceStr = genNonceStr();
		request.nonceStr = nonceStr;
		// Seconds since the epoch, as text.
		String timestamp = String.valueOf(currentTimestamp());
		request.timeStamp = timestamp;

		// Keys are added in ascending alphabetical order, and signParams joins them in list order.
		// A new field must therefore go in its sorted place to keep that order.
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("appid", request.appId));
		params.add(new BasicNameValuePair("noncestr", request.nonceStr));
		params.add(new BasicNameValuePair("package", request.packageValue));
		params.add(new BasicNameValuePair("partnerid", request.partnerId));
		params.add(new BasicNameValuePair("prepayid", request.prepayId));
		params.add(new BasicNameValuePair("timestamp", request.timeStamp));
		request.sign = signParams(params);
		return request;
	}

	private String genNonceStr() {
		Random random = new Random();
		// nextInt(10000) gives 0 to 9999, so there are at most 10000 distinct nonces, each the md5
		// of the number's decimal text.
		return DeviceUtil.md5(String.valueOf(random.nextInt(10000)));
	}

	private long currentTimestamp() {
		// Integer division truncates: 12345678 ms gives 12345.
		return System.currentTimeMillis() / 1000L;
	}

	/**
	 * 生成最终的签名sign，按照key=value&的格式拼接后加上key得到
	 * 
	 * @param params
	 * @return
	 */
	private String signParams(List<NameValuePair> params) {
		// For appid=a and noncestr=n the string becomes appid=a&noncestr=n&key=K, with the key
		// after the last &; the DeviceUtil.md5 result is upper-cased to form the sign.
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < params.size(); ++i) {
			builder.append(params.get(i).getName());
			builder.append('=');
			builder.append(params.get(i).getValue());
			builder.append('&');
		}
		builder.append("key=");
		builder.append("YOUR_WECHAT_API_KEY");
		return DeviceUtil.md5(builder.toString())
				.toUpperCase();
	}

}
