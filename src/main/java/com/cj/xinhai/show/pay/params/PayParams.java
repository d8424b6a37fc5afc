/*
 * Carries one payment request from the app through the pay screen to the handlers. It is
 * Serializable so PayCoreActivity can receive it as an intent extra. pay stamps the chosen amount
 * and channel on it before a handler runs, and PayManager.startPay fills order_detail when it is
 * null.
 */
package com.cj.xinhai.show.pay.params;

import com.cj.xinhai.show.pay.bean.RechargeConfig;

import java.io.Serializable;

/**
 * 支付参数(各类商品支付参数的基类)
 */
public class PayParams implements Serializable {

    /**
     * Changing this value makes instances serialized under the old value fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 用户id
     */
    private int uid;
    private String account;
    private String nickName;
    private String session_id;
    /**
     * 用户当前秀币
     */
    private int cur_user_coins;
    /**
     * 支付金额(元)
     */
    private int payMoney;
    /**
     * 支付渠道
     */
    private int payType;
    /**
     * 消费类型: 1 秀币 2 vip 3 svip 4 座驾 ...
     */
    private int consumeType;
    private int goods;
    private String order_titile;
    private String order_detail;
    private boolean isForNew;
    /**
     * 当前用户等级的充值优惠配置
     */
    private RechargeConfig discountBean;

    public PayParams() {
        super();
    }

    /**
     * Returned as text, since it is sent as a request value.
     */
    public String getUid() {
        // The int uid is concatenated into text, so a uid never set gives "0". PayCoreActivity
        // parses it back for card orders.
        return "" + uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getSession_id() {
        return session_id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public int getCur_user_coins() {
        return cur_user_coins;
    }

    public void setCur_user_coins(int cur_user_coins) {
        this.cur_user_coins = cur_user_coins;
    }

    public int getPayMoney() {
        return payMoney;
    }

    /**
     * PayCoreActivity.pay overwrites this with the selected amount before any channel runs, so any
     * value the caller set here is replaced.
     */
    public void setPayMoney(int payMoney) {
        this.payMoney = payMoney;
    }

    public int getPayType() {
        return payType;
    }

    /**
     * PayCoreActivity.pay overwrites this with the chosen channel code, for example 4 or 0.
     */
    public void setPayType(int payType) {
        this.payType = payType;
    }

    public int getConsumeType() {
        return consumeType;
    }

    public void setConsumeType(int consumeType) {
        this.consumeType = consumeType;
    }

    public int getGoods() {
        return goods;
    }

    public String getOrder_titile() {
        return order_titile;
    }

    public void setOrder_titile(String order_titile) {
        this.order_titile = order_titile;
    }

    public String getOrder_detail() {
        return order_detail;
    }

    /**
     * If the caller leaves this null, startPay fills it with the default text saved by init.
     */
    public void setOrder_detail(String order_detail) {
        this.order_detail = order_detail;
    }

    public void setIsForNew(boolean isForNew) {
        this.isForNew = isForNew;
    }

    public RechargeConfig getDiscountBean() {
        return discountBean;
    }

    public void setDiscountBean(RechargeConfig discountBean) {
        this.discountBean = discountBean;
    }
}
