/*
 * Adds to the parsed family five counters that the constructor does not read from JSON. They stay
 * 0 or false until the detail page sets them, and because they are not in jsonString, they are
 * lost if the bean is rebuilt from it.
 */
package com.cydero.m95xiu.bean;

import org.json.JSONObject;

/**
 * 业务描述: 帮会详情Bean
 *
 * The family info plus the counters the detail page fills from "others" (rank, sign, apply, box).
 */
public class FamilyDetailBean extends FamilyBean {

	private static final long serialVersionUID = 1L;

	private int familyRank;		// 帮会排名
	private int signCount;		// 今日签到人数
	private int applyCount;		// 申请人数
	private boolean hasSign;	// 今天是否已签到
	private int boxCount;		// 宝盒数量

	/**
	 * Calls the parent constructor directly rather than going through parseFromJson, so there is
	 * no null check; a null json throws NullPointerException inside super(json).
	 */
	public FamilyDetailBean(JSONObject json) {
		super(json);
	}

	public int getFamilyRank() {
		return familyRank;
	}

	public void setFamilyRank(int familyRank) {
		this.familyRank = familyRank;
	}

	public int getSignCount() {
		return signCount;
	}

	public void setSignCount(int signCount) {
		this.signCount = signCount;
	}

	public int getApplyCount() {
		return applyCount;
	}

	public void setApplyCount(int applyCount) {
		this.applyCount = applyCount;
	}

	public boolean isHasSign() {
		return hasSign;
	}

	public void setHasSign(boolean hasSign) {
		this.hasSign = hasSign;
	}

	public int getBoxCount() {
		return boxCount;
	}

	public void setBoxCount(int boxCount) {
		this.boxCount = boxCount;
	}
}
