/*
 * Groups an id, a name, three counts and a list of member AssUser entries; all fields are public,
 * and nothing keeps num, total, limitNum and users.size() consistent.
 */
package com.cydero.m95xiu.bean;

import java.util.ArrayList;

public class FamilyAssBean {
	public String id;

	public String name;

	public int total;

	public int num;

	public int limitNum;

	public ArrayList<AssUser> users;

	@Override
	public String toString() {
		return "FamilyAssBean [id=" + id + ", name=" + name + ", total=" + total + ", num=" + num + ", limitNum="
				+ limitNum + ", users=" + users + ", getClass()=" + getClass() + ", hashCode()=" + hashCode()
				+ ", toString()=" + super.toString() + "]";
	}

	/**
	 * As a non-static inner class, each AssUser needs an enclosing FamilyAssBean, for example
	 * bean.new AssUser(1, name, url).
	 */
	public class AssUser {
		public int uid;

		public String nickname;

		public String head_image;

		public AssUser(int uid, String nickname, String head_image) {
			super();
			this.uid = uid;
			this.nickname = nickname;
			this.head_image = head_image;
		}

		@Override
		public String toString() {
			return "AssUser [uid=" + uid + ", nickname=" + nickname + ", head_image=" + head_image + "]";
		}

	}

	/**
	 * The no-argument form leaves users null and the three counts at 0.
	 */
	public FamilyAssBean() {
		super();
	}

	public FamilyAssBean(String id, String name, int total, int num, int limitNum, ArrayList<AssUser> users) {
		super();
		this.id = id;
		this.name = name;
		this.total = total;
		this.num = num;
		this.limitNum = limitNum;
		this.users = users;
	}

}
