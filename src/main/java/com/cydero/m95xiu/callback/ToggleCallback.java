/*
 * Callback pair, onHide and onShow, both taking no arguments.
 */
package com.cydero.m95xiu.callback;

public interface ToggleCallback {
	public void onHide();
	public void onShow();
}
