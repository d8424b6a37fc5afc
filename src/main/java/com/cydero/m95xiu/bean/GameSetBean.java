/*
 * Has no constructor arguments or setters, so the three values change only through
 * reflection-based filling; otherwise they stay false, false and 0.
 */
package com.cydero.m95xiu.bean;

/**
 * 业务描述: 游戏入口设置Bean, held by LiveDataCache: whether the game is switched on, whether its
 * entry shows on the main page, and the user level it needs.
 */
public class GameSetBean {

	private boolean onGGame;	// 游戏是否开启
	private boolean showMain;	// 是否在首页显示
	private int userLevl;		// 需要的用户等级

	public boolean isOnGGame() {
		return onGGame;
	}

	public boolean isShowMain() {
		return showMain;
	}

	public int getUserLevl() {
		return userLevl;
	}
}
