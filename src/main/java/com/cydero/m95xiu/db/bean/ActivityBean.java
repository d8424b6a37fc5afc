/*
 * Plain holder for one activity entry: a start and end time, a title, a page address and a status,
 * each reached through a getter and setter with no other logic.
 */
package com.cydero.m95xiu.db.bean;

public class ActivityBean {

	private long startTime = 0; // 开始时间
	private long endTime = 0; // 结束时间
	/**
	 * The strings start empty rather than null, so getTitle and getUrl return "" until a setter
	 * replaces them.
	 */
	private String title = ""; // 标题
	private String url = ""; // 页面地址
	private int status = 0; // 状态

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

}
