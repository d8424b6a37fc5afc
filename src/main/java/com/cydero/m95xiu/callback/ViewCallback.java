/*
 * Callback pair receiving the View that was clicked or long-clicked.
 */
package com.cydero.m95xiu.callback;

import android.view.View;

public interface ViewCallback {
	public void onViewClick(View view);
	public void onViewLongClick(View view);
}
