/*
 * Immutable pair of drawable resource ids, set only through the constructor and never changed;
 * callers choose the normal or the selected id from the tab's current state.
 */
package com.cydero.m95xiu.bean;

/**
 * 业务描述: 表情分类标签Bean, the icons of one emoji-type tab in its normal and selected state.
 */
public class EmoTypeViewBean {

	private int normalDrawableId;
	private int selectedDrawableId;

	public EmoTypeViewBean(int normalDrawableId, int selectedDrawableId) {
		this.normalDrawableId = normalDrawableId;
		this.selectedDrawableId = selectedDrawableId;
	}

	public int getNormalDrawableId() {
		return normalDrawableId;
	}

	public int getSelectedDrawableId() {
		return selectedDrawableId;
	}
}
