// Stand-in for the old Alipay SDK pay task (no public artifact for this API). No Alipay app, no
// network: pay answers user cancel in the SDK's result-string form, resultStatus={6001}.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /**
     * Ignores orderInfo and returns at once, unlike the Alipay SDK call, which blocks until the
     * payment ends.
     */
    public String pay(String orderInfo) {
        return "resultStatus={6001};memo={};result={}";
    }
}
