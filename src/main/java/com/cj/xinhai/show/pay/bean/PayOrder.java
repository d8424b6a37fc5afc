/*
 * Serializable bean that carries one payment order: its id, product name, pay type, amount and
 * creation time, each held as a plain mutable field.
 */
package com.cj.xinhai.show.pay.bean;

import java.io.Serializable;

/**
 * <pre>
 * 订单信息：订单id、商品名、支付方式、金额、创建时间
 * </pre>
 */
public class PayOrder implements Serializable {

    private String orderId;
    private String productName;
    private String payType;
    /**
     * Amount is a float, so values such as 0.1 are not stored exactly; format or round it before
     * display or comparison.
     */
    private float amount;
    /**
     * Creation time is kept as a string; this class neither parses nor checks its format.
     */
    private String createTime;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
