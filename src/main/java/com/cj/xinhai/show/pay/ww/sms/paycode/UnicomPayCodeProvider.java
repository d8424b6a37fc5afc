/*
 * Maps a payment amount to a unicom code type. The enum holds the no-code value plus plain and
 * popup variants of both EPAY versions. The amount is never read.
 */
package com.cj.xinhai.show.pay.ww.sms.paycode;

/**
 * 联通计费代码: which unicom code type pays a given amount. No unicom pay codes are configured in
 * this build, so every amount answers UPTE_NULL (no code: SmsPay rejects the amount).
 */
public class UnicomPayCodeProvider {

	public enum UnicomPayCodeType {
		UPTE_NULL, UPTE_EPAY, UPTE_POP_EPAY, UPTE_EPAY_V2, UPTE_POP_EPAY_V2
	}

	public UnicomPayCodeType getPayCodeType(int amount) {
		return UnicomPayCodeType.UPTE_NULL;
	}
}
