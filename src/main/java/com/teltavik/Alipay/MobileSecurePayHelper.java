/*
 * Asks the package manager whether the Alipay package is installed.
 */
package com.teltavik.Alipay;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Checks that the Alipay secure pay service the Alipay option needs is installed.
 */
public class MobileSecurePayHelper {
	private static final String ALIPAY_PACKAGE = "com.alipay.android.app";
	private Context context;

	public MobileSecurePayHelper(Context context) {
		this.context = context;
	}

	/**
	 * true when the Alipay secure pay service is installed.
	 */
	public boolean detectMobile_sp() {
		try {
			// Only the lookup matters: it throws NameNotFoundException when the package is absent,
			// and flags 0 request no extra info.
			context.getPackageManager().getPackageInfo(ALIPAY_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
