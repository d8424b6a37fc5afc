/*
 * Payment entry for one SMS channel, whose whole work happens in the constructor. It logs, then
 * posts to the main thread a failure that goes first to the progress screen and then to the pay
 * callback. Either callback may be null and is then skipped.
 */
package com.cj.xinhai.show.pay.ww.sms.type.unicom;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cj.xinhai.show.pay.callback.PayCallback;
import com.cj.xinhai.show.pay.codes.PayStates.PayStatus;
import com.cj.xinhai.show.pay.codes.Protocols.ProtocolType;
import com.cj.xinhai.show.pay.helper.PayLogger;
import com.cj.xinhai.show.pay.params.PayParams;
import com.cj.xinhai.show.pay.unicom.util.UnicomProgressActivity.UnicomProgressCallback;

/**
 * 联通短信支付: constructing it starts the payment. The billing number and codes of this channel
 * are not part of this build, so no SMS is sent and the payment is reported as failed.
 * The progress screen is told the result too.
 */
public class UnicomEpaySmsSender {

	public UnicomEpaySmsSender(Context context, final PayParams payParams, final PayCallback payCallback,
			final UnicomProgressCallback progressCallback) {
		PayLogger.log("UnicomEpaySmsSender: no billing channel configured");
		// Posted, so the caller finishes setting up before the result arrives.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (progressCallback != null) {
					// Called before the pay callback, so the progress screen always hears false
					// first.
					progressCallback.onPayResult(false);
				}
				if (payCallback != null) {
					// payParams is read only when a pay callback exists, and in that case it must
					// not be null.
					payCallback.onPayCallBack(PayStatus.PSE_FAILED, ProtocolType.CTE_NULL,
							payParams.getPayType(), null);
				}
			}
		});
	}
}
