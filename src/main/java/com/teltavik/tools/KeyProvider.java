/*
 * A static holder for pay dialog settings. The order and profile are shared across the process, so
 * the last set call wins, and both read null until set.
 */
package com.teltavik.tools;

import com.teltavik.model.OrderInfo;
import com.teltavik.model.UserProfile;

/**
 * Key and order configuration of the pay dialogs. The key material and the order data are not
 * part of this build: getKey answers null (no key, so the genuine-copy checks cannot pass).
 * getOrderInfo and getUserProfile answer what the caller handed to setOrderInfo and
 * setUserProfile before opening a dialog.
 */
public class KeyProvider {

	private static OrderInfo orderInfo;
	private static UserProfile userProfile;

	public static String getKey() {
		return null;
	}

	public static OrderInfo getOrderInfo() {
		return orderInfo;
	}

	public static void setOrderInfo(OrderInfo info) {
		orderInfo = info;
	}

	public static UserProfile getUserProfile() {
		return userProfile;
	}

	public static void setUserProfile(UserProfile profile) {
		userProfile = profile;
	}

	/**
	 * false: all pay options are offered, not only Alipay.
	 */
	public static boolean isAlipayOnly() {
		// Constant, so callers that branch on it always take the all-options path.
		return false;
	}
}
