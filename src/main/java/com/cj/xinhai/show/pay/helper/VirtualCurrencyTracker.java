package com.cj.xinhai.show.pay.helper;

import com.tendcloud.tenddata.TDGAVirtualCurrency;

import java.util.Random;

/**
 * 虚拟币消费跟踪统计相关
 *
 */
public class VirtualCurrencyTracker {

	private static String orderId = "";
	
	private static String generateOrderId(String phone){
		long time = System.currentTimeMillis();
		String timelong = String.valueOf(time);
		String result = phone + timelong;
		Random r = new Random(time);
		int r0,r1,r2,r3,r4,r5,r6,r7;
		r0 = r.nextInt(10);
		r1 = r.nextInt(10);
		r2= r.nextInt(10);
		r3 = r.nextInt(10);
		r4 = r.nextInt(10);
		r5= r.nextInt(10);
		r6 = r.nextInt(10);
		r7 = r.nextInt(10);
		result += String.valueOf(r0) + String.valueOf(r1) + String.valueOf(r2)
                + String.valueOf(r3) + String.valueOf(r4)
                + String.valueOf(r5)
                + String.valueOf(r6) + String.valueOf(r7);
		return result;
	}

    public static void requestCharge(String phone,int consumeType,double currencyAmount,String paymentType){
    	
        orderId = generateOrderId(phone);
        
        String iapId = "";
        double currencyValue = 1;
        
        switch(consumeType) {
        case 1:
            iapId = "秀币";
            // 虚拟币数量为金额的100倍
            currencyValue = currencyAmount * 100;
            break;
        case 2:
            iapId = "vip";
            break;
        case 3:
            iapId = "svip";
            break;
        case 4:
            iapId = "座驾";
            break;
        case 5:
            iapId = "同城";
            break;
        case  6:
            iapId = "广播";
            break;
        case 10:
            iapId = "点歌";
            break;
        case 11:
            iapId = "娱乐场";
            break;
        case 12:
            iapId = "修改昵称";
            break;
        }

        TDGAVirtualCurrency.onChargeRequest(
                orderId,
                iapId,
                currencyAmount,
                "CNY",
                currencyValue,
                paymentType);
    }
    
    public static void markChargeSuccess(){
        TDGAVirtualCurrency.onChargeSuccess(orderId);
    }
}
