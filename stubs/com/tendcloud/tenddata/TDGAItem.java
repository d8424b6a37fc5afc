// Stand-in for TalkingData's item-purchase tracking: records and sends nothing.
package com.tendcloud.tenddata;

public class TDGAItem {

    public static void onPurchase(String item, int price, int amount) {
    }
}
