/*
 * Holds static connection settings. The two game constants are fixed; baseUrl and appKey are plain
 * static fields.
 */
package com.cydero.m95xiu.util;

/**
 * Where the game rooms and the phone studio connect. GAME_HOST / GAME_PORT are the chat server the
 * live room starts from (the socket clients replace them with the address the server hands out);
 * baseUrl is the API address.
 */
public class GameConfig {

	public static final String GAME_HOST = "chat.liveshow.example";
	public static final int GAME_PORT = 3016;

	/**
	 * Computed once, when the class loads, through ApiRequest.
	 */
	public static String baseUrl = ApiRequest.buildApiUrl("");
	/** 直播间应用key: the tree holds no value for it */
	public static String appKey = "";
}
