/*
 * Reads vip and remain_day from one list entry; missing keys or a null object give 0, which
 * matches none of the listed VIP types.
 */
package com.cydero.m95xiu.bean;

import org.json.JSONObject;

/**
 * 业务描述: 我的VIP Bean, one entry of "myvip_list": the VIP type (1 普通VIP, 2 尊贵VIP, 3 钻石VIP)
 * and the days left on it.
 */
public class MineToolBean {

	private int vipType;		// vip类型
	private int remainDay;		// 剩余天数

	public MineToolBean(JSONObject json) {
		if (json != null) {
			vipType = json.optInt("vip", 0);
			remainDay = json.optInt("remain_day", 0);
		}
	}

	public int getVipType() {
		return vipType;
	}

	public int getRemainDay() {
		return remainDay;
	}
}
