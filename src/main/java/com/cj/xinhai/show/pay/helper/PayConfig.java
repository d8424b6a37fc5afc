package com.cj.xinhai.show.pay.helper;

import android.content.Context;

import com.cj.xinhai.show.pay.ww.sms.model.SmsChannel;

import java.util.HashMap;

public class PayConfig {
    private static Context context;

    private static String userId = "test001";
    private static String token = "";

    public static String channelName;
    public static String payCode;
    private static boolean enabled = true;
    private static String orderNo = null;
    private static String imei = "";
    private static String productName = "";
    private static boolean canPay = true;
    private static boolean paySwitch = true;
    private static boolean blocked = false;
    private static boolean needConfirm = false;
    private static boolean initialized = false;
    public static int sdkVersion;

    //价格方案
    private static HashMap<Integer, SmsChannel> pricePlanA = null;
    private static HashMap<Integer, SmsChannel> pricePlanB = null;
    private static HashMap<Integer, SmsChannel> pricePlanC = null;
    private static HashMap<Integer, SmsChannel> pricePlanD = null;
    private static HashMap<Integer, SmsChannel> pricePlanE = null;
    private static HashMap<Integer, SmsChannel> pricePlanF = null;

    static {
        if (pricePlanB == null) {
            pricePlanB = new HashMap<Integer, SmsChannel>();
        }

        if (pricePlanA == null) {
            pricePlanA = new HashMap<Integer, SmsChannel>();
            pricePlanA.put(2, new SmsChannel("11802115020", "131000H5000001B000ab001"));
            pricePlanA.put(6, new SmsChannel("11802115060", "131000H5000001B000ac001"));
            pricePlanA.put(10, new SmsChannel("11802115100", "131000H5000001B000ad001"));
            pricePlanA.put(20, new SmsChannel("11802115200", "131000H5000001B000ae001"));
        }

        if (pricePlanC == null) {
            pricePlanC = new HashMap<Integer, SmsChannel>();
            pricePlanC.put(6, new SmsChannel("10655198000", "140825053204"));
            pricePlanC.put(10, new SmsChannel("10655198000", "140825053203"));
            pricePlanC.put(20, new SmsChannel("10655198000", "140825053202"));
            pricePlanC.put(2, new SmsChannel("10655198000", "140825053205"));
        }

        if (pricePlanD == null) {
            pricePlanD = new HashMap<Integer, SmsChannel>();
            pricePlanD.put(6, new SmsChannel("10655477477478", "000005000044"));
            pricePlanD.put(10, new SmsChannel("10655477477478", "000005000048"));
            pricePlanD.put(20, new SmsChannel("10655477477478", "000005000058"));
            pricePlanD.put(2, new SmsChannel("10655477477478", "000005000040"));
        }
        if (pricePlanE == null) {
            pricePlanE = new HashMap<Integer, SmsChannel>();
            pricePlanE.put(6, new SmsChannel("10655198000", "141118069695"));
            pricePlanE.put(10, new SmsChannel("10655198000", "141118069694"));
            pricePlanE.put(20, new SmsChannel("10655198000", "141118069693"));
        }

        if (pricePlanF == null) {
            pricePlanF = new HashMap<>();
            pricePlanF.put(2, new SmsChannel("1065987701", "200cz2701"));
            pricePlanF.put(6, new SmsChannel("1065987701", "600cz2701"));
            pricePlanF.put(10, new SmsChannel("1065987701", "1000cz2701"));
            pricePlanF.put(8, new SmsChannel("1065987701", "800cz2701"));
            pricePlanF.put(4, new SmsChannel("1065987701", "400cz2701"));
            pricePlanF.put(5000, new SmsChannel("1065987701", "50cz2701"));
        }
    }

    public static boolean isSupportedType(int type) {
        boolean suppport = false;
        switch (type) {
            case 0://没有任何类型
            case 2://vip
            case 6://广播
            case 10://点歌
            case 20:
                suppport = true;
                break;
            default://其他类型未开放
                break;
        }
        return suppport;
    }

    private static boolean isBlockedDevice(String imei, String phone) {
        if (imei != null && !imei.equals("")
                && "860000000000001,860000000000002,860000000000003,860000000000004,860000000000005".contains(imei)) {
            PayLogger.log("imei spec...." + imei);
            return true;
        }

        if (phone != null && !phone.equals("")
                && "13800000001,13800000002,13800000003,13800000004,13800000005".contains(phone)) {
            PayLogger.log("phone spec...." + phone);
            return true;
        }

        return false;
    }

    public static void setNeedConfirm(boolean needConfirm) {
        PayConfig.needConfirm = needConfirm;
    }

    public static boolean getBlocked() {
        return blocked;
    }

    public static String getOrderNo() {
        return orderNo;
    }

    public static void setCanPay(boolean canPay) {
        PayConfig.canPay = canPay;
    }

    public static void setOrderNo(String orderNo) {
        PayConfig.orderNo = orderNo;
    }

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        PayConfig.context = context;
    }

    public static String getUserId() {
        return userId;
    }

    public static void setUserId(String userId) {
        PayConfig.userId = userId;
    }

    public static String getToken() {
        return token;
    }

    public static void setToken(String token) {
        PayConfig.token = token;
    }

    public static boolean getEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean enabled) {
        PayConfig.enabled = enabled;
    }

    public static HashMap<Integer, SmsChannel> getPricePlanA() {
        return pricePlanA;
    }

    public static HashMap<Integer, SmsChannel> getPricePlanC() {
        return pricePlanC;
    }

    public static HashMap<Integer, SmsChannel> getPricePlanE() {
        return pricePlanE;
    }

    public static String getImei() {
        return imei;
    }

    public static void setDeviceInfo(String imei, String phone) {
        PayConfig.imei = imei;
        blocked = isBlockedDevice(imei, phone);
    }

    public static String getProductName() {
        return productName;
    }

    public static void setProductName(String productName) {
        PayConfig.productName = productName;
    }

    public static HashMap<Integer, SmsChannel> getPricePlanD() {
        return pricePlanD;
    }

    public static HashMap<Integer, SmsChannel> getPricePlanF() {
        return pricePlanF;
    }

    public static int getSdkVersion() {
        return sdkVersion;
    }

    public static void setSdkVersion(int sdkVersion) {
        PayConfig.sdkVersion = sdkVersion;
    }

    public static String getChannelName() {
        return channelName;
    }

    public static void setChannelName(String channelName) {
        PayConfig.channelName = channelName;
    }
}
