/*
 * Holds the CDN choice and live mode read from a server reply.
 */
package com.cydero.m95xiu.live.model;

import org.json.JSONObject;

public class CdnInfo {

    private int cdn;
    private int liveMode;


    public CdnInfo(JSONObject body) {
        // A null or "{}" body leaves liveMode at 0, but a non-empty body without "live_mode" gives
        // 1, so the two cases differ.
        if (null != body &&
                !("{}").equals(body.toString())) {
            cdn = body.optInt("cdn", 0);
            liveMode = body.optInt("live_mode", 1);
        }
    }


    public int getCdn() {
        return cdn;
    }

    public int getLiveMode() {
        return liveMode;
    }
}
