/*
 * Confirms a finished payment with the server in a single signed POST and reports the outcome to a
 * PayResultListener. checkOffLineOrder sends the user, session, consume type, money and pay type
 * from PayParams, plus device fields and an MD5 code. The reply is handled in the HTTP callback.
 * Every path calls onMoneyCheckListener with PSE_SUCCESSED and uses the boolean to say whether the
 * server accepted the order. The listener is null-checked before each call.
 */
package com.cj.xinhai.show.pay.order;

import android.content.Context;

import com.cj.lib.app.device.PhoneInfo;
import com.cj.lib.app.http.HttpClient;
import com.cj.xinhai.show.pay.callback.PayResultListener;
import com.cj.xinhai.show.pay.codes.PayStates;
import com.cj.xinhai.show.pay.helper.ApiRequests;
import com.cj.xinhai.show.pay.helper.DeviceUtil;
import com.cj.xinhai.show.pay.helper.PayConfig;
import com.cj.xinhai.show.pay.helper.PayLogger;
import com.cj.xinhai.show.pay.params.PayParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 * 说明：离线订单验证
 * </pre>
 */
public class OffLineOrderChecker {
    private PayParams payParams;
    private PayResultListener listener;
    private Context context;

    /**
     * The context is used only to read the ICCID when the request is built.
     */
    public OffLineOrderChecker(Context context, PayParams payParams, PayResultListener listener) {
        this.context = context;
        this.payParams = payParams;
        this.listener = listener;
    }


    /**
     * Builds the parameters and starts the request asynchronously. The result arrives later
     * through the listener, not as a return value.
     */
    public void checkOffLineOrder() {
        HttpClient.RequestParams params = new HttpClient.RequestParams();
        params.putString("uid", "" + payParams.getUid());
        params.putString("sid", payParams.getSession_id());
        params.putString("consume_type", "" + payParams.getConsumeType());
        params.putString("money", "" + payParams.getPayMoney());
        params.putString("pay_type", "" + payParams.getPayType());

        long ctime = System.currentTimeMillis();
        // The value sent as "imsi" comes from PayConfig.getProductName(). If it is null or empty,
        // a fixed fallback string is used so that the code always covers a non-empty value.
        String imsi = PayConfig.getProductName();
        if (imsi == null || imsi.equals("")) {
            imsi = "888888";
        }
        // A null or empty ICCID is replaced with a fixed fallback in the same way.
        String iccid = PhoneInfo.getIccid(context);
        if (iccid == null || iccid.equals("")) {
            iccid = "999999";
        }
        // Signs the request as md5(token + imsi + iccid + ctime). It must use the same imsi, iccid
        // and ctime values that are sent below, in this order, or the server cannot match the
        // code.
        String code = DeviceUtil.md5(PayConfig.getToken() + imsi + iccid + ctime);
        params.putString("imsi", imsi);
        params.putString("iccid", iccid);
        params.putString("ctime", ctime+"");
        params.putString("code", code);

        PayLogger.log("AppOffLineCheckOrder--> params: " + params.toString());


        ApiRequests.postForString("/pay/httpspay/user_pay.php", params, new HttpClient.HttpListener<String>() {
            @Override
            public void onHttpListener(boolean isSuccess, String result) {
                handleResponse(isSuccess, result);
            }

            public void handleResponse(boolean isSuccess, String result) {
                PayLogger.log("OffLineCheckOrder 返回完整的结果11："+result);
                // A failed request or a null body skips parsing and goes straight to the generic
                // failure report.
                if (isSuccess && result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Only result 1 counts as success. A missing "result" reads as 0 and is
                        // handled as a failure.
                        int result_con = jsonObject.optInt("result", 0);
                        if (result_con == 1) { //成功
                            PayLogger.log("OffLineCheckOrder 充值或购买 返回结果说同步成功22");
                            if (listener != null) {
                                // On success the whole response JSON is handed to the listener as
                                // the extra argument.
                                listener.onMoneyCheckListener(PayStates.PayStatus.PSE_SUCCESSED, true, payParams.getConsumeType(), jsonObject);
                            }
                        } else { //失败
                            // getString throws JSONException when "msg" is absent. The catch below
                            // then reports the generic "同步失败" message instead of a server message.
                            String msg = jsonObject.getString("msg");
                            PayLogger.log("OffLineCheckOrder 充值或购买我们服务器同步失败33:原因：" + msg);
                            if (listener != null) {
                                listener.onMoneyCheckListener(PayStates.PayStatus.PSE_SUCCESSED, false, payParams.getConsumeType(), msg);
                            }
                        }
                    } catch (JSONException e) {
                        //解析出错
                        PayLogger.log("OffLineCheckOrder 充值或购买  返回结果，解析出错了44，原因：" + e.toString());
                        e.printStackTrace();
                        if (listener != null) {
                            listener.onMoneyCheckListener(PayStates.PayStatus.PSE_SUCCESSED, false, payParams.getConsumeType(), "同步失败");
                        }
                    }

                } else {
                    if (listener != null) {
                        listener.onMoneyCheckListener(PayStates.PayStatus.PSE_SUCCESSED, false, payParams.getConsumeType(), "同步失败");
                    }
                }
            }
        });

    }
}
