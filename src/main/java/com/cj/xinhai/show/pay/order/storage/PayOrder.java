/*
 * Carries one charge record from the moment it is built, through upload, into a stored row and
 * back. Its twelve fields follow, in declaration order, the columns that PayOrderDao writes, and
 * the setters store values without validation.
 */
package com.cj.xinhai.show.pay.order.storage;

public class PayOrder {
    /**
     * String fields start as "" rather than null, so an order built without input still sends and
     * inserts non-null text; a setter can still put null back, as a query does when a column holds
     * NULL.
     */
    private String uid = "";    //用户id
    private String orderId = "";//订单号
    private String appId = ""; // 游戏id
    private String imei = "";
    private String imsi = "";
    private String channel = "";//渠道号
    /**
     * Int fields default to 0, which is also what an order keeps when buildOrder receives null
     * parameters.
     */
    private int simType = 0;  //sim类型
    private String payCode = ""; //计费点
    private String payTime = ""; //计费时间
    private int consumeType = 0;// 计费类型
    private String phone = "";  //手机号
    /**
     * The amount is stored as text; buildOrder produces it from the pay amount by string
     * concatenation.
     */
    private String money = "";  //价格

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }
    public String getImsi() {
        return imsi;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }


    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public int getSimType() {
        return simType;
    }

    public void setSimType(int simType) {
        this.simType = simType;
    }

    public String getPayCode() {
        return payCode;
    }

    public void setPayCode(String payCode) {
        this.payCode = payCode;
    }

    public String getPayTime() {
        return payTime;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }

    public int getConsumeType() {
        return consumeType;
    }

    public void setConsumeType(int consumeType) {
        this.consumeType = consumeType;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }


}
