/*
 * Polls the server for the status of one order until it is confirmed, rejected or timed out, and
 * reports the result to a PayResultListener. start() sends the first check. Each reply sets the
 * shared state field; while that state is CSE_WAITING, a delayed Handler message calls poll()
 * again after pollIntervalMs. The timeout is measured from construction and checked at the start
 * of each poll.
 */
package com.cj.xinhai.show.pay.order;

import android.os.Handler;
import android.os.Message;

import com.cj.lib.app.http.HttpClient;
import com.cj.xinhai.show.pay.callback.PayResultListener;
import com.cj.xinhai.show.pay.codes.PayStates;
import com.cj.xinhai.show.pay.helper.ApiRequests;
import com.cj.xinhai.show.pay.helper.PayConfig;
import com.cj.xinhai.show.pay.helper.PayLogger;

import org.json.JSONObject;

/**
 * <pre>
 * 说明：支付订单状态的轮询处理
 * </pre>
 */
public class OrderStatusPoller {

    private OrderInfo orderInfo;
    private PayResultListener listener;
    private CheckState state;
    /**
     * Created with the no-argument constructor, so it posts to the Looper of the thread that
     * builds this object. That thread must have a Looper.
     */
    private Handler handler;
    private long startTime;
    /**
     * 1200 * 1000 ms = 1,200,000 ms, or 20 minutes of total polling.
     */
    private long timeoutMs = 1200 * 1000;
    /**
     * 5 seconds between a reply and the next request, so at most about 240 polls fit inside the
     * timeout.
     */
    private long pollIntervalMs = 5 * 1000;

    public OrderStatusPoller(OrderInfo orderInfo, PayResultListener listener) {
        this.orderInfo = orderInfo;
        this.listener = listener;

        state = CheckState.CSE_WAITING;
        // The clock starts at construction, not at start(), so any delay before start() is counted
        // in the timeout.
        startTime = System.currentTimeMillis();
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Message 0 is the only one sent, by the delayed retry below.
                    case 0:
                        poll();
                        break;
                }
            }
        };
    }

    public void start() {
        poll();
    }

    private void poll() {
        // Timeout is only checked here, before a new request. A reply that comes back after the
        // deadline is still processed, and any CSE_WAITING result schedules one more poll, which
        // then reports the timeout.
        if (System.currentTimeMillis() - startTime > timeoutMs) {
            state = CheckState.CSE_TIME_OUT;
            try {
                if (listener != null) {
                    // Listener exceptions are caught here so that a faulty callback does not break
                    // the poll chain.
                    listener.onMoneyCheckListener(PayStates.PayStatus.PSE_SUCCESSED, false, orderInfo.getConsumeType(), "购买超时，请联系客服");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            HttpClient.RequestParams params = new HttpClient.RequestParams();
            params.putString("uid", orderInfo.getUserId());
            params.putString("oid", orderInfo.getOrderId());
            params.putString("session_id", orderInfo.getSessionId());
            params.putString("version_code", PayConfig.payCode);
            PayLogger.log("CHECK_ORDER 上传订单信息：params" + params.toString());


            // Sends a GET that is parsed as a JSONObject. The callback below runs once per
            // request.
            ApiRequests.getForObject("/api/check_order.php", params, new HttpClient.HttpListener<JSONObject>() {
                @Override
                public void onHttpListener(boolean isSuccess, JSONObject jsonObject) {
                    handleResponse(isSuccess, jsonObject);
                }

                public void handleResponse(boolean isSuccess, JSONObject jsonObject) {
                    PayLogger.log("CHECK_ORDER 上传信息确认的返回结果：" + jsonObject);
                    if (isSuccess && jsonObject != null) {
                        //请求成功
                        int result = jsonObject.optInt("result", 0);
                        // Result 1 confirms the order. The state leaves CSE_WAITING, so no further
                        // poll is scheduled.
                        if (result == 1) { //成功
                            state = CheckState.CSE_SUCCESSED;
                            PayLogger.log("CHECK_ORDER 上传信息确认的返回结果：同步成功");
                            try {
                                if (listener != null) {
                                    listener.onMoneyCheckListener(PayStates.PayStatus.PSE_SUCCESSED, true, orderInfo.getConsumeType(), jsonObject);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (result == 3) { //等待
                            // Result 3 means the server has not settled the order yet; the state
                            // stays waiting and polling continues.
                            state = CheckState.CSE_WAITING;
                            PayLogger.log("CHECK_ORDER 上传信息确认的返回结果:" + jsonObject.optString("msg", "同步失败"));
                        } else { //失败
                            // Any other result, including a missing one (read as 0), is final: the
                            // listener gets the server's msg, or "同步失败", and polling stops.
                            state = CheckState.CSE_FAILED;
                            String msg = jsonObject.optString("msg", "同步失败");
                            PayLogger.log("CHECK_ORDER 上传信息确认的返回结果：我们服务器同步失败::" + msg);
                            try {
                                if (listener != null) {
                                    listener.onMoneyCheckListener(PayStates.PayStatus.PSE_SUCCESSED, false, orderInfo.getConsumeType(), msg);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    } else {
                        //请求失败，继续等待
                        state = CheckState.CSE_WAITING;
                        // A failed request or a null body is treated like waiting, so network
                        // errors are retried until the timeout.
                        PayLogger.log("CHECK_ORDER 上传信息确认的返回结果:"
                                + (jsonObject != null ? jsonObject.optString("msg", "同步失败") : "同步失败"));
                    }

                    //继续轮询
                    if (state == CheckState.CSE_WAITING) {
                        // Only CSE_WAITING schedules the next poll. Success and failure end the
                        // chain after a single listener call.
                        if (handler != null) {
                            handler.sendEmptyMessageDelayed(0, pollIntervalMs);
                        } else {
                            try {
                                if (listener != null) {
                                    listener.onMoneyCheckListener(PayStates.PayStatus.PSE_SUCCESSED, false, orderInfo.getConsumeType(), "同步失败");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }
            });
        }

    }


    /**
     * 验证状态
     */
    public enum CheckState {
        /**
         * 等待同步成功
         */
        CSE_WAITING,
        /**
         * Set when the server returns a result other than 1 or 3.
         */
        CSE_FAILED,
        CSE_SUCCESSED,
        /**
         * Set by poll() once more than timeoutMs has passed since construction.
         */
        CSE_TIME_OUT,
    }

    /**
     * 订单信息实体类
     */
    public static class OrderInfo {
        /**
         * Sent as the "uid" parameter, so it is held as a string.
         */
        private String userId;
        private String sessionId;
        private String orderId;
        /**
         * Only passed back to the listener; it is not sent in the request.
         */
        private int consumeType;

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getSessionId() {
            return sessionId;
        }

        public void setSessionId(String sessionId) {
            this.sessionId = sessionId;
        }

        public String getOrderId() {
            return orderId;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public int getConsumeType() {
            return consumeType;
        }

        public void setConsumeType(int consumeType) {
            this.consumeType = consumeType;
        }
    }
}
