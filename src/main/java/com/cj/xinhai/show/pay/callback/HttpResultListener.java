/*
 * Single-method callback for the outcome of an order upload.
 */
package com.cj.xinhai.show.pay.callback;

/**
 * 订单上传结果回调: result is the order that failed to upload, or null.
 */
public interface HttpResultListener {
    void onHttpResult(boolean isSuccess, Object result);
}
