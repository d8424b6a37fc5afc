/*
 * Channel handlers and SmsPay report here. PayCoreActivity also sends a cancel with CTE_NULL when
 * the user leaves before paying.
 */
package com.cj.xinhai.show.pay.callback;

import com.cj.xinhai.show.pay.codes.PayStates;
import com.cj.xinhai.show.pay.codes.Protocols;

/**
 * 支付渠道结果回调. With CTE_HTTP param is the server order id, with CTE_HTTPS the order is
 * checked offline, with CTE_NULL there is nothing to verify.
 */
public interface PayCallback {
    void onPayCallBack(PayStates.PayStatus payStates, Protocols.ProtocolType protocolType, int payType, Object param);
}
