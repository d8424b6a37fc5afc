/*
 * Reads the result code and gift counts of one update; missing keys or a null object give 0 for
 * all three values.
 */
package com.cydero.m95xiu.bean;

import org.json.JSONObject;

/**
 * 免费礼物（苹果）变化
 * result 0：还可继续累计；1：今天已积满；2：用户苹果总数多于10个
 */
public class FreeGiftChangeBean {

    private int result;
    private int totalFreeGift;  //免费礼物总数
    private int addFreeGift;    //一次心跳包有多少个礼物

    public FreeGiftChangeBean(JSONObject json) {
        if (json != null) {
            // A missing "result" becomes 0, which reads as "can still accumulate".
            result = json.optInt("result", 0);
            totalFreeGift = json.optInt("totalFreeGift", 0);
            addFreeGift = json.optInt("addFreeGift", 0);
        }
    }

    public int getResult() {
        return result;
    }

    public int getTotalFreeGift() {
        return totalFreeGift;
    }

    public int getAddFreeGift() {
        return addFreeGift;
    }
}
