package com.cydero.m95xiu.live.fruitgame;

import android.util.Log;
import android.util.SparseArray;

import org.b.a_2;
import org.b.b_2;
import org.b.c_2;

import java.util.HashMap;
import java.util.Map;

public class FruitBoard {
	private int goldNow;
	private int gameStatus;
	private boolean won;
	private SparseArray<GameUser> fruits;
	private Map<Integer, Integer> bets;
	private int scoreLimit;
	
	/**
	 * Any parse failure is logged and swallowed. Fields assigned before the failure keep their
	 * values, and later ones stay null or 0, so fruits and bets may be null.
	 */
	public FruitBoard(c_2 data) {
		if(null != data && !data.equals("{}")){
			try{
				gameStatus = data.m("gameStatus");
				goldNow = getDataContent(data).m("gold_now");
				// Only a "result" of 1 counts as a win.
				won = data.m("result") == 1;
				fruits = parseFruits(getDataContent(data).n("fruits"));
				bets = parseBets(data.n("bets"));
				scoreLimit = data.m("score_limit");
			}catch (Exception e) {
				e.printStackTrace();
				Log.e("fruit_game", "create fruit game bet bean error");
			}
		}
	}
	private c_2 getDataContent(c_2 mainObject){
		return mainObject.o("dataContent");
	} 
	/**
	 * Maps target fruit id to score. Entries with a missing or 0 target are skipped. A repeated
	 * target keeps the last score.
	 */
	private Map<Integer,Integer> parseBets(a_2 array){
		Map<Integer,Integer> map = new HashMap<Integer,Integer>();
		if(null != array && array.a() != 0){
			for(int i=0;i<array.a();i++){
				try {
					c_2 temp = array.d(i);
					int fruitId = temp.a("target", 0);
					int score = temp.m("score");
					// Entries whose target is missing or 0 are skipped and not stored.
					if(fruitId != 0)
						map.put(fruitId, score);
				} catch (b_2 e) {
					e.printStackTrace();
				}
			}
		}
		return map;
	}
	/**
	 * Fruits are keyed by user id. A duplicate id overwrites the earlier entry, and a malformed
	 * element is skipped.
	 */
	private SparseArray<GameUser> parseFruits(a_2 array){
		SparseArray<GameUser> spArray = new SparseArray<GameUser>();
		if(null != array && array.a() != 0){
			for(int i=0;i<array.a();i++){
				try {
					GameUser user = new GameUser(array.d(i));
					spArray.put(user.getId(), user);
				} catch (b_2 e) {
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
