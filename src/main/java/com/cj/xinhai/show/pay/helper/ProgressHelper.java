/*
 * Keeps one shared, non-cancelable, indeterminate progress dialog. showProgress creates it on
 * first use or only updates its message. dismissProgress closes and forgets it, so the next show
 * builds a fresh one.
 */
package com.cj.xinhai.show.pay.helper;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressHelper {
	private static ProgressDialog progressDialog;

	public static void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	public static void showProgress(Context context, String message) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.setMessage(message);
		} else {
			progressDialog.setMessage(message);
		}
		progressDialog.show();
	}
}
