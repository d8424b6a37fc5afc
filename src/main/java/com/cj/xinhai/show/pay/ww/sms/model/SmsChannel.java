/*
 * Plain mutable holder pairing a destination number with its billing code; either field stays null
 * when the no-argument constructor is used.
 */
package com.cj.xinhai.show.pay.ww.sms.model;

/**
 * 短信计费通道: the number the billing SMS goes to and its billing code.
 */
public class SmsChannel {
	private String phone;
	private String smsCode;

	public SmsChannel() {
	}

	public SmsChannel(String phone, String smsCode) {
		this.phone = phone;
		this.smsCode = smsCode;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getSmsCode() {
		return smsCode;
	}

	public void setSmsCode(String smsCode) {
		this.smsCode = smsCode;
	}
}
