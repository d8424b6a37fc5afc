/*
 * The field names mirror the JSON keys for reflection-based parsing; getVip_privilege returns the
 * stored list itself, or null when the key is absent.
 */
package com.cydero.m95xiu.bean;

import java.util.ArrayList;

/**
 * 业务描述: 我的特权Bean, filled by Gson from "vip_privilege": the VIP type and its privilege texts.
 */
public class MyPrivilegeVIPBean {

	private int type;							// vip类型
	private ArrayList<String> vip_privilege;	// 特权列表

	public int getType() {
		return type;
	}

	public ArrayList<String> getVip_privilege() {
		return vip_privilege;
	}
}
