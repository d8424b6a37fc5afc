/*
 * Keeps the signing settings, the active pay type and a code for each amount, all loaded from one
 * JSON string, and starts SMS payments with them. loadConfig has to run before pay. Otherwise
 * payType stays 0 and pay reports failure right away. pay attaches the code for the requested
 * amount to a channel, forces the configured pay type onto the params, and hands everything to a
 * new SmsPaySession. That session then reports the result through the callback.
 */
package com.cj.xinhai.show.pay.ww.sms.type.supercmcc;

import android.content.Context;

import com.cj.xinhai.show.pay.callback.PayCallback;
import com.cj.xinhai.show.pay.helper.PayLogger;
import com.cj.xinhai.show.pay.helper.PayStatistics;
import com.cj.xinhai.show.pay.params.PayParams;
import com.cj.xinhai.show.pay.codes.Protocols.ProtocolType;
import com.cj.xinhai.show.pay.codes.PayStates.PayStatus;
import com.cj.xinhai.show.pay.ww.sms.model.SmsChannel;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 超级移动短信支付<br>
 * a.本类实现单例模式,使用 getInstance 方法获得类实例<br>
 * b.请优先调用 loadConfig 方法传入配置,再调用 pay 方法发起支付<br>
 * ***************************************<br>
 * <ul>
 * 配置中用到的字段:<br>
 * <li>spType:短信支付类型 19.超级移动支付 22.高清版 23.豪华版 24.精华版 25.特别版 26.尊贵版 27.抢ip6版 28.体验版 29.BEST</li>
 * <li>appid,appno,appkey,apkpass1,apkpass2,apkpass3:短信签名参数</li>
 * <li>30,20,10,6,2:各充值金额对应的计费代码</li>
 * </ul>
 */
public class SuperPayManager {

    private static SuperPayManager instance = null;
    /**
     * Maps the pay money amounts 30, 20, 10, 6 and 2 to their codes. Any other amount has no entry
     * and gets null.
     */
    private ConcurrentHashMap<Integer, String> smsCodes;

    /**
     * Stays 0 until a config with spType is loaded. pay accepts only 19 and 22 to 29.
     */
    private int payType = 0;
    private SmsPayConfig config;

    private SuperPayManager() {
        smsCodes = new ConcurrentHashMap<Integer, String>();
        config = new SmsPayConfig();
    }

    /**
     * Created on first use and then shared by every caller.
     */
    public static SuperPayManager getInstance() {
        if (null == instance) {
            instance = new SuperPayManager();
        }
        return instance;
    }

    /**
     * 读取配置进行初始化<br>
     * point:请在读取完配置之后调用 pay 方法<br>
     */
    public void loadConfig(String orgin) {
        PayLogger.log("load super pay config");
        // A null, empty or "{}" input returns early and keeps whatever config was loaded before.
        if (orgin == null || orgin.equals("{}") || orgin.equals("")) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(orgin);
            payType = jsonObject.optInt("spType", 0);
            config.setAppId(jsonObject.optString("appid", null));
            config.setAppNo(jsonObject.optString("appno", null));
            config.setAppKey(jsonObject.optString("appkey", null));
            config.setApkPass1(jsonObject.optString("apkpass1", null));
            config.setApkPass2(jsonObject.optString("apkpass2", null));
            config.setApkPass3(jsonObject.optString("apkpass3", null));


            smsCodes.clear();
            String _30 = jsonObject.optString("30", null);
            String _20 = jsonObject.optString("20", null);
            String _10 = jsonObject.optString("10", null);
            String _6 = jsonObject.optString("6", null);
            String _2 = jsonObject.optString("2", null);

            // Each of the five amounts always gets an entry. An absent key is stored as "" because
            // ConcurrentHashMap rejects null values, and an empty code later makes the session
            // fail.
            smsCodes.put(30, jsonObject.optString("30", _30 == null ? "" : _30));
            smsCodes.put(20, jsonObject.optString("20", _20 == null ? "" : _20));
            smsCodes.put(10, jsonObject.optString("10", _10 == null ? "" : _10));
            smsCodes.put(6, jsonObject.optString("6", _6 == null ? "" : _6));
            smsCodes.put(2, jsonObject.optString("2", _2 == null ? "" : _2));
            // The signer keeps copies of these values, so it is refreshed on each successful load.
            // A JSON parse failure skips the refresh.
            SmsSigner.setConfig(config);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 传入相应的充值参数,以发起短信充值请求,结果通过 PayCallback 回调
     */
    public void pay(Context context, PayParams params, PayCallback payCallback) {

        SmsChannel info = new SmsChannel();
        info.setPhone("1065842410");
        // An amount outside the five configured ones gives a null code. The session then fails
        // when it builds the message.
        info.setSmsCode(smsCodes.get(params.getPayMoney()));
        switch (payType) {
            case 19:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
                PayLogger.log("支付方式----->" + payType);
                // The caller's params object is modified so that the session and the statistics
                // see the configured type.
                params.setPayType(payType);
                //短信支付会话类
                new SmsPaySession(context, params, payCallback, info);
                // The session has already started its dialog and delay by the time this event is
                // tracked.
                PayStatistics.trackPayEvent(context, "u_pay_sms", params, getPayName());
                break;
            default:
                // The failure is reported with CTE_NULL and pay type 0, and no dialog is shown.
                if (payCallback != null) {
                    payCallback.onPayCallBack(PayStatus.PSE_FAILED,
                            ProtocolType.CTE_NULL, 0, null);
                }
                break;
        }

    }


    private String getPayName() {
        // Any pay type outside the accepted set keeps "error".
        String result = "error";
        switch (payType) {
            case 19:
                result = "超级移动支付充值";
                break;
            case 22:
                result = "超级移动高清版充值";
                break;
            case 23:
                result = "超级移动豪华版充值";
                break;
            case 24:
                result = "超级移动精华版充值";
                break;
            case 25:
                result = "超级移动特别版充值";
                break;
            case 26:
                result = " 超级移动尊贵版充值 ";
                break;
            case 27:
                result = "超级移动抢ip6版充值";
                break;
            case 28:
                result = "超级移动体验版充值 ";
                break;
            case 29:
                result = "超级移动BEST充值";
                break;
        }
        return result;
    }

}
