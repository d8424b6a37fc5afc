/*
 * Sends a message to the Android debug log under the caller's tag.
 */
package com.cj.lib.app.log;

import android.util.Log;

/**
 * 日志工具
 */
public class Logger {

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
