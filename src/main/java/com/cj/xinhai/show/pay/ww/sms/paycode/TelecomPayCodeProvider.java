/*
 * Maps a payment amount to a telecom code type. The nested enum holds the no-code value, one plain
 * kind and its popup variant. The amount is never read.
 */
package com.cj.xinhai.show.pay.ww.sms.paycode;

/**
 * 电信计费代码: which telecom code type pays a given amount. No telecom pay codes are configured
 * in this build, so every amount answers TTE_NULL (no code: SmsPay rejects the amount).
 */
public class TelecomPayCodeProvider {

	public enum TelecomPayCodeType {
		TTE_NULL, TTE_AI, TTE_POP_AI
	}

	public TelecomPayCodeType getPayCodeType(int amount) {
		return TelecomPayCodeType.TTE_NULL;
	}
}
