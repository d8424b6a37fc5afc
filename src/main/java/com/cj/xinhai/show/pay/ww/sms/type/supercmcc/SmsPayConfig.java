/*
 * Holds the six signing values that SuperPayManager.loadConfig reads from its JSON config and that
 * SmsSigner.setConfig copies into its static fields.
 */
package com.cj.xinhai.show.pay.ww.sms.type.supercmcc;

/**
 * 超级移动短信签名参数
 */
public class SmsPayConfig
{
	/**
	 * Each field is set from the JSON keys appid, appno, appkey and apkpass1 to apkpass3. An
	 * absent key leaves the field null, and then SmsSigner.buildMessage returns null.
	 */
	private String appId;
	private String appNo;
	private String appKey;
	private String apkPass1;
	private String apkPass2;
	private String apkPass3;
	

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppNo() {
		return appNo;
	}

	public void setAppNo(String appNo) {
		this.appNo = appNo;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public String getApkPass1() {
		return apkPass1;
	}

	public void setApkPass1(String apkPass1) {
		this.apkPass1 = apkPass1;
	}

	public String getApkPass2() {
		return apkPass2;
	}

	public void setApkPass2(String apkPass2) {
		this.apkPass2 = apkPass2;
	}

	public String getApkPass3() {
		return apkPass3;
	}

	public void setApkPass3(String apkPass3) {
		this.apkPass3 = apkPass3;
	}
	
}
