/*
 * Callback through which ExitConfirmDialog reports, as an int code, which of its buttons was
 * pressed.
 */
package com.teltavik.dialog;

/**
 * 退出选择监听
 */
public interface ExitChoiceListener {
	public void onChoice(int choice);
}
