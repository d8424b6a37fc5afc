/*
 * Callback receiving two booleans, named current and next, for each toggle.
 */
package com.cydero.m95xiu.callback;

public interface BooleanCallback {
	void onToggle(boolean current, boolean next);
}
