/*
 * Callback that reports whether a view was opened or closed.
 */
package com.cydero.m95xiu.phive;

interface OnVisibilityListener {

	public void onVisibilityChanged(boolean open);

}
