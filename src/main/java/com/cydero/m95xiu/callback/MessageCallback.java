package com.cydero.m95xiu.callback;

/**
 * Callback delivering a boolean flag together with a message string.
 */
public interface MessageCallback {
	void onMessage(boolean boo, String msg);
}
