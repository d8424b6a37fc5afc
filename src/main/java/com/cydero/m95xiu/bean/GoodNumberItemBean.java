/*
 * All three values stay strings exactly as received, including price and isBuy.
 */
package com.cydero.m95xiu.bean;

/**
 * 业务描述: 靓号Bean, filled by Gson from the good-number lists (keys num, price, isBuy).
 */
public class GoodNumberItemBean {

	public String num;		// 靓号
	public String price;	// 价格
	public String isBuy;	// 是否已被购买
}
