/*
 * Reads one value from the application's manifest meta-data by key and returns it as text, with an
 * empty string as the fallback.
 */
package com.cj.xinhai.show.pay.ww.sms.support;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 计费配置: values from the application's meta-data in the manifest (e.g. "game_id").
 */
public class PricingConfig {

	/**
	 * The meta-data value as text, or "" when it is not set.
	 */
	public static String getPricingValue(Context context, String key) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// Any stored type is turned into text by String.valueOf, so an integer meta-data value
			// of 1001 comes back as "1001".
			if (info.metaData != null && info.metaData.get(key) != null) {
				return String.valueOf(info.metaData.get(key));
			}
		} catch (PackageManager.NameNotFoundException e) {
			// A failed lookup of the app's own package is only printed, and the caller gets the
			// same empty result as for a missing key.
			e.printStackTrace();
		}
		return "";
	}
}
