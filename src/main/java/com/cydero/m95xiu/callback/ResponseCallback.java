/*
 * Callback with a flag, message and object; GoodNumberActivity refreshes on true.
 */
package com.cydero.m95xiu.callback;

public interface ResponseCallback {
	void onResponse(boolean boo, String msg, Object obj);
}
