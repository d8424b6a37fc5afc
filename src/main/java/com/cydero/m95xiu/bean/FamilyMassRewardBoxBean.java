/*
 * Reads a box object into plain values, turning two integer codes into booleans. A null object
 * leaves every field 0 or false, which reads as no box, not to be distributed, and not the host.
 */
package com.cydero.m95xiu.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 业务描述: 帮会集结宝盒Bean ("data" of boxes.php): the box won this week, its type (1 铜, 2 银,
 * 3 金; 0 none), the family's mass days, whether it is still to be distributed and whether the
 * user is the family host who distributes it.
 */
public class FamilyMassRewardBoxBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private int boxId;					// 宝盒id
	private int boxType;				// 宝盒类型
	private int familyMassDays;			// 集结天数
	private boolean boxUnDestribusted;	// 宝盒未分配
	private boolean familyHost;			// 是否帮主

	public FamilyMassRewardBoxBean(JSONObject json) {
		if (json != null) {
			boxId = json.optInt("box_id", 0);
			boxType = json.optInt("box_type", 0);
			familyMassDays = json.optInt("mass_days", 0);
			// Only a box_status of 0, or a missing key, counts as undistributed; for example, 1 or
			// 2 both give false.
			boxUnDestribusted = json.optInt("box_status", 0) == 0;
			// Only is_host equal to exactly 1 gives true; a missing key or any other number gives
			// false.
			familyHost = json.optInt("is_host", 0) == 1;
		}
	}

	public int getBoxId() {
		return boxId;
	}

	public int getBoxType() {
		return boxType;
	}

	public int getFamilyMassDays() {
		return familyMassDays;
	}

	public boolean isBoxUnDestribusted() {
		return boxUnDestribusted;
	}

	public boolean isFamilyHost() {
		return familyHost;
	}
}
