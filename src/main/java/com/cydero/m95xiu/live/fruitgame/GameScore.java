/*
 * Reads the current and winning scores from JSON, leaving both at zero for null or empty input.
 */
package com.cydero.m95xiu.live.fruitgame;

import org.json.JSONObject;

public class GameScore {
    private int scoreNow;
    private int winScore;

    public GameScore(JSONObject json){
        if (null == json || json.toString().equals("{}")) return;
        scoreNow = json.optInt("score_now");
        winScore = json.optInt("win_score");
    }
}
