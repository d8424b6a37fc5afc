/*
 * Holds one room-status message: game status, result, identifierOrder and show text from the top
 * level, and current gold and score from the nested "dataContent" object. A null or empty JSON
 * object leaves every field at its Java default (0, false or null).
 */
package com.cydero.m95xiu.live.fruitgame;

import org.json.JSONObject;

/**
 * 游戏房间状态类
 */
public class FruitGameStatus {
	private int gameStatus;
	private int goldNow;
	private int scoreNow;
	private boolean won;
	private String identifierOrder;
	private int result;
	private String showText;
	public FruitGameStatus(JSONObject json){
		if(null != json && json.length() != 0){
			gameStatus = json.optInt("gameStatus");
			goldNow = getDataContent(json).optInt("gold_now");
			scoreNow = getDataContent(json).optInt("score_now");
			result = json.optInt("result", 0);
			// Only a result of 1 counts as a win; a missing result reads as 0 and gives false.
			won = result == 1;
			identifierOrder = json.optString("identifierOrder");
			showText = json.optString("showtext", "");
		}
	}
	private JSONObject getDataContent(JSONObject mainObject){
		JSONObject dataContent = mainObject.optJSONObject("dataContent");
		// Returning an empty object when dataContent is absent makes gold_now and score_now read
		// as 0 instead of throwing.
		return dataContent != null ? dataContent : new JSONObject();
	} 
	public int getGameStatus() {
		return gameStatus;
	}

	public int getGoldNow() {
		return goldNow;
	}

	public boolean isWon() {
		return won;
	}

	public int getScoreNow() {
		return scoreNow;
	}

	public String getIdentifierOrder() {
		return identifierOrder;
	}
	public int getResult(){
		return result;
	}
	public String getShowText(){
		return showText;
	}
}
