/*
 * Payment entry for one SMS channel, whose whole work happens in the constructor. It logs, then
 * posts a failure result to the main thread. Callers keep no reference to the object; the callback
 * is its only output.
 */
package com.cj.xinhai.show.pay.ww.sms.type.epay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cj.xinhai.show.pay.callback.PayCallback;
import com.cj.xinhai.show.pay.codes.PayStates.PayStatus;
import com.cj.xinhai.show.pay.codes.Protocols.ProtocolType;
import com.cj.xinhai.show.pay.helper.PayLogger;
import com.cj.xinhai.show.pay.params.PayParams;

/**
 * 95Pay短信支付: constructing it starts the payment. The billing number and codes of this channel
 * are not part of this build, so no SMS is sent and the payment is reported as failed.
 */
public class Epay95SmsSender {

	public Epay95SmsSender(Context context, final PayParams payParams, final PayCallback payCallback) {
		PayLogger.log("Epay95SmsSender: no billing channel configured");
		// Posted, so the caller finishes setting up before the result arrives.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (payCallback != null) {
					// Sends the caller's own pay type back with CTE_NULL and a null extra.
					// payParams is read here only when a callback exists, and in that case it must
					// not be null.
					payCallback.onPayCallBack(PayStatus.PSE_FAILED, ProtocolType.CTE_NULL,
							payParams.getPayType(), null);
				}
			}
		});
	}
}
