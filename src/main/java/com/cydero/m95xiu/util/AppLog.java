/*
 * Forwards info, verbose and error messages to android.util.Log under the given tag, but only
 * while the static enabled flag is true and the message is non-empty.
 */
package com.cydero.m95xiu.util;

import android.text.TextUtils;
import android.util.Log;

public class AppLog {
	public static boolean enabled = true;

	public static void info(String TAG, String msg) {
		if (enabled) {
			if (TextUtils.isEmpty(msg))
				return;
			Log.i(TAG, msg);
		}
	}

	public static void verbose(String TAG, String msg) {
		if (enabled) {
			if (TextUtils.isEmpty(msg))
				return;

			Log.v(TAG, msg);
		}

	}

	public static void error(String TAG, String msg) {
		if (enabled) {
			if (TextUtils.isEmpty(msg))
				return;
			Log.e(TAG, msg);
		}

	}
}
