/*
 * Reads a candy reward reply into a success flag, an amount and a time value; when
 * LiveUtil.isEmptyJsonObject reports the body empty, every field stays false or 0.
 */
package com.cydero.m95xiu.live.model;

import org.json.JSONObject;

import com.cydero.m95xiu.util.LiveUtil;

public class CandyResult {

    private boolean result;
    private int acount;
    private int candyNum;
    private int candyTime;

    public CandyResult(JSONObject body) {
        if (!LiveUtil.isEmptyJsonObject(body)) {
            // Only a value above zero counts as success, so 0, a negative number or a missing key
            // all give false.
            result = body.optInt("result", 0) > 0;
            acount = body.optInt("acount", 0);
            candyNum = body.optInt("candy_num", 0);
            candyTime = body.optInt("candy_time", 0);
        }
    }

    public boolean isResult() {
        return result;
    }

    public int getAcount() {
        return acount;
    }

    public int getCandyTime() {
        return candyTime;
    }
}
