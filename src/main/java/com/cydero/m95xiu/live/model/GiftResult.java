/*
 * Holds the reply to a gift send. The JSON constructor keeps the raw reply in json and reads
 * result, text, gold, totals and a jump link from it. The second constructor copies only result
 * and show text from a fruit game status.
 */
package com.cydero.m95xiu.live.model;

import org.json.JSONObject;

import com.cydero.m95xiu.live.fruitgame.FruitGameStatus;

public class GiftResult {
    public int result;
    public JSONObject json;
    public String showText;
    public int giveGold;
    public int totals;

    public boolean flag;
    public String jumpUrl;

    public GiftResult(JSONObject body) {
        if (body != null && !body.equals("{}")) {
            json = body;
            result = body.optInt("result", 0);
            showText = body.optString("showtext", "");
            giveGold = body.optInt("give_gold", 0);
            totals = body.optInt("totals", 0);
            jumpUrl = body.optString("jump_url", "");

        }
    }

    /**
     * json, giveGold, totals and jumpUrl stay null or 0 here, so code reading them must handle
     * results built this way.
     */
    public GiftResult(FruitGameStatus giftResult) {
        if(giftResult != null) {
            result = giftResult.getResult();
            showText = giftResult.getShowText();
        }
    }
}
