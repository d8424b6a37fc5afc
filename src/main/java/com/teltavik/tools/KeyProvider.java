package com.teltavik.tools;

import com.teltavik.model.OrderInfo;
import com.teltavik.model.UserProfile;

/**
 * Key and order configuration of the pay dialogs. The key material and the order data are not
 * part of this build: getKey answers null (no key, so the genuine-copy checks cannot pass),
 * getOrderInfo and getUserProfile answer null (nothing configured).
 */
public class KeyProvider {

	public static String getKey() {
		return null;
	}

	public static OrderInfo getOrderInfo() {
		return null;
	}

	public static UserProfile getUserProfile() {
		return null;
	}

	/**
	 * false: all pay options are offered, not only Alipay.
	 */
	public static boolean isAlipayOnly() {
		return false;
	}
}
