/*
 * Declares one callback, onAction, taking no arguments and returning nothing.
 */
package com.cydero.m95xiu.callback;

public interface ActionCallback {
	void onAction();
}
