package com.cj.xinhai.show.pay.helper;

import android.content.Context;

import com.cj.xinhai.show.pay.params.PayParams;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class PayStatistics {

    public static String getPayTypeName(int payType) {
        Map<Integer, String> payTypeNameMap = new HashMap<>();
        payTypeNameMap.put(1, "移动在线");
        payTypeNameMap.put(2, "电信天翼在线");
        payTypeNameMap.put(3, "微信支付");
        payTypeNameMap.put(4, "支付宝");
        payTypeNameMap.put(5, "银联");
        payTypeNameMap.put(6, "手机充值卡");
        payTypeNameMap.put(7, "易联");
        payTypeNameMap.put(10, "微派");
        payTypeNameMap.put(11, "天翼2");
        payTypeNameMap.put(12, "电信AI动漫");
        payTypeNameMap.put(13, "EPay");
        payTypeNameMap.put(14, "米粒支付");
        payTypeNameMap.put(15, "微米支付");
        payTypeNameMap.put(16, "移动离线");
        payTypeNameMap.put(17, "联通离线");
        payTypeNameMap.put(18, "电信天翼离线");
        return payTypeNameMap.get(payType);
    }

    public static String getConsumeTypeName(int consumeType) {
        Map<Integer,String> consumeTypeNameMap = new HashMap<>();
        consumeTypeNameMap.put(0, "无");
        consumeTypeNameMap.put(1, "秀币");
        consumeTypeNameMap.put(2, "vip");
        consumeTypeNameMap.put(3, "svip");
        consumeTypeNameMap.put(4, "座驾");
        consumeTypeNameMap.put(5, "同城");
        consumeTypeNameMap.put(6, "广播");
        consumeTypeNameMap.put(7, "点歌");
        consumeTypeNameMap.put(8, "修改昵称");
        consumeTypeNameMap.put(9, "娱乐场");
        return consumeTypeNameMap.get(consumeType);
    }

    public static void trackEvent(Context context, String eventId, String label) {
        if (eventId != null && context != null && label != null) {
            MobclickAgent.onEvent(context, eventId, label);
        }
    }

    public static void trackPayEvent(Context context, String eventId, PayParams payParams, String label) {
        if (payParams != null && context != null) {
            //使用自定义事件方式统计
            Map<String, String> map = new HashMap<String, String>();
            map.put("payType",getPayTypeName(payParams.getPayType()));
            map.put("money",payParams.getPayMoney()+"");
            map.put("consumeType",getConsumeTypeName(payParams.getConsumeType()));
            map.put("channel",PayConfig.getUserId());
            map.put("payState",label);
            MobclickAgent.onEvent(context,eventId,map);
        }
    }
}
