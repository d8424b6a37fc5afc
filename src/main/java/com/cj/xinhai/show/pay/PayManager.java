/*
 * Entry point of the pay module. init stores the application context, channel id, default order
 * text and device details in PayConfig, then uploads stored SMS orders. startPay installs the
 * result callback and launches PayCoreActivity. Pay screens register with the singleton through
 * addActivity and removeActivity, and finishPay closes them all at once. Call init before
 * startPay, because startPay only reads the order text that init saved.
 */
package com.cj.xinhai.show.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.cj.lib.app.device.PhoneInfo;
import com.cj.xinhai.show.pay.activity.PayCoreActivity;
import com.cj.xinhai.show.pay.callback.PayResultListener;
import com.cj.xinhai.show.pay.helper.DeviceUtil;
import com.cj.xinhai.show.pay.helper.PayConfig;
import com.cj.xinhai.show.pay.order.PayCallbackHandler;
import com.cj.xinhai.show.pay.params.PayParams;
import com.cj.xinhai.show.pay.ww.sms.SmsPay;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付入口: init once, then startPay opens the pay screen. Also keeps the open pay screens so
 * they can be closed together when a payment ends.
 */
public class PayManager {
    /**
     * 客服电话, the same hotline the Unicom pay screen shows.
     */
    private static final String SERVICE_PHONE = "4000000000";

    /**
     * Created lazily on the first getInstance call and kept for the life of the process.
     */
    private static PayManager instance = null;
    /**
     * 默认订单描述
     */
    private static String orderBody;
    /**
     * Pay screens currently open, with no duplicates. PayCoreActivity adds itself in onCreate and
     * removes itself in onDestroy.
     */
    private List<Activity> activities = new ArrayList<Activity>();

    private PayManager() {
    }

    public static PayManager getInstance() {
        if (instance == null) {
            instance = new PayManager();
        }
        return instance;
    }

    /**
     * from is the channel id (sent as the order channel), body the default order description.
     */
    public static void init(Context context, String from, String body) {
        // The application context is kept instead of the caller's, so storing it in PayConfig does
        // not keep an activity alive.
        Context appContext = context.getApplicationContext();
        PayConfig.setContext(appContext);
        // A null or empty channel id leaves the previously set user id unchanged.
        if (from != null && !from.equals("")) {
            PayConfig.setUserId(from);
        }
        orderBody = body;
        PayConfig.setProductName(PhoneInfo.getImsi(appContext));
        PayConfig.setDeviceInfo(DeviceUtil.getDeviceId3(appContext), PhoneInfo.getPhoneNumber(appContext));
        // 上传本地未上传的短信订单
        SmsPay.uploadOrders(appContext);
    }

    /**
     * Opens the pay screen; every result is reported to listener.
     */
    public static void startPay(Context context, PayParams params, PayResultListener listener) {
        // The stored default text only fills an order that has no detail of its own. If init never
        // ran, the default is null.
        if (params.getOrder_detail() == null) {
            params.setOrder_detail(orderBody);
        }
        // The callback is static and is set before the screen starts, so it is already in place
        // when the screen's channel handlers report.
        PayCoreActivity.setOnPayCallback(PayCallbackHandler.create(context, params, listener));
        Intent intent = new Intent(context, PayCoreActivity.class);
        intent.putExtra(PayCoreActivity.EXTRA_PAY_PARAMS, params);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK, otherwise Android rejects the call.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 拨打客服电话
     */
    public static void callService(Context context) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + SERVICE_PHONE));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void addActivity(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * 关闭所有支付界面
     */
    public void finishPay() {
        // Loops over a copy, so changes to the list while screens finish cannot throw
        // ConcurrentModificationException. Screens that are already finishing are skipped.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
