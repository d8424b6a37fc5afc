/*
 * Builds charge orders from payment parameters and device data, posts them as form fields to
 * /chargeback/orderv2.php, and stores the ones that fail locally. buildOrder fills the user, app,
 * device, phone and amount fields. fillOrder then adds the order id, pay code, pay time and SIM
 * type that buildOrder leaves at their defaults. uploadOrSave posts the order and inserts it
 * through PayOrderDao when the server does not confirm it. Outcomes arrive through
 * HttpResultListener callbacks, not return values.
 */
package com.cj.xinhai.show.pay.order.upload;

import android.content.Context;

import com.cj.lib.app.device.PhoneInfo;
import com.cj.lib.app.http.HttpClient.HttpListener;
import com.cj.lib.app.http.HttpClient.RequestParams;
import com.cj.xinhai.show.pay.callback.HttpResultListener;
import com.cj.xinhai.show.pay.helper.ApiRequests;
import com.cj.xinhai.show.pay.helper.PayConfig;
import com.cj.xinhai.show.pay.helper.PayLogger;
import com.cj.xinhai.show.pay.params.PayParams;
import com.cj.xinhai.show.pay.order.storage.PayOrder;
import com.cj.xinhai.show.pay.order.storage.PayOrderDao;
import com.cj.xinhai.show.pay.ww.sms.support.PricingConfig;

/**
 * 数据上报器
 *
 */
public class PayOrderUploader {
	/**
	 * 上传数据到服务端
	 * @param order
	 * @param listener
	 */
    public static void upload(final PayOrder order, final HttpResultListener listener){
        // A null order is ignored: no request is sent and the listener is never called.
        if(order != null){
            RequestParams params = new RequestParams();
            params.put("uid", order.getUid());
            params.put("order", order.getOrderId());
            params.put("gid", order.getAppId());  //game_id

            params.put("cn", order.getChannel());
            // Ints become strings by concatenation, so simType 2 is sent as "2"; money gets the
            // same treatment, so a null amount would go out as the text "null".
            params.put("type",order.getSimType()+"");
            params.put("imei", order.getImei());
            params.put("imsi", order.getImsi());
            
            params.put("paycode", order.getPayCode());
            params.put("time", order.getPayTime());
            params.put("consumetype", order.getConsumeType()+"");
            params.put("phone", order.getPhone());
            params.put("money", order.getMoney()+"");

            
            PayLogger.info("短代支付上传订单号："+order.getOrderId());
            
            // The callback casts the result to org.json.JSONObject; any other type throws
            // ClassCastException inside the callback.
            ApiRequests.postForObject("/chargeback/orderv2.php", params, new HttpListener() {
				@Override
				public void onHttpListener(boolean success, Object result) {
					handleResponse(success, (org.json.JSONObject)result);
				}
				
				public void handleResponse(final boolean success, final org.json.JSONObject obj) {
					PayLogger.info("短代支付完上传订单返回："+obj.toString());	
                    // Success needs both a successful transport and a result field equal to 1.
                    // {"result":1} reports true, while {"result":0} or a body with no result
                    // (default 0) reports false; either way the listener receives the same order
                    // object.
                    if(success && obj.optInt("result",0) == 1){
                    	if(listener != null){
                    		listener.onHttpResult(true, order);
                    	}
                    	
                    }else if(listener != null){
                        listener.onHttpResult(false, order);
                    }
				}
			});
            }
        }
    /**
     * 构建订单数据
     * @param context
     * @param params
     * @return
     */
    public static PayOrder buildOrder(Context context,PayParams params){
        // Always returns a new order; when params is null, every field keeps its default of "" or
        // 0.
        PayOrder order = new PayOrder();
        if(params != null){
            order.setAppId(PricingConfig.getPricingValue(context,"game_id"));
            order.setChannel(PayConfig.getUserId());
            order.setImei(PayConfig.getImei());
            order.setImsi(PayConfig.getProductName());
            order.setPhone(PhoneInfo.getPhoneNumber(context));
            order.setMoney(params.getPayMoney()+"");
            order.setUid(params.getUid()+"");
            order.setConsumeType(params.getConsumeType());
        }
        return order;
    }

    /**
     * 填充订单数据
     * @param order
     * @param simType
     * @param orderId
     * @param paycode
     * @param paytime
     * @return
     */
    public static PayOrder fillOrder(PayOrder order, int simType, String orderId,String paycode,String paytime){
        // Sets only the fields buildOrder leaves unset and returns the same instance, so calls can
        // be nested; a null order is returned unchanged.
        if(order != null){
            order.setPayCode(paycode);
            order.setPayTime(paytime);
            order.setOrderId(orderId);
            order.setSimType(simType);
        }
        return order;
    }

    /**
     * 上传或者保存
     * @param order
     */
    public static void uploadOrSave(final Context context,final PayOrder order){
        if(order != null){
            // Only a failed upload is stored: a fresh DAO opens a connection, inserts the row and
            // closes it at once, so no connection stays open between failures.
            upload(order, new HttpResultListener() {
                @Override
                public void onHttpResult(boolean success, Object data) {
                    if(success){
                        PayLogger.info("短代支付完上传订单成功。。。");
                    }else {
                        new PayOrderDao(context).insert(order).close();
                    }
                }
            });
        }
    }
}
