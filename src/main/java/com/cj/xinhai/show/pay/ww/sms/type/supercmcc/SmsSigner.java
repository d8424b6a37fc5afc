/*
 * Builds the signed text of a payment SMS. setConfig copies the six signing values into static
 * fields that buildMessage needs. buildMessage turns the code, IMEI, IMSI and a time value into
 * base-36 strings, signs them with a truncated MD5, and joins everything with '#'. It returns null
 * when any signing value is missing or an input is not numeric.
 */
package com.cj.xinhai.show.pay.ww.sms.type.supercmcc;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SmsSigner {
	
	/**
	 * These are shared by every session and stay null until setConfig receives a config.
	 */
	private static String appId = null;
	private static String appNo = null;
	private static String appKey = null;
	private static String apkPass1 = null;
	private static String apkPass2 = null;
	private static String apkPass3 = null;
	
	/**
	 * 写入签名配置
	 */
	public static void setConfig(SmsPayConfig config) {
		
		if (config != null) {
			appId = config.getAppId();
			appNo = config.getAppNo();
			appKey = config.getAppKey();
			apkPass1 = config.getApkPass1();
			apkPass2 = config.getApkPass2();
			apkPass3 = config.getApkPass3();
		}
	}
	
	//build mobile phone sms message and sign
	public  static String buildMessage(String imei, String imsi, 
																		String sKey, String userId){
		//按照移动安全参数MD5签名
		if (appId == null || appNo == null || appKey == null || 
				apkPass1 == null || apkPass2 == null || apkPass3 == null){
			return null;
		}
		
		try {
			String time = currentTimeCode();
			// Long.parseLong throws NumberFormatException for null or non-digit input, including
			// the empty string. The catch below turns that into a null message.
			String scode = toBase36(Long.parseLong(sKey));
			String sign = sign(time, toBase36(Long.parseLong(imei)), toBase36(Long.parseLong(imsi)), 
								appId, scode, appKey, apkPass1);
			
			StringBuffer szUserData = new StringBuffer();
			// The layout is
			// a3#appId#appNo#imsi#imei#time#code#sign#md5(pass2+sign+key)#md5(pass3#sign#key)#userId.
			// The IMSI, IMEI, time and code are all in base 36.
			szUserData.append("a3#")//a3#
						.append(appId).append("#")
						.append(appNo).append("#")
						.append(toBase36(Long.parseLong(imsi))).append("#")
						.append(toBase36(Long.parseLong(imei))).append("#")
						.append(time).append("#")
						.append(scode).append("#"+sign+"#")
						.append(md5(apkPass2 + sign + appKey)).append("#")
						.append(md5(apkPass3 + "#" + sign + "#" + appKey))
						.append("#")
						.append(userId);
			return szUserData.toString();
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	private static String md5(String plainText) 
	{
        StringBuffer buf = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(plainText.getBytes());
			byte b[] = md.digest();
	        int i;
	        buf = new StringBuffer("");
	 
	        for (int offset = 0; offset<b.length; offset++) {
	            i = b[offset];
	            if (i < 0)
	                i += 256;
	            if (i < 16)
	                buf.append("0");
	            buf.append(Integer.toHexString(i));
	        }
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		
		// The middle 16 of the 32 hex digits are kept and uppercased. Each byte is mapped to 0–255
		// and padded to two digits, so -1 gives "ff" and 5 gives "05".
		return buf.substring(8, 24).toString().toUpperCase();
	}
	
	private static String sign(String time, String imei, String imsi, 
								String appid, String sKeyIndex, String appKey, String pass) {
		// The IMSI comes before the IMEI in the signed string, even though the parameters list the
		// IMEI first. appNo is read from the static field.
		return md5("a3#" + time + "#" + appid + "#" + appNo + "#" + sKeyIndex + 
				"#" + imsi + "#" + imei + "#" + appKey + "#" + pass);
	}
	
	private static String currentTimeCode() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date d1 = new Date();
		try {
			// The result is whole seconds elapsed since a fixed instant, parsed in the default
			// time zone. If parsing failed, d1 would stay at the current time and the code would
			// be "0".
			d1 = sdf.parse("2011-01-01 0:0:0");
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		Date d2 = new Date();
		long diff = d2.getTime() - d1.getTime();
		diff = diff/1000;
		
		return toBase36(diff);
	}
	
	/**
	 * 将数字转换为36进制字符串
	 * @param number  用于转换的数字
	 * @return        36进制表示的字符串
	 */
	private static String toBase36(long number){
		long x = number;
		String datastring = "" + x;
		long shang = x/36;
		long yushu = x%36;
		String str = "";
		// Digits are produced from least significant to most and then reversed. For 71 this gives
		// remainder 35 ('Z'), then 1, then "1Z".
		str += digitChar(yushu);
		while(shang > 0){
			yushu = shang%36;
			shang = shang/36;
			str += digitChar(yushu);
		}
		StringBuffer sb = new StringBuffer(str);
		sb.reverse();
		str = sb.toString();
		return str;
	}
	
	/**
	 * 将单个数字转换为36进制字符
	* @param digit  用于转换的数字
	* @return       对应的36进制字符
	*/
	private static String digitChar(long digit){
		if(digit < 10)
		return digit+"";
		// Values 10 to 35 map to the letters A to Z, because 10+55 is 65, the code for 'A'.
		return String.valueOf((char) (digit + 55));
	}
}
