/*
 * Holds an order id together with a free-text remark, as a plain mutable bean with a getter and
 * setter for each field.
 */
package com.cj.xinhai.show.pay.bean;

/**
 * <pre>
 * 订单记录：订单id与备注
 * </pre>
 */
public class OrderRecord {

    private String orderId;
    private String remark;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
