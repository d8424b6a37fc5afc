/*
 * Serializable order record whose seven fields start as empty strings and are read through
 * getters.
 */
package com.teltavik.model;

import java.io.Serializable;

public class OrderInfo implements Serializable {
    private String title = "";
    private String code = "";
    private String name = "";
    private String amount = "";
    private String remark = "";
    private String channel = "";
    private String orderNo = "";

    /**
     * Arguments arrive in the order name, code, title, amount, remark, channel. orderNo is not set
     * here and, having no getter or setter in this class, stays empty.
     */
    public OrderInfo(String name, String code, String title, String amount, String remark, String channel) {

        this.name = name;
        this.code = code;
        this.title = title;
        this.amount = amount;
        this.remark = remark;
        this.channel = channel;

    }

    public String getName() {
        return name;
    }

    public String getAmount() {
        return amount;
    }

    public String getCode() {
        return code;
    }

    public String getChannel() {
        return channel;
    }

    public String getTitle() {
        return title;
    }

    public String getRemark() {
        return remark;
    }
}
