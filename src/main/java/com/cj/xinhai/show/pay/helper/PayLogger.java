/*
 * Thin wrappers over android.util.Log that use the tag "pay" unless one is given. Each one
 * prefixes the message with an empty string, so a null message is logged as the text "null".
 */
package com.cj.xinhai.show.pay.helper;

import android.util.Log;

/**
 * 支付模块日志
 */
public class PayLogger {
    private static final String TAG = "pay";

    public static void log(String msg) {
        log(TAG, msg);
    }

    public static void log(String tag, String msg) {
        Log.v(tag, "" + msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, "" + msg);
    }

    public static void info(String msg) {
        Log.i(TAG, "" + msg);
    }

    public static void error(String msg) {
        Log.e(TAG, "" + msg);
    }
}
