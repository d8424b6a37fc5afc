/*
 * Callback passing a success flag and a result string.
 */
package com.cydero.m95xiu.callback;

public interface ResultCallback {
	public void onResult(boolean isSuccess, String result);

}
