/*
 * Only a namespace for the nested enum of CMCC billing code kinds. PCTE_NULL is the no-code value,
 * and every other kind has both a plain constant and a matching popup constant.
 */
package com.cj.xinhai.show.pay.ww.sms.paycode;

/**
 * 移动计费代码类型 (_POP: with a confirm popup); the CMCC variants follow SuperPayManager's spType list.
 */
public class PayCodeType {
	public enum PayCodeTypeItem {
		PCTE_NULL, PCTE_MM_PAY, PCTE_MM_HD_PAY, PCTE_MM_GOLD_PAY, PCTE_CMCC_SP_ELITE, PCTE_CMCC_SP_SPEC,
		PCTE_CMCC_SP_NOBLE, PCTE_CMCC_SP_IP6, PCTE_CMCC_SP_EXP, PCTE_CMCC_SP_BEST, PCTE_POP_MM_PAY,
		PCTE_POP_MM_HD_PAY, PCTE_POP_MM_GOLD_PAY, PCTE_CMCC_SP_SPEC_POP, PCTE_CMCC_SP_ELITE_POP,
		PCTE_CMCC_SP_NOBLE_POP, PCTE_CMCC_SP_IP6_POP, PCTE_CMCC_SP_EXP_POP, PCTE_CMCC_SP_BEST_POP
	}
}
