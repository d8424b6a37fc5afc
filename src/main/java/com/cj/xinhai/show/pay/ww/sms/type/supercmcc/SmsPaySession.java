/*
 * Runs one SMS payment from start to finish. The constructor shows a progress dialog, picks the
 * statistics code and name from the pay type, reports the charge, registers a receiver for the
 * send result, and then waits for DelayManager. For consume type 1 it first asks the server for an
 * order, whose response fills orderId and serverId, and then sends. Otherwise it sends the SMS at
 * once on DeviceUtil.executor. Every outcome ends as a message to the handler: 2 for success, 0
 * for failure. The handler closes the progress dialog, shows the result, calls the PayCallback
 * when OK is tapped, unregisters the receiver and tracks statistics.
 */
package com.cj.xinhai.show.pay.ww.sms.type.supercmcc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.view.View;

import com.cj.lib.app.http.HttpClient.HttpListener;
import com.cj.lib.app.http.HttpClient.RequestParams;
import com.cj.xinhai.show.pay.R;
import com.cj.xinhai.show.pay.callback.PayCallback;
import com.cj.xinhai.show.pay.helper.ApiRequests;
import com.cj.xinhai.show.pay.helper.DelayManager;
import com.cj.xinhai.show.pay.helper.DelayManager.DelayListener;
import com.cj.xinhai.show.pay.helper.DeviceUtil;
import com.cj.xinhai.show.pay.helper.PayConfig;
import com.cj.xinhai.show.pay.helper.PayLogger;
import com.cj.xinhai.show.pay.helper.PayStatistics;
import com.cj.xinhai.show.pay.helper.VirtualCurrencyTracker;
import com.cj.xinhai.show.pay.params.PayParams;
import com.cj.xinhai.show.pay.codes.Protocols.ProtocolType;
import com.cj.xinhai.show.pay.codes.PayStates.PayStatus;
import com.cj.xinhai.show.pay.view.PayDoneDialog;
import com.cj.xinhai.show.pay.view.PayRequestDialog;
import com.cj.xinhai.show.pay.ww.sms.model.SmsChannel;
import com.cj.xinhai.show.pay.ww.sms.checker.LocalEnableChecker;

import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;

public class SmsPaySession {

    private Context context;
    private PayParams params;//充值参数
    private PayCallback callback;//充值回调
    /**
     * Supplies the destination number and the code that buildSmsContent signs. If it is null,
     * sendSms fails at once with message 0.
     */
    private SmsChannel smsInfo;
    //目标支付方式和计费名称
    private String spCode = "";
    private String payName = "";

    /**
     * Both stay empty until an order response with result 1. serverId is appended to the user id
     * in the SMS content, and orderId goes to the success callback for consume type 1.
     */
    private String orderId = "";
    private String serverId = "";


    public SmsPaySession(Context context, PayParams payParams, PayCallback payCallback, SmsChannel smsInfo) {
        // The dialog is shown before any work starts, and each handler message dismisses it. This
        // means every path, success or failure, has to post a message.
        requestDialog = new PayRequestDialog(context);
        requestDialog.show();
        /*充值参数设置*/
        this.context = context;
        this.params = payParams;
        this.smsInfo = smsInfo;
        this.callback = payCallback;
        /*根据充值参数设置计费名称和支付渠道*/
        initPayInfo();
       /*汇报充值动作*/
        VirtualCurrencyTracker.requestCharge(spCode, params.getConsumeType(), params.getPayMoney(), payName);
        unregisterResultReceiver();
        /*系统短信成功与失败回调注册*/
        registerResultReceiver();

        //延时获取
        DelayManager.runAfterDelay(context, new DelayListener() {
            @Override
            public void onFreedGapTimeListener() {

                if (params.getConsumeType() == 1) {
                    PayLogger.log("aaaa", "get orderid----------");
                    requestOrder(params);
                } else {
                    // The send runs on the executor, not on the thread that got the delay
                    // callback.
                    DeviceUtil.executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            sendSms(params.getPayMoney());
                        }
                    });
                }
            }
        });
    }

    //交易ID消息体
    private String buildSmsContent(String transId) {
        // A null or empty code gives null, which sendSms turns into failure. For example, this
        // happens when the amount had no code configured and the map stored "".
        if (transId == null || transId.equals(""))
            return null;

        // For consume type 1 the user id is followed directly by serverId, so user "123" with
        // server id "45" signs "12345". The signer itself returns null when its config is
        // incomplete or an input is not numeric.
        return (params.getConsumeType() == 1) ? SmsSigner.buildMessage(DeviceUtil.getWmImei(),
                DeviceUtil.getSmsImsi(context),
                transId,
                PayConfig.getUserId() + serverId) : SmsSigner.buildMessage(DeviceUtil.getWmImei(),
                DeviceUtil.getSmsImsi(context),
                transId, PayConfig.getUserId()
        );
    }

    /**
     * 发送计费短信
     */
    public void sendSms(int payMoney) {
        if (this.smsInfo == null) {
            PayLogger.log("send smm msg parameters error...");
            handler.sendEmptyMessage(0);
            return;
        }
        String smsPhone = this.smsInfo.getPhone();
        // The code is the per-amount value that SuperPayManager looked up from the pay money.
        String smsSegment = this.buildSmsContent(this.smsInfo.getSmsCode());//交易ID

        PayLogger.log("smm phone-->" + smsPhone + "\n smm content-->" + smsSegment + "\n");
        // Either value can be null: the phone number if the channel has none, or the content for
        // any reason buildSmsContent or SmsSigner returns null. Both cases end as failure.
        if (smsPhone == null || smsSegment == null) {
            PayLogger.log("send smm msg parameters error...");
            handler.sendEmptyMessage(0);
            return;
        }

        try {
			/* 实例化短信管理者 */
            SmsManager smsManager = SmsManager.getDefault();
            // divideMessage splits content that is longer than one SMS. Every part is sent with
            // the same sentIntent, so each part's result reaches the same receiver.
            ArrayList<String> contentList = smsManager.divideMessage(smsSegment);

            for (String text : contentList) {
                smsManager.sendTextMessage(
                        smsPhone,
                        null,
                        text,
                        sentIntent,
                        null);
            }
        } catch (Exception e) {
            // A send exception posts failure. No result broadcast will come for parts that were
            // never sent.
            e.printStackTrace();
            handler.sendEmptyMessage(0);
            PayLogger.log("send smm exception");
        }
    }

    // 发送系统短信所需的PendingIntent
    private PendingIntent sentIntent;
    private BroadcastReceiver resultReceiver;
    private PayRequestDialog requestDialog;

    //注册短信发送结果广播
    private void registerResultReceiver() {
        // A random token in the extras lets the receiver ignore broadcasts on this action that did
        // not come from this session's PendingIntent.
        final String resultToken = Long.toHexString(new SecureRandom().nextLong());
        Intent actionIntent = new Intent("com.cj.process.sms.cmcc.super.pay");
        actionIntent.setPackage(context.getPackageName());
        actionIntent.putExtra("token", resultToken);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching PendingIntent and replaces its
        // extras with this token.
        sentIntent = PendingIntent.getBroadcast(context, 0, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        resultReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null || !resultToken.equals(intent.getStringExtra("token"))) {
                    return;
                }
                // RESULT_OK means the platform sent the message, which posts 2. Any other result
                // code, such as a radio or generic failure, posts 0.
                switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        PayLogger.log("send smm sms successed...");
                        handler.sendEmptyMessage(2);
                        break;
                    default:
                        PayLogger.log("send smm sms failed...");
                        handler.sendEmptyMessage(0);
                        break;
                }
            }

        };
        context.registerReceiver(resultReceiver,
                new IntentFilter("com.cj.process.sms.cmcc.super.pay"));
    }

    //系统短信机制反注册
    private void unregisterResultReceiver() {
        // The field is cleared after the first call, so later calls from the handler do nothing.
        // Unregistering a receiver twice throws IllegalArgumentException.
        if (resultReceiver != null && context != null)
            context.unregisterReceiver(resultReceiver);
        resultReceiver = null;
    }

    private void initPayInfo() {
        // Only pay types 19 and 22 to 29 get real names. Any other type reports under "error".
        switch (params.getPayType()) {
            case 19:
                spCode = "scmcc";
                payName = "超级移动支付";
                break;
            case 22:
                spCode = "spHD";
                payName = "超级移动高清版";
                break;
            case 23:
                spCode = "spGold";
                payName = "超级移动豪华版";
                break;
            case 24:
                spCode = "spElite";
                payName = "超级移动精华版";
                break;
            case 25:
                spCode = "spSpec";
                payName = "超级移动特别版";
                break;
            case 26:
                spCode = "spBle";
                payName = " 超级移动尊贵版 ";
                break;
            case 27:
                spCode = "spIp6";
                payName = "超级移动抢ip6版";
                break;
            case 28:
                spCode = "spExp";
                payName = "超级移动体验版 ";
                break;
            case 29:
                spCode = "spBest";
                payName = "超级移动Best版";
                break;
            default:
                spCode = "error";
                payName = "error";
                break;
        }
    }

    /**
     * 订单号请求
     */
    private void requestOrder(PayParams params) {
        PayLogger.log("aaaa", "super -- > 进入   http 请求  ..............");
        // The request sends uid, session, price, pay type and consume type. Only a JSON reply with
        // result 1 counts as success.
        RequestParams requestParams = new RequestParams();
        requestParams.putString("uid", params.getUid());
        requestParams.putString("session_id", params.getSession_id());
        requestParams.putInt("price", params.getPayMoney());
        requestParams.putInt("pay_type", params.getPayType());
        requestParams.putInt("consume_type", params.getConsumeType());
        PayLogger.log("aaaa", "super -- > " + params.getUid() + "+" + params.getPayMoney() + "+" + params.getPayType() + "+" + params.getConsumeType());
        ApiRequests.getForObject("/pay2/mobile/user_pay.php", requestParams, new HttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean httpSuccessed, JSONObject obj) {
                // obj may be null when the request fails. String concatenation prints it as "null"
                // and does not throw.
                PayLogger.log("aaaa", "httpSuccessed:+" + httpSuccessed + ";--obj.toString():+" + obj);
                if (httpSuccessed && obj != null) {
                    try {
                        int result = obj.optInt("result", 0);

                        if (result == 1) {
                            //获取数据
                            orderId = obj.optString("orderid", "");
                            serverId = obj.optString("id", "");
                            // These fields are set before the send task is queued, so
                            // buildSmsContent reads the server id from this response.
                            DeviceUtil.executor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    sendSms(SmsPaySession.this.params.getPayMoney());
                                }
                            });
                        } else {
                            //订单号请求失败
                            handler.sendEmptyMessage(0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        PayLogger.log("aaaa", "super -- > 进入   http 请求  ...异常");
                        handler.sendEmptyMessage(0);
                    }
                } else {
                    handler.sendEmptyMessage(0);
                }
            }
        });
    }


    /**
     * A Handler built without a Looper binds to the thread that creates the session. Messages
     * posted from executor threads and from the receiver are handled there, where the dialogs are
     * shown.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            requestDialog.dismiss();
            switch (msg.what) {
                case 0:

                    // A failure resets the DelayManager timestamp, and a success (message 2)
                    // updates it.
                    DelayManager.resetFrontTime();
                    //充值提交失败
                    PayDoneDialog dialog = new PayDoneDialog(context) {

                        @Override
                        public void onSureClick(View v) {
                            super.onSureClick(v);
                            // The callback fires only when the user confirms the failure dialog.
                            // Dismissing the dialog in another way never reports the result.
                            if (callback != null) {
                                callback.onPayCallBack(PayStatus.PSE_FAILED,
                                        ProtocolType.CTE_HTTPS, params.getPayType(), null);
                            }
                        }
                    };
                    dialog.getTv_content().setTextColor(context.getResources().getColor(R.color.pay_dialog_content_warn_color));
                    dialog.getTv_content().setText("支付失败,请尝试其他支付方式");
                    dialog.show();
                    //反注册短信接收
                    unregisterResultReceiver();
                    //充值失败
                    PayStatistics.trackPayEvent(context, "u_pay_sms", params, payName + "支付失败");
                    break;
                case 2:
                    DelayManager.updateFrontTime();
                    VirtualCurrencyTracker.markChargeSuccess();
                    // The recorded amount is 0 when the pay money is 10000. Any other amount is
                    // recorded unchanged.
                    LocalEnableChecker.getInstance().record(LocalEnableChecker.EnableType.LE_CMCC, params.getPayMoney() == 10000 ? 0 : params.getPayMoney());
                    PayDoneDialog done = new PayDoneDialog(context) {
                        @Override
                        public void onSureClick(View v) {
                            super.onSureClick(v);
                            if (callback != null) {
                                //充值成功
                                if (params.getConsumeType() == 1) {
                                    callback.onPayCallBack(PayStatus.PSE_SUCCESSED,
                                            ProtocolType.CTE_HTTP, params.getPayType(), orderId);
                                } else {
                                    callback.onPayCallBack(PayStatus.PSE_SUCCESSED,
                                            ProtocolType.CTE_HTTPS, params.getPayType(), null);
                                }
                            }
                        }
                    };
                    done.show();
                    //反注册短信接收
                    unregisterResultReceiver();
                    //充值成功
                    PayStatistics.trackPayEvent(context, "u_pay_sms", params, payName + "充值支付成功");
                    break;
                default:
                    // No shown code posts any code other than 0 or 2. This branch reports failure
                    // straight away, with no dialog.
                    DelayManager.resetFrontTime();
                    //充值提交失败
                    if (callback != null) {
                        callback.onPayCallBack(PayStatus.PSE_FAILED,
                                ProtocolType.CTE_HTTPS, params.getPayType(), null);
                    }
                    //反注册短信接收
                    unregisterResultReceiver();
                    //充值失败
                    PayStatistics.trackPayEvent(context, "u_pay_sms", params, payName + "充值支付失败");
                    break;
            }
        }
    };

}
