/*
 * Pairs a drawer with the frame data it produced in nextBatch.
 */
package com.cydero.m95xiu.phive.candy;

public class DrawBatch {
	DanmuDrawer target;
	Object data;

	public DrawBatch(DanmuDrawer target, Object data) {
		super();
		this.target = target;
		this.data = data;
	}

	public DanmuDrawer getTarget() {
		return target;
	}

	public Object getData() {
		return data;
	}

}
