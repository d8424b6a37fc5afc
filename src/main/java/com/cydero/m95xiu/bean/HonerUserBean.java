/*
 * Adds three values to a user parsed by BaseUserBean. The parent constructor receives json before
 * the null check here, so a null json leaves extraValues null and both gift numbers 0.
 */
package com.cydero.m95xiu.bean;

import org.json.JSONObject;

/**
 * 业务描述: 帮会荣誉用户Bean (elite / reputation / intelligent entries of the family pages). The user
 * fields come from BaseUserBean; extraValues is the contribution shown beside the name, and giftId /
 * giftCount the gift the user sent.
 */
public class HonerUserBean extends BaseUserBean {

	private static final long serialVersionUID = 1L;
	public String extraValues;		// 贡献值
	public int giftId;				// 送出的礼物id
	public int giftCount;			// 送出的礼物个数

	public HonerUserBean(JSONObject json) {
		super(json);
		if (json != null) {
			// Defaults to the text "0", so a missing key still shows a zero contribution rather
			// than an empty string.
			extraValues = json.optString("values", "0");
			giftId = json.optInt("gift_id", 0);
			giftCount = json.optInt("gift_num", 0);
		}
	}
}
