package com.cydero.m95xiu.callback;

/**
 * Callback pair, onShow and onHide, both taking no arguments.
 */
public interface LifecycleCallback {
	void onShow();
	void onHide();
}
