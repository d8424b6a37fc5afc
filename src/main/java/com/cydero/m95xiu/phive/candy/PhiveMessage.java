/*
 * Carries a target drawer, an int type and a payload, the same shape as the arguments of
 * DanmuDrawer.onDataChanged.
 */
package com.cydero.m95xiu.phive.candy;

public class PhiveMessage {
	DanmuDrawer target;
	int type;
	Object data;

	public PhiveMessage(DanmuDrawer target, int type, Object data) {
		super();
		this.target = target;
		this.type = type;
		this.data = data;
	}

	public DanmuDrawer getTarget() {
		return target;
	}

	public int getType() {
		return type;
	}

	public Object getData() {
		return data;
	}

}
