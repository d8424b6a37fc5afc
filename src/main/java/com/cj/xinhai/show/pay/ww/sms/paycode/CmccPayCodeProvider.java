/*
 * Maps a payment amount to the CMCC code type to bill it with; the amount parameter is never read.
 */
package com.cj.xinhai.show.pay.ww.sms.paycode;

import com.cj.xinhai.show.pay.ww.sms.paycode.PayCodeType.PayCodeTypeItem;

/**
 * 移动计费代码: which CMCC code type pays a given amount. No CMCC pay codes are configured in
 * this build, so every amount answers PCTE_NULL (no code: SmsPay rejects the amount).
 */
public class CmccPayCodeProvider {

	public PayCodeTypeItem getPayCodeType(int amount) {
		return PayCodeTypeItem.PCTE_NULL;
	}
}
