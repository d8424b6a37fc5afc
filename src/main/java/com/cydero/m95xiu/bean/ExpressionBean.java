/*
 * Mutable pair of a drawable resource id and its text code, filled only through setters; until
 * then they hold 0 and null.
 */
package com.cydero.m95xiu.bean;

/**
 * 业务描述: 表情Bean, the drawable of one emoji and the text code it stands for in a message
 */
public class ExpressionBean {

	private int resId;			// 表情图片
	private String content;		// 表情代码

	public int getResId() {
		return resId;
	}

	public void setResId(int resId) {
		this.resId = resId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
