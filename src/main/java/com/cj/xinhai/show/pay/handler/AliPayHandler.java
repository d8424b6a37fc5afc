/*
 * Runs an Alipay payment in three stages: pay2 asks the server for signed order data, startAlipay
 * hands that data to the Alipay SDK's PayTask on a worker thread, and the handler turns the
 * outcome into one callback to PayCoreActivity's listener. Every network and SDK result reaches
 * the handler as a message whose what code picks the branch: 0 for an order failure, 1 once order
 * data arrived, 10 for the SDK result string. The static inProgress flag blocks overlapping
 * payments across all instances and is cleared by every branch except 1.
 */
package com.cj.xinhai.show.pay.handler;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.cj.lib.app.http.HttpClient;
import com.cj.xinhai.show.pay.activity.PayCoreActivity;
import com.cj.xinhai.show.pay.codes.PayStates;
import com.cj.xinhai.show.pay.codes.Protocols;
import com.cj.xinhai.show.pay.helper.ApiRequests;
import com.cj.xinhai.show.pay.helper.PayLogger;
import com.cj.xinhai.show.pay.PayManager;
import com.cj.xinhai.show.pay.helper.PayStatistics;
import com.cj.xinhai.show.pay.helper.VirtualCurrencyTracker;
import com.cj.xinhai.show.pay.params.PayParams;

import org.json.JSONObject;

public class AliPayHandler extends PayHandler {
    /**
     * Static, so one payment in flight blocks pay2 on any AliPayHandler instance; set in pay2 and
     * reset only when a message other than 1 is handled, so if none arrives later pay2 calls do
     * nothing.
     */
    private static boolean inProgress = false;
    /**
     * Parameters of the current payment, kept so the result branch can save and track them.
     */
    private PayParams payParams;
    /**
     * Created with no Looper argument, so it binds to the looper of the thread that constructs
     * this handler; messages from the HTTP callback and the SDK thread are handled there.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Every message closes the progress dialog first, including message 1, which is sent
            // once order data is received, so the dialog is gone before the SDK screen takes over.
            dismissProgress();
            switch (msg.what) {
                // Order request failed: reports failure with no data, ends the pay session and
                // frees the flag.
                case 0:
                    if (PayCoreActivity.getOnPayCallback() != null)
                        PayCoreActivity.getOnPayCallback().onPayCallBack(PayStates.PayStatus.PSE_FAILED,
                                Protocols.ProtocolType.CTE_HTTP, 4, null);

                    PayManager.getInstance().finishPay();
                    inProgress = false;
                    break;

                // Only the dialog dismissal above happens; the payment is still running, so
                // inProgress stays set.
                case 1:
                    break;

                case 10:
                    String resultInfo = (String) msg.obj;
                    // A null SDK result is stored as an empty string so the status lookup below
                    // never works on null.
                    AliPayResult.rawResult = resultInfo == null ? "" : resultInfo;
                    int resultStatus = AliPayResult.getResultStatus();

                    PayStates.PayStatus status = PayStates.PayStatus.PSE_FAILED;

                    // 9000 is the only status counted as success, and only then is the charge
                    // marked and the last pay info saved; 6001 and every other value leave the
                    // status as failed.
                    if (resultStatus == 9000) {
                        status = PayStates.PayStatus.PSE_SUCCESSED;

                        VirtualCurrencyTracker.markChargeSuccess();
                        PayCoreActivity.saveLastPayInfo(activity, 4, payParams);
                        PayStatistics.trackPayEvent(activity,
                                "u_pay_alipay", payParams, "");

                    } else if (resultStatus == 6001) {
                        PayStatistics.trackPayEvent(activity,
                                "u_pay_alipay", payParams, "");
                    } else {
                        PayStatistics.trackPayEvent(activity,
                                "u_pay_alipay", payParams, "");
                    }

                    // payData holds the string stored from the order response and is reported
                    // whether the payment succeeded or not.
                    if (PayCoreActivity.getOnPayCallback() != null)
                        PayCoreActivity.getOnPayCallback().onPayCallBack(status,
                                Protocols.ProtocolType.CTE_HTTP, 4, payData);

                    PayManager.getInstance().finishPay();
                    inProgress = false;

                    break;

                // Reports a cancel with no data, then ends the session and frees the flag like the
                // failure branch.
                case 12:
                    if (PayCoreActivity.getOnPayCallback() != null)
                        PayCoreActivity.getOnPayCallback().onPayCallBack(PayStates.PayStatus.PSE_CANCLE,
                                Protocols.ProtocolType.CTE_HTTP, 4, null);

                    PayManager.getInstance().finishPay();
                    inProgress = false;
                    break;

                // Unknown codes only free the flag; no callback is made and the session is not
                // finished.
                default:
                    inProgress = false;
                    break;

            }
        }
    };

    public AliPayHandler(Activity activity) {
        super(activity);
    }

    @Override
    public void pay2(PayParams params) {
        // A call made while a payment is active is ignored, with no callback.
        if (!inProgress) {
            inProgress = true;
            payParams = params;
            showProgress("");
            // Logged before the order request; the success branch later calls markChargeSuccess
            // for the same charge.
            VirtualCurrencyTracker.requestCharge("alipay", params.getConsumeType(), params.getPayMoney(), "");
            requestAlipayOrder(params);
        }
    }

    private void requestAlipayOrder(final PayParams params) {
        // Sends the fields from buildPayParams; the listener receives the parsed JSON response.
        ApiRequests.getForObject("/pay2/alipay/user_payv2.php", buildPayParams(params), new HttpClient.HttpListener() {
            @Override
            public void onHttpListener(boolean isSuccessful, Object temp) {
                handlePayResponse(isSuccessful, (JSONObject) temp);
            }

            public void handlePayResponse(boolean isSuccessful, JSONObject result) {

                Log.v("", "" + isSuccessful);
                Log.v("", "" + result.toString());
                // A successful HTTP call with result 1 queues message 1 and, if the data field
                // exists, starts the SDK; a missing data field, any other result value or a failed
                // call sends message 0 with an error text, the server's msg field when present.
                if (isSuccessful) {
                    if (result.optInt("result", 0) == 1) {
                        // Stored in the shared payData field so the result branch can hand it back
                        // to the caller.
                        payData = result.optString("", "");
                        if (payData != null) {
                            AliPayHandler.this.handler.sendMessage(AliPayHandler.this.handler.obtainMessage(1, payData));
                            PayStatistics.trackPayEvent(activity, "u_pay_alipay", params, "");
                        } else {
                            AliPayHandler.this.handler.sendMessage(AliPayHandler.this.handler.obtainMessage(0, "支付发生异常"));
                            PayStatistics.trackPayEvent(activity, "u_pay_alipay", params, "");
                        }

                        // The signed order string that PayTask.pay needs; without it message 0
                        // ends the payment.
                        String orderInfo = result.optString("data", null); //订单数据
                        if (orderInfo != null) {
                            startAlipay(orderInfo);
                        } else {
                            AliPayHandler.this.handler.sendMessage(AliPayHandler.this.handler.obtainMessage(0, "支付发生异常"));
                            PayStatistics.trackPayEvent(activity, "u_pay_alipay", params, "s_支付发生异常");
                        }

                    } else {
                        AliPayHandler.this.handler.sendMessage(AliPayHandler.this.handler.obtainMessage(0, result.optString("msg", "支付发生异常")));
                        PayStatistics.trackPayEvent(activity, "u_pay_alipay", params, "s_支付发生异常");

                    }
                } else {
                    AliPayHandler.this.handler.sendMessage(AliPayHandler.this.handler.obtainMessage(0, "支付发生异常"));
                    PayStatistics.trackPayEvent(activity, "u_pay_alipay", params, "s_支付发生异常");
                }

            }
        });
    }

    /**
     * 在后台线程启动支付宝支付，结果通过handler返回
     */
    private void startAlipay(final String orderInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // PayTask.pay blocks until the user leaves the Alipay screen, which is why it runs
                // on its own thread and not on the handler's.
                PayTask alipay = new PayTask(activity);
                String result = alipay.pay(orderInfo);
                PayLogger.log("alipay aliResult：" + result);
                // The raw result string goes back as message 10, where its status decides success
                // or failure.
                AliPayHandler.this.handler.sendMessage(AliPayHandler.this.handler.obtainMessage(10, result));
            }
        };
        // A new plain thread per payment; it ends once the result is posted.
        Thread aliThread = new Thread(payRunnable);
        aliThread.start();
    }
}
