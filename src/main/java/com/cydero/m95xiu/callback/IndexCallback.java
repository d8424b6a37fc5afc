package com.cydero.m95xiu.callback;

/**
 * Callback that passes one integer index to its implementer.
 */
public interface IndexCallback {
	public void onIndex(int index);
}
