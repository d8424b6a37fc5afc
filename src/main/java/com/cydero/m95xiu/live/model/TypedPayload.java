/*
 * Wraps an untyped data object, plus an optional extra, with an int type that tells the consumer
 * what to cast data to. type and data can be changed later, while extra is set only by the
 * three-argument constructor.
 */
package com.cydero.m95xiu.live.model;

/**
 *
 * TypedPayload
 * 消息体封装类
 * 带有任意类型的数据，通过type来判断返回的数据类型来强行转换
 *
 */
public class TypedPayload {

    private int type;
    private Object data;
    private Object extra;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public Object getExtra() {
        return extra;
    }

    public TypedPayload() {}

    public TypedPayload(int type, Object data) {
        this.type = type;
        this.data = data;
    }

    public TypedPayload(int type, Object data, Object extra) {
        this.type = type;
        this.data = data;
        this.extra = extra;
    }

}
