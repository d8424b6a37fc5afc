/*
 * Per-operator switch and spending ledger for SMS payment. One shared instance, made on the first
 * getInstance call, answers both checks without reading the type. record adds each paid amount to
 * a running total kept in private shared preferences, under the operator's enum name.
 */
package com.cj.xinhai.show.pay.ww.sms.checker;

import android.content.Context;
import android.content.SharedPreferences;

import com.cj.xinhai.show.pay.helper.PayConfig;

/**
 * 本地短信支付开关: SmsPay.canPay rejects an SMS payment for an operator while isEnabled or
 * isOverridden answers true. No local allowance and no override data exist in this build, so
 * both answer true (payment refused) for every operator. record keeps the amounts paid per
 * operator.
 */
public class LocalEnableChecker {
	private static final String PREFS_NAME = "local_enable_checker";
	private static LocalEnableChecker instance = null;

	public enum EnableType {
		LE_CMCC, LE_TELECOM, LE_UNICOM
	}

	private LocalEnableChecker() {
	}

	public static LocalEnableChecker getInstance() {
		// Created lazily on first use and reused by every later call.
		if (instance == null) {
			instance = new LocalEnableChecker();
		}
		return instance;
	}

	/**
	 * true: the local lock is on for this operator (no allowance configured).
	 */
	public boolean isEnabled(EnableType type) {
		return true;
	}

	/**
	 * true: SMS payment is switched off for this operator (no override data present).
	 */
	public boolean isOverridden(EnableType type) {
		return true;
	}

	/**
	 * 记录已支付金额 for the operator.
	 */
	public void record(EnableType type, int money) {
		Context context = PayConfig.getContext();
		// Without a context from PayConfig the amount is dropped and nothing is stored.
		if (context == null) {
			return;
		}
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Adds to the stored total, starting from 0. For example, 300 stored plus 200 gives 500
		// under the key "LE_CMCC". commit writes synchronously before returning.
		prefs.edit().putInt(type.name(), prefs.getInt(type.name(), 0) + money).commit();
	}
}
