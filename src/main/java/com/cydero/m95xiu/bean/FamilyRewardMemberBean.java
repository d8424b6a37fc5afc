/*
 * Plain public fields whose names match the JSON keys, because reflection-based parsing maps by
 * name; renaming a field stops it being filled. members stays null when the key is absent.
 */
package com.cydero.m95xiu.bean;

import java.util.ArrayList;

/**
 * 业务描述: 宝盒分配成员Bean, filled by Gson from "data" of boxes_members.php: the members a box can
 * be shared among, the shares left (num) and the shares already sent (sendNum).
 */
public class FamilyRewardMemberBean {

	public ArrayList<MemberBean> members;
	public int num;
	public int sendNum;

	@Override
	public String toString() {
		return "FamilyRewardMemberBean [members=" + members + ", num=" + num + ", sendNum=" + sendNum + "]";
	}

	/**
	 * One member; status 0 cannot be chosen (tips says why), isSelected is the choice on screen.
	 */
	public static class MemberBean {
		public int id;
		public String nickname;
		public String head_image;
		public int wealth_level;
		public int vip;
		public int status;
		public String tips;
		public String positions;	// 帮主, 副帮主, 舵主, 坛主, 香主
		/**
		 * Not one of the listed keys, so it starts false and holds only the on-screen choice.
		 */
		public boolean isSelected;
	}
}
