/*
 * Declares one callback, onRefresh, taking no arguments and returning nothing.
 */
package com.cydero.m95xiu.callback;

public interface RefreshCallback {
	public void onRefresh();
}
