// Stand-in for TalkingData's virtual-currency charge tracking: records and sends nothing.
package com.tendcloud.tenddata;

public class TDGAVirtualCurrency {

    public static void onChargeRequest(String orderId, String iapId, double currencyAmount,
            String currencyType, double virtualCurrencyAmount, String paymentType) {
    }

    public static void onChargeSuccess(String orderId) {
    }
}
