/*
 * Static pattern checks, each returning false for null. The patterns are compiled once and
 * anchored, so the whole string must match.
 */
package com.cydero.m95xiu.util;

import java.util.regex.Pattern;

/**
 * Format checks for the sign-up, login and profile forms. Lengths are checked by the callers; these
 * only look at the characters.
 */
public class ValidateUtil {

	/** Letters, digits and underscore only. */
	private static final Pattern WORD = Pattern.compile("^[A-Za-z0-9_]+$");
	/** A mainland mobile number: 11 digits starting with 1. */
	private static final Pattern PHONE = Pattern.compile("^1[0-9]{10}$");
	/** A QQ number: 5 to 11 digits, not starting with 0. */
	private static final Pattern QQ = Pattern.compile("^[1-9][0-9]{4,10}$");

	public static boolean isValidAccount(String account) {
		// Account and password share one pattern, so a password that is empty or contains any
		// symbol or space fails.
		return account != null && WORD.matcher(account).matches();
	}

	public static boolean isValidPassword(String password) {
		return password != null && WORD.matcher(password).matches();
	}

	public static boolean isValidPhone(String phone) {
		// Any extra character, such as a country prefix or a space, fails.
		return phone != null && PHONE.matcher(phone).matches();
	}

	public static boolean isValidQq(String qq) {
		return qq != null && QQ.matcher(qq).matches();
	}
}
