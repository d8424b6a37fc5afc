package com.cydero.m95xiu.live.fruitgame;

import org.b.c_2;

public class GameScore {
    private int scoreNow;
    private int winScore;

    public GameScore(c_2 json){
        // A null or empty JSON object leaves both scores at 0.
        if (null == json || json.toString().equals("{}")) return;
        scoreNow = json.m("score_now");
        winScore = json.m("win_score");
    }
}
