/*
 * Runs a payment through the Payeco plugin: pay2 builds a timestamped order with a zero-padded
 * amount, registers a receiver for the plugin's result broadcast and sends the order to the
 * server. The JSON reply is parsed into a MerchantPayInfo and posted as message 1, and the handler
 * starts the plugin activity with it as XML. When the plugin finishes it broadcasts on the same
 * action, the receiver turns the XML into an UpPay and posts message 2, and the handler maps its
 * response code to success, cancel or failure. Message -1 covers failures before that; release
 * unregisters the receiver.
 */
package com.cj.xinhai.show.pay.handler;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cj.lib.app.http.HttpClient;
import com.cj.xinhai.show.pay.activity.PayCoreActivity;
import com.cj.xinhai.show.pay.codes.PayStates;
import com.cj.xinhai.show.pay.codes.Protocols;
import com.cj.xinhai.show.pay.helper.ApiRequests;
import com.cj.xinhai.show.pay.helper.PayLogger;
import com.cj.xinhai.show.pay.PayManager;
import com.cj.xinhai.show.pay.helper.PayStatistics;
import com.cj.xinhai.show.pay.helper.VirtualCurrencyTracker;
import com.cj.xinhai.show.pay.merchant.info.MerchantPayInfo;
import com.cj.xinhai.show.pay.merchant.info.PayExtraInfo;
import com.cj.xinhai.show.pay.params.PayParams;
import com.payeco.android.plugin.PayecoPluginLoadingActivity;
import com.payeco.android.plugin.http.objects.UpPay;
import com.payeco.android.plugin.http.parse.XmlTool;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Calendar;

public class YiLianPayHandler extends PayHandler {

    /**
     * Registered in pay2 and unregistered only in release; each pay2 call replaces it with a new
     * instance.
     */
    private PayecoBroadcastReceiver receiver;
    private PayParams payParams;
    /**
     * Same object as activity, held as a Context for the tracking calls.
     */
    private Context context;
    /**
     * Constructed without a Looper, so it runs on the thread that creates this handler; codes are
     * -1 for failure, 1 for a received order and 2 for the plugin result, and every branch first
     * closes the progress dialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dismissProgress();
            switch (msg.what) {
                // Order request, server reply or broadcast failed: reports failure with no data
                // and ends the pay session. The listener is called without a null check, so one
                // must be registered before pay2.
                case -1:
                    PayStatistics.trackPayEvent(context,
                            "u_pay_yilian",
                            payParams, "");

                    PayCoreActivity
                            .getOnPayCallback()
                            .onPayCallBack(
                                    PayStates.PayStatus.PSE_FAILED,
                                    Protocols.ProtocolType.CTE_HTTP,
                                    7,
                                    null);

                    PayManager.getInstance().finishPay();
                    break;
                case 1:
                    // Hands the server's order to the plugin; the payment stays open until message
                    // 2 arrives.
                    MerchantPayInfo payInfo = (MerchantPayInfo) msg.obj;
                    launchPayecoPlugin(activity, payInfo);
                    PayStatistics.trackPayEvent(context,
                            "u_pay_yilian",
                            payParams, "");
                    break;
                case 2:
                    UpPay upPayReq = (UpPay) msg.obj;
                    // This code comes from the plugin's reply, not from the server's order
                    // response.
                    String respCode = upPayReq.getRespCode();
                    PayLogger.log("" + respCode);
                    // "0000" is success and reports the server order id; any code other than
                    // "0000" and "0002", including null, is failure.
                    if ("0000".equals(respCode)) {
                        @SuppressWarnings("unused")
                        int amount = 0;
                        try {
                            // A malformed amount prints a trace and leaves amount at 0; the
                            // outcome does not depend on it.
                            amount = (int) Double.parseDouble(upPayReq
                                    .getMerchantOrderAmt());
                        } catch (NumberFormatException e1) {
                            e1.printStackTrace();
                        }
                        VirtualCurrencyTracker.markChargeSuccess();
                        PayStatistics.trackPayEvent(context,
                                "u_pay_yilian",
                                payParams, "s_易联支付成功");
                        PayCoreActivity
                                .getOnPayCallback()
                                .onPayCallBack(
                                        PayStates.PayStatus.PSE_SUCCESSED,
                                        Protocols.ProtocolType.CTE_HTTP,
                                        7,
                                        orderId);

                        PayManager.getInstance().finishPay();
                    } else {
                        if ("0002".equals(respCode)) {
                            // 支付结果,支付取消
                            PayStatistics.trackPayEvent(context,
                                    "u_pay_yilian",
                                    payParams, "");
                            PayCoreActivity
                                    .getOnPayCallback()
                                    .onPayCallBack(
                                            PayStates.PayStatus.PSE_CANCLE,
                                            Protocols.ProtocolType.CTE_HTTP,
                                            7,
                                            null);

                            PayManager.getInstance().finishPay();

                        } else {
                            PayStatistics.trackPayEvent(context,
                                    "u_pay_yilian",
                                    payParams, "");
                            PayCoreActivity
                                    .getOnPayCallback()
                                    .onPayCallBack(
                                            PayStates.PayStatus.PSE_FAILED,
                                            Protocols.ProtocolType.CTE_HTTP,
                                            7,
                                            null);

                            PayManager.getInstance().finishPay();
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        ;
    };
    /**
     * Order id from the server reply, passed to the caller on success; stays empty if the reply
     * has no orderid.
     */
    private String orderId = "";

    public YiLianPayHandler(Activity activity) {
        super(activity);
        this.context = activity;
    }

    @Override
    public void release() {
        if (this.receiver != null) {
            activity.unregisterReceiver(receiver);
        }
    }

    @Override
    public void pay2(PayParams params) {
        // Every call starts a new order; there is no in-progress check in this handler.
        payParams = params;
        VirtualCurrencyTracker.requestCharge("payeco",
                payParams.getConsumeType(),
                payParams.getPayMoney(), "");

        showProgress("");
        PayExtraInfo payInfo = new PayExtraInfo();
        // One 14-digit timestamp is used as the order time, the order id and the transaction
        // timeout.
        String timestamp = buildTimestamp();
        payInfo.setMerchantOrderTime(timestamp);
        payInfo.setMerchantOrderId(timestamp);
        payInfo.setTransTimeout(timestamp);
        payInfo.setMerchantOrderDesc(params.getOrder_detail());
        payInfo.setConsumeType(params.getConsumeType());
        payInfo.setGoods(params.getGoods());
        // Sent later as the type field by toRequestParams.
        payInfo.setPayType(7);

        // The result arrives only as a broadcast on this action, so the receiver must be
        // registered before the plugin can finish.
        receiver = new PayecoBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.payeco.plugin.payend.broadcast.resultaa");
        // From API 33 the overload with flags is used with RECEIVER_NOT_EXPORTED, so other apps
        // cannot deliver this broadcast; older versions lack that constant and use the
        // two-argument form.
        if (Build.VERSION.SDK_INT >= 33) {
            activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(receiver, filter);
        }

        // Left-pads the amount with zeros to 12 characters: a payMoney of 600 gives
        // "000000000600"; a value 12 or more characters long gets no padding and is not cut.
        StringBuilder strPayMoney = new StringBuilder();
        String str = "" + params.getPayMoney();
        int length = str.length();
        for (int i = 0; i < 12 - length; i++) {
            strPayMoney.append("0");
        }
        strPayMoney.append(str);
        //动态获取的金额
        payInfo.setMerchantOrderAmt(strPayMoney.toString());

        // Built after the amount is set so the padded amount is part of it; the query string is
        // stored as the sign.
        String td = buildQueryString(payInfo);
        payInfo.setSign(td);

        // Uid is added after the sign string is built, so it is not part of that string.
        payInfo.setUid("" + params.getUid());//添加uid;
        sendOrderRequest(payInfo);
    }

    /**
     * Copies the server-supplied order fields into an UpPay request, serialises it with XmlTool
     * and starts the plugin's loading activity with it as the upPay.Req extra.
     */
    private void launchPayecoPlugin(Activity activity, MerchantPayInfo payInfo) {
        UpPay upPayReq = new UpPay();
        upPayReq.setApplication("UpPay.Req");
        upPayReq.setVersion(payInfo.getVersion());
        upPayReq.setMerchantName(payInfo.getMerchantName());
        upPayReq.setMerchantId(payInfo.getMerchantId());
        upPayReq.setMerchantOrderTime(payInfo.getMerchantOrderTime());
        upPayReq.setMerchantOrderId(payInfo.getMerchantOrderId());
        upPayReq.setMerchantOrderAmt(payInfo.getMerchantOrderAmt());// 金额
        upPayReq.setMerchantOrderDesc(payInfo.getMerchantOrderDesc());
        upPayReq.setTransTimeout(payInfo.getTransTimeout());
        // Must match the action the receiver filters in pay2 and checks in onReceive; otherwise
        // the result never reaches the handler.
        upPayReq.setBackAction("com.payeco.plugin.payend.broadcast.resultaa");
        upPayReq.setConnectType("01");
        upPayReq.setSign(payInfo.getSign());
        upPayReq.setMerchantPublicCert(payInfo.getMerchantPublicCert());

        Intent i = new Intent(activity, PayecoPluginLoadingActivity.class);
        if (upPayReq != null) {
            i.putExtra("upPay.Req", XmlTool.objectToXml(upPayReq));
            activity.startActivity(i);
        }
    }

    /**
     * Builds local time as yyyyMMddHHmmss from Calendar field numbers: 1 year, 2 month, 5 day of
     * month, 11 hour of day, 12 minute, 13 second.
     */
    private static String buildTimestamp() {
        Calendar d = Calendar.getInstance();
        String year = String.valueOf(d.get(1));
        // Calendar months start at 0, hence the +1: field value 2 becomes "03" after padding.
        String month = String.valueOf(d.get(2) + 1);
        // Each part shorter than two digits gets a leading zero, so a four-digit year gives a
        // 14-character result.
        if (month.length() < 2) month = "0" + month;
        String day = String.valueOf(d.get(5));
        if (day.length() < 2) day = "0" + day;
        String hour = String.valueOf(d.get(11));
        if (hour.length() < 2) hour = "0" + hour;
        String minute = String.valueOf(d.get(12));
        if (minute.length() < 2) minute = "0" + minute;
        String second = String.valueOf(d.get(13));
        if (second.length() < 2) second = "0" + second;
        String timestamp = year + month + day + hour + minute + second;
        return timestamp;
    }

    /**
     * Joins seven order fields as name=value pairs separated by & in a fixed order; values are
     * appended as they are without URL encoding, and a null value appends the text "null".
     */
    private String buildQueryString(MerchantPayInfo payInfo) {
        StringBuilder td = new StringBuilder();
        td.append("merchantName").append("=").append(payInfo.getMerchantName());
        td.append("&").append("merchantId").append("=")
                .append(payInfo.getMerchantId());
        td.append("&").append("merchantOrderId")
                .append("=").append(payInfo.getMerchantOrderId());
        td.append("&").append("merchantOrderTime").append("=")
                .append(payInfo.getMerchantOrderTime());
        td.append("&").append("merchantOrderAmt").append("=")
                .append(payInfo.getMerchantOrderAmt());
        td.append("&").append("merchantOrderDesc").append("=")
                .append(payInfo.getMerchantOrderDesc());
        td.append("&").append("transTimeout").append("=")
                .append(payInfo.getTransTimeout());
        return td.toString();
    }

    /**
     * Sends the order to the server and reports the outcome to the handler: message 1 with the
     * parsed order on an accepted code, otherwise message -1.
     */
    private void sendOrderRequest(final PayExtraInfo payInfo) {

        ApiRequests.getForObject("/pay/payeco/user_pay.php", toRequestParams(payInfo), new HttpClient.HttpListener() {
            @Override
            public void onHttpListener(boolean isSuccessful, Object _data) {
                handleOrderResponse(isSuccessful, (JSONObject) _data);
            }

            public void handleOrderResponse(boolean isSuccessful, JSONObject result) {
                if (isSuccessful) {

                    try {
                        // getString throws when code or _data is missing and parseOrder throws on
                        // invalid JSON; both land in the catch and send -1.
                        String code = result.getString("code");
                        String payInfoParam = result.getString("_data");
                        orderId = result.optString("orderid", "");
                        // Parsed before the code is checked, so an unreadable _data ends in -1
                        // even when the code is accepted.
                        MerchantPayInfo order = parseOrder(payInfoParam);
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = order;
                        // "0000" and the empty code both send the parsed order as message 1; any
                        // other code stores the server's desc on the order and sends -1 instead.
                        if ("0000".equals(code)) {
                            YiLianPayHandler.this.handler.sendMessage(msg);
                        } else if ("".equals(code)) {
                            YiLianPayHandler.this.handler.sendMessage(msg);
                        } else if ("".equals(code)) {
                            YiLianPayHandler.this.handler.sendMessage(msg);
                        } else {
                            order.setRespDesc(result.optString("desc", ""));
                            YiLianPayHandler.this.handler.sendEmptyMessage(-1);
                        }

                        try {
                            // Pauses the callback thread for one second after the message is
                            // queued and before logging; an interrupt prints a trace and the
                            // method goes on.
                            Thread.sleep(1000L);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                        PayLogger.log("=====请求订单  返回报文======::" + result.toString());
                    } catch (JSONException e) {
                        YiLianPayHandler.this.handler.sendEmptyMessage(-1);
                        e.printStackTrace();
                    }
                } else {
                    // The HTTP call itself failed.
                    YiLianPayHandler.this.handler.sendEmptyMessage(-1);
                }
            }
        });

    }

    /**
     * Reads the server's order JSON into a MerchantPayInfo; missing keys become empty strings
     * through optString, but text that is not a JSON object throws JSONException.
     */
    public MerchantPayInfo parseOrder(String payInfoParam) throws JSONException {
        MerchantPayInfo payInfo = new MerchantPayInfo();
        JSONObject json = new JSONObject(payInfoParam);
        payInfo.setApplication(json.optString("application"));
        payInfo.setMerchantName(json.optString("merchantName"));
        payInfo.setVersion(json.optString("version"));
        payInfo.setMerchantId(json.optString("merchantId"));
        payInfo.setMerchantOrderId(json.optString("merchantOrderId"));
        payInfo.setMerchantOrderTime(json.optString("merchantOrderTime"));
        payInfo.setOrderReserved(json.optString(""));
        payInfo.setMobileNumber(json.optString("mobileNumber"));
        payInfo.setMerchantOrderDesc(json.optString("merchantOrderDesc"));
        payInfo.setTransTimeout(json.optString("transTimeout"));
        payInfo.setBackEndUrl(json.optString("backEndUrl"));
        payInfo.setSign(json.optString("sign"));
        payInfo.setMerchantPublicCert(json.optString("merchantPublicCert"));
        payInfo.setReserved(json.optString(""));
        payInfo.setMisc(json.optString("misc"));
        payInfo.setRespCode(json.optString("respCode"));
        payInfo.setRespDesc(json.optString("respDesc"));
        payInfo.setMerchantOrderAmt(json.optString("merchantOrderAmt"));//动态获取的金额

        return payInfo;
    }

    /**
     * Maps the PayExtraInfo fields to request fields for the order call; goods, consume_type and
     * type are turned into strings by concatenation.
     */
    public HttpClient.RequestParams toRequestParams(PayExtraInfo info) {
        HttpClient.RequestParams params = new HttpClient.RequestParams();
        params.putString("application", info.getApplication());
        params.putString("version", info.getVersion());
        params.putString("merchantName", info.getMerchantName());
        params.putString("merchantId", info.getMerchantId());
        params.putString("merchantOrderId", info.getMerchantOrderId());
        params.putString("merchantOrderTime", info.getMerchantOrderTime());
        params.putString("", info.getOrderReserved());
        params.putString("mobileNumber", info.getMobileNumber());
        params.putString("merchantOrderDesc", info.getMerchantOrderDesc());
        params.putString("transTimeout", info.getTransTimeout());
        params.putString("backEndUrl", info.getBackEndUrl());
        params.putString("sign", info.getSign());
        params.putString("merchantPublicCert", info.getMerchantPublicCert());
        params.putString("", info.getReserved());
        params.putString("misc", info.getMisc());
        params.putString("respCode", info.getRespCode());
        params.putString("respDesc", info.getRespDesc());
        params.putString("merchantOrderAmt", info.getMerchantOrderAmt());
        params.putString("", info.getExtra());
        params.putString("uid", info.getUid());

        params.putString("goods", "" + info.getGoods());
        params.putString("consume_type", "" + info.getConsumeType());
        params.putString("type", "" + info.getPayType());

        return params;
    }

    /**
     * Inner class so it can post to the enclosing handler; it receives the plugin's end-of-payment
     * broadcast.
     */
    public class PayecoBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.payeco.plugin.payend.broadcast.resultaa".equals(intent
                    .getAction())) {
                // The extras carry the plugin's UpPay reply as XML, which XmlTool turns back into
                // an UpPay for message 2.
                Bundle b = intent.getExtras();
                String upPayReqXml = b.getString("");
                UpPay upPayReq = (UpPay) XmlTool.xmlToObject(
                        upPayReqXml, UpPay.class,
                        1);
                Message msg = new Message();
                msg.what = 2;
                msg.obj = upPayReq;
                YiLianPayHandler.this.handler.sendMessage(msg);
            } else {
                // Any other action is reported as a failure through message -1.
                YiLianPayHandler.this.handler.sendEmptyMessage(-1);
            }
        }
    }
}
