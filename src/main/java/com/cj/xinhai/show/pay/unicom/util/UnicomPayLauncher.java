/*
 * Starts the phone-bill payment screen. It stores the caller's callback in UnicomPayActivity,
 * packs the app name, order number and price into a PayOrder, and sends that as the "paybean"
 * extra.
 */
package com.cj.xinhai.show.pay.unicom.util;

import android.content.Context;
import android.content.Intent;

import com.cj.xinhai.show.pay.R;
import com.cj.xinhai.show.pay.bean.PayOrder;
import com.cj.xinhai.show.pay.params.PayParams;

/**
 * 联通支付
 */
public class UnicomPayLauncher
{

    public static void startPay(Context context, String orderNum, PayParams params,
            UnicomPayActivity.UnicomPayCallback payCallback) {
        UnicomPayActivity.setPayCallback(payCallback);
        // The order number is passed in as productName, and params.getPayMoney() as the price.
        launchPayActivity(context, orderNum, params.getPayMoney());
    }

    private static void launchPayActivity(Context mContext, String productName, int price) {

        String providerStr = mContext.getResources().getString(R.string.app_name);
        PayOrder payOrder = new PayOrder();
        payOrder.setOrderId(providerStr);
        payOrder.setProductName(productName);
        payOrder.setAmount(price);
        // Only 6, 10, 20 and 30 get a price label; any other price leaves payType unset by this
        // method.
        switch (price) {
            case 6:
                payOrder.setPayType("秀场六元");
                break;
            case 10:
                payOrder.setPayType("秀场十元");
                break;
            case 20:
                payOrder.setPayType("秀场二十元");
                break;
            case 30:
                payOrder.setPayType("秀场三十元");
                break;

            default:
                break;
        }
        payOrder.setCreateTime("4000000000");
        Intent intent = new Intent(mContext, UnicomPayActivity.class);
        intent.putExtra("paybean", payOrder);
        mContext.startActivity(intent);
    }

}
