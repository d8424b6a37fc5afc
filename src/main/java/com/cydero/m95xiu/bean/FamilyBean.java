/*
 * Parses a family object into typed fields and keeps the whole source object as text, so the same
 * bean can be rebuilt later by parsing that text again. Instances come from parseFromJson, which
 * turns a null object into a null bean; the constructor itself expects a non-null object. Missing
 * keys become empty strings or 0, so a status, type or level of 0 means the key was absent.
 * familyStatus is the only field that can change after parsing.
 */
package com.cydero.m95xiu.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 业务描述: 帮会信息Bean
 *
 * The family of the logged-in user is stored as the JSON it was parsed from (getJsonString) and
 * parsed again on load. Keys follow the fields the family screens send (name, badge_name, publish,
 * image).
 */
public class FamilyBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The constructor always overwrites this value, so "{}" is never what a constructed bean
	 * holds.
	 */
	private String jsonString = "{}";
	private String id;						// 帮会id
	private String familyName;				// 帮会名称
	private String familyUrl;				// 帮会图标
	private String description;				// 帮会宣言
	private String badgeName;				// 徽章名称
	private int familyLevel;				// 帮会等级
	private int familyStatus;				// 1:已加入 2:申请中
	private int memberType;					// 1:帮主
	private int memberActor;				// 1:舵主 2:坛主
	private int createStatus;				// 2:审核通过
	private String familyManager;			// 帮主昵称
	private int familyMemberCount;			// 成员人数
	private int reputation;					// 声望

	/**
	 * A null json gives null, which callers read as "no family".
	 */
	public static FamilyBean parseFromJson(JSONObject json) {
		if (json == null) {
			return null;
		}
		return new FamilyBean(json);
	}

	/**
	 * Protected so that FamilyDetailBean can reuse the parsing; json must not be null, because
	 * json.toString() on the next line would throw.
	 */
	protected FamilyBean(JSONObject json) {
		// Taken before any field is read and includes keys this class ignores, so getJsonString
		// returns the full source object.
		jsonString = json.toString();
		id = json.optString("id", "");
		familyName = json.optString("name", "");
		familyUrl = json.optString("image", "");
		description = json.optString("publish", "");
		badgeName = json.optString("badge_name", "");
		// From here on optInt gives 0 for a missing or non-numeric key; for example, a missing
		// "status" reads as 0, which is neither 1 (joined) nor 2 (applying).
		familyLevel = json.optInt("level", 0);
		familyStatus = json.optInt("status", 0);
		memberType = json.optInt("member_type", 0);
		memberActor = json.optInt("member_actor", 0);
		createStatus = json.optInt("create_status", 0);
		familyManager = json.optString("manager", "");
		familyMemberCount = json.optInt("member_count", 0);
		reputation = json.optInt("reputation", 0);
	}

	public String getJsonString() {
		return jsonString;
	}

	public String getId() {
		return id;
	}

	public String getFamilyName() {
		return familyName;
	}

	public String getFamilyUrl() {
		return familyUrl;
	}

	public String getDescription() {
		return description;
	}

	public String getBadgeName() {
		return badgeName;
	}

	public int getFamilyLevel() {
		return familyLevel;
	}

	public int getFamilyStatus() {
		return familyStatus;
	}

	/**
	 * Changes only the field, not jsonString, so a bean rebuilt from getJsonString has the status
	 * it was parsed with.
	 */
	public void setFamilyStatus(int familyStatus) {
		this.familyStatus = familyStatus;
	}

	public int getMemberType() {
		return memberType;
	}

	public int getMemberActor() {
		return memberActor;
	}

	public int getCreateStatus() {
		return createStatus;
	}

	public String getFamilyManager() {
		return familyManager;
	}

	public int getFamilyMemberCount() {
		return familyMemberCount;
	}

	public int getReputation() {
		return reputation;
	}
}
