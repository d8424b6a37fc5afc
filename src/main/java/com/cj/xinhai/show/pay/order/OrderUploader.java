/*
 * Uploads every payment order stored in the local PayOrderDao and deletes each one the server
 * accepts. A single shared instance is created lazily by getInstance(). The upload reads all
 * stored orders and closes the DAO before sending anything, then calls PayOrderUploader once per
 * order. Each success callback opens its own DAO to delete that order by pay time. Failed uploads
 * stay stored for the next call.
 */
package com.cj.xinhai.show.pay.order;

import android.content.Context;

import com.cj.xinhai.show.pay.callback.HttpResultListener;
import com.cj.xinhai.show.pay.helper.PayLogger;
import com.cj.xinhai.show.pay.order.storage.PayOrder;
import com.cj.xinhai.show.pay.order.storage.PayOrderDao;
import com.cj.xinhai.show.pay.order.upload.PayOrderUploader;

import java.util.List;

/**
 * <pre>
 * 说明：订单上传类
 * </pre>
 */
public class OrderUploader {

    private static OrderUploader instance = null;

    private OrderUploader() {

    }

    public static OrderUploader getInstance() {
        if (instance == null) {
            instance = new OrderUploader();
        }
        return instance;
    }

    /**
     * 本地订单数据上传
     */
    public void uploadLocalOrders(final Context context) {
        PayOrderDao dao = new PayOrderDao(context);
        // The full list is read and the DAO closed before any upload starts, so the async
        // callbacks never share this DAO instance.
        List<PayOrder> orderList = dao.queryAll();
        dao.close();
        if (orderList != null && orderList.size() > 0) {
            PayLogger.log("本地的订单数量：" + orderList.size() + ",准备上传。");
            for (PayOrder payOrder : orderList) {
                PayOrderUploader.upload(payOrder, new HttpResultListener() {
                    @Override
                    public void onHttpResult(boolean isSuccess, Object result) {
                        if (isSuccess) {
                            PayLogger.log("短代支付完上传订单成功。。。");
                            // Deletion happens only when the callback returns the PayOrder itself.
                            // Pay time is the value used to find the stored row.
                            if (result instanceof PayOrder) {
                                PayOrder orderSuccess = (PayOrder) result;
                                PayOrderDao dao = new PayOrderDao(context);
                                dao.deleteByPayTime(orderSuccess.getPayTime()).close();
                            }
                        } else {
                            PayLogger.log("短代支付完上传订单失败");
                        }
                    }
                });
            }
        } else {
            PayLogger.log("上传本地的订单,本地没有订单");
        }
    }

}
