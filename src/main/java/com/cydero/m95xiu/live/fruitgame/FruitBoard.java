/*
 * Parses one board message into game status, a win flag (result equal to 1) and score limit from
 * the top level, current gold and the fruits from the nested "dataContent" object, and bets from
 * the top-level "bets" array. If dataContent is missing, optJSONObject returns null and the gold
 * lookup throws. The catch then only logs, so won, fruits, bets and scoreLimit keep their
 * defaults, and getFruits and getBets return null.
 */
package com.cydero.m95xiu.live.fruitgame;

import android.util.Log;
import android.util.SparseArray;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class FruitBoard {
	private int goldNow;
	private int gameStatus;
	private boolean won;
	private SparseArray<GameUser> fruits;
	private Map<Integer, Integer> bets;
	private int scoreLimit;
	
	public FruitBoard(JSONObject data) {
		if(null != data && !data.equals("{}")){
			try{
				gameStatus = data.optInt("gameStatus");
				goldNow = getDataContent(data).optInt("gold_now");
				won = data.optInt("result") == 1;
				fruits = parseFruits(getDataContent(data).optJSONArray("fruits"));
				bets = parseBets(data.optJSONArray("bets"));
				scoreLimit = data.optInt("score_limit");
			}catch (Exception e) {
				e.printStackTrace();
				Log.e("fruit_game", "create fruit game bet bean error");
			}
		}
	}
	private JSONObject getDataContent(JSONObject mainObject){
		return mainObject.optJSONObject("dataContent");
	} 
	/**
	 * Maps each bet's "target" fruit id to its "score". Entries whose target is missing or 0 are
	 * skipped, and a repeated target keeps the last score:
	 * [{target:3,score:50},{target:3,score:20}] gives {3=20}. A bad entry is logged and skipped.
	 */
	private Map<Integer,Integer> parseBets(JSONArray array){
		Map<Integer,Integer> map = new HashMap<Integer,Integer>();
		if(null != array && array.length() != 0){
			for(int i=0;i<array.length();i++){
				try {
					JSONObject temp = array.getJSONObject(i);
					int fruitId = temp.optInt("target", 0);
					int score = temp.optInt("score");
					if(fruitId != 0)
						map.put(fruitId, score);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return map;
	}
	/**
	 * Keys each GameUser by its id, so a repeated id keeps the later entry; an entry that fails to
	 * parse is logged and skipped.
	 */
	private SparseArray<GameUser> parseFruits(JSONArray array){
		SparseArray<GameUser> spArray = new SparseArray<GameUser>();
		if(null != array && array.length() != 0){
			for(int i=0;i<array.length();i++){
				try {
					GameUser user = new GameUser(array.getJSONObject(i));
					spArray.put(user.getId(), user);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return spArray;
	}
	public int getGoldNow() {
		return goldNow;
	}

	public SparseArray<GameUser> getFruits() {
		return fruits;
	}

	public Map<Integer, Integer> getBets() {
		return bets;
	}

	public int getScoreLimit() {
		return scoreLimit;
	}
	
}
