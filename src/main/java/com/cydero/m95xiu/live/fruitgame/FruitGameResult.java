/*
 * Copies one round's result fields (result code, nickname list, winner count, phase, total score)
 * from a JSON message; missing keys read as 0 or "", and a null object leaves the number fields at
 * 0 and nicknameList null.
 */
package com.cydero.m95xiu.live.fruitgame;

import org.json.JSONObject;

public class FruitGameResult {
	private int gameResult;
	private String nicknameList;
	private int winnersCount;
	private int phase;
	private int allScore;
	public FruitGameResult(JSONObject data) {
		if(null != data && !data.equals("{}")){
			gameResult = data.optInt("game_result");
			nicknameList = data.optString("nicknameList");
			winnersCount = data.optInt("winers_counts");
			phase = data.optInt("phase");
			allScore = data.optInt("all_score");
		}
	}
	public int getGameResult() {
		return gameResult;
	}
	public String getNicknameList() {
		return nicknameList;
	}
	public int getWinnersCount() {
		return winnersCount;
	}
	public int getPhase() {
		return phase;
	}
	public int getAllScore() {
		return allScore;
	}
	
	
}
