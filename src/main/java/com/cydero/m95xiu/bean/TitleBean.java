/*
 * One tab entry holding an id, a display name and a selection flag. It is built empty or from a
 * name and id, and the selection flag is flipped later by the screen through setSelect.
 */
package com.cydero.m95xiu.bean;

/**
 * 业务描述: 标题栏分类Bean (a tab of the live list or the car shop); select marks the chosen tab.
 */
public class TitleBean {

	private int titleId;		// 分类id
	private String titleName;	// 分类名称
	private boolean select;		// 是否选中

	/**
	 * Leaves the name null, the id 0 and the tab unselected.
	 */
	public TitleBean() {
	}

	/**
	 * The arguments are name first, then id; select starts false.
	 */
	public TitleBean(String titleName, int titleId) {
		this.titleName = titleName;
		this.titleId = titleId;
	}

	public int getTitleId() {
		return titleId;
	}

	public void setTitleId(int titleId) {
		this.titleId = titleId;
	}

	public String getTitleName() {
		return titleName;
	}

	public void setTitleName(String titleName) {
		this.titleName = titleName;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
