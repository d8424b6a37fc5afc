/*
 * Reads one member object into public fields that callers access directly; only the two role codes
 * are private, and member type alone can be changed afterwards. A null object leaves every number
 * 0 and every string null.
 */
package com.cydero.m95xiu.bean;

import org.json.JSONObject;

/**
 * 业务描述: 帮会成员Bean (creator, deputyleader and member entries of family_member.php)
 */
public class FamilyMemberBean {

	public int memberId;				// 用户id
	public String memberNickName;		// 昵称
	public String memberImageUrl;		// 头像
	/**
	 * A long because the value is read with optLong, so contributions beyond the int range keep
	 * their value.
	 */
	public long memberContributes;		// 贡献声望
	public int memberVipType;			// vip类型
	public int memberWealthLevl;		// 财富等级
	private int memberType;				// 1:帮主 2:副帮主
	private int memberActor;			// 1:舵主 2:坛主

	public FamilyMemberBean(JSONObject json) {
		if (json != null) {
			memberId = json.optInt("uid", 0);
			memberNickName = json.optString("nickname", "");
			memberImageUrl = json.optString("head_image", "");
			memberContributes = json.optLong("reputation", 0L);
			memberVipType = json.optInt("vip", 0);
			memberWealthLevl = json.optInt("wealth_level", 0);
			// Can be replaced through setMemberType; memberActor has no setter and keeps its
			// parsed value.
			memberType = json.optInt("member_type", 0);
			memberActor = json.optInt("member_actor", 0);
		}
	}

	public int getMemberType() {
		return memberType;
	}

	public void setMemberType(int memberType) {
		this.memberType = memberType;
	}

	public int getMemberActor() {
		return memberActor;
	}
}
