/*
 * Declares one callback, onSimpleAction, taking no arguments and returning nothing.
 */
package com.cydero.m95xiu.callback;

public interface SimpleCallback {
	void onSimpleAction();
}
