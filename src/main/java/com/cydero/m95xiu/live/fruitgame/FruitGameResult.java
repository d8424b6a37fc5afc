package com.cydero.m95xiu.live.fruitgame;

import org.b.c_2;

public class FruitGameResult {
	private int gameResult;
	private String nicknameList;
	private int winnersCount;
	private int phase;
	private int allScore;
	/**
	 * A null or "{}" payload leaves every field at 0 or null.
	 */
	public FruitGameResult(c_2 data) {
		if(null != data && !data.equals("{}")){
			gameResult = data.m("game_result");
			nicknameList = data.q("nicknameList");
			// The key is spelled "winers_counts" in the payload and must match it exactly.
			winnersCount = data.m("winers_counts");
			phase = data.m("phase");
			allScore = data.m("all_score");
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
