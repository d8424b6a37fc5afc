/*
 * Turns a payment callback into PayResultListener calls and, after a successful payment, starts
 * server-side confirmation in a way that depends on the protocol type. For CTE_HTTP, the param is
 * taken as the order id and an OrderStatusPoller is started. For CTE_HTTPS, an OffLineOrderChecker
 * posts the PayParams. For CTE_NULL, a failed check is reported at once. Any other pay status is
 * passed on with amount 0 and a failed check.
 */
package com.cj.xinhai.show.pay.order;

import android.content.Context;

import com.cj.xinhai.show.pay.callback.PayCallback;
import com.cj.xinhai.show.pay.callback.PayResultListener;
import com.cj.xinhai.show.pay.codes.PayStates;
import com.cj.xinhai.show.pay.codes.Protocols;
import com.cj.xinhai.show.pay.params.PayParams;

/**
 * <pre>
 * 说明：支付回调的接口实现
 * </pre>
 */
public class PayCallbackHandler implements PayCallback {

    private PayParams payParams;
    private PayResultListener listener;
    private Context context;

    public PayCallbackHandler(Context context, PayParams payParams, PayResultListener listener) {
        this.context = context;
        this.payParams = payParams;
        this.listener = listener;
    }

    /**
     * payParams is read when a callback arrives, so a replacement set here applies to every later
     * onPayCallBack.
     */
    public void setPayParams(PayParams payParams) {
        this.payParams = payParams;
    }

    @Override
    public void onPayCallBack(PayStates.PayStatus payStates, Protocols.ProtocolType protocolType, int errCode, Object param) {
        switch (payStates) {
            case PSE_SUCCESSED:
                // With a null listener, nothing is reported and no confirmation starts, even after
                // a successful payment.
                if (listener != null) {
                    // The pay result is reported with the paid amount before confirmation begins.
                    // The money-check result follows later, asynchronously for the HTTP and HTTPS
                    // cases.
                    listener.onPayListener(payStates, payParams.getPayMoney());
                    switch (protocolType) {
                        case CTE_HTTP:
                            OrderStatusPoller.OrderInfo orderInfo = new OrderStatusPoller.OrderInfo();
                            orderInfo.setConsumeType(payParams.getConsumeType());
                            // For CTE_HTTP, param must be the order id String, or the cast throws
                            // ClassCastException.
                            orderInfo.setOrderId((String) param);
                            orderInfo.setSessionId(payParams.getSession_id());
                            orderInfo.setUserId(payParams.getUid() + "");
                            OrderStatusPoller statusPoller = new OrderStatusPoller(orderInfo, listener);
                            statusPoller.start();
                            break;
                        case CTE_HTTPS:
                            OffLineOrderChecker checker = new OffLineOrderChecker(context, payParams, listener);
                            checker.checkOffLineOrder();
                            break;
                        case CTE_NULL:
                            // Reported as PSE_FAILED with consume type 0, even though the payment
                            // itself succeeded.
                            listener.onMoneyCheckListener(PayStates.PayStatus.PSE_FAILED, false, 0, null);
                            break;
                    }
                }
                break;
            default:
                if (listener != null) {
                    // For any non-success status, both listener methods receive the same status,
                    // with amount and consume type set to 0.
                    listener.onPayListener(payStates, 0);
                    listener.onMoneyCheckListener(payStates, false, 0, null);
                }
                break;
        }
    }

    /**
     * Same as calling the constructor with these arguments.
     */
    public static PayCallbackHandler create(Context context, PayParams params, PayResultListener listener) {
        return new PayCallbackHandler(context, params, listener);
    }
}
