// Stand-in for the old Alipay SDK pay task (no public artifact for this API). No Alipay app, no
// network: pay answers user cancel in the SDK's result-string form, resultStatus={6001}.
// Test hook: setResultForTest (package-visible, tests only) replaces the answer; null restores it.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static String resultForTest;

    static void setResultForTest(String result) {
        resultForTest = result;
    }

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo) {
        return resultForTest != null ? resultForTest : "resultStatus={6001};memo={};result={}";
    }
}
