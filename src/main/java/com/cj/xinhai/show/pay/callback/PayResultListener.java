package com.cj.xinhai.show.pay.callback;

import com.cj.xinhai.show.pay.codes.PayStates;

/**
 * 支付结果监听(提供给应用)
 */
public interface PayResultListener {
    /**
     * 支付结果, money is the amount on success and 0 otherwise.
     */
    void onPayListener(PayStates.PayStatus status, int money);

    /**
     * 服务器到账验证结果, data is the server reply (JSONObject) or an error message.
     */
    void onMoneyCheckListener(PayStates.PayStatus status, boolean confirmed, int consumeType, Object data);
}
