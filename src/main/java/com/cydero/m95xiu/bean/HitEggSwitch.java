/*
 * Turns a status and times object into an open flag and a delay in seconds. A null object leaves
 * the switch closed with a delay of 0.
 */
package com.cydero.m95xiu.bean;

import org.json.JSONObject;

/**
 * 砸蛋开关
 */
public class HitEggSwitch {

    private boolean open;
    private int delayTime;  //秒

    public HitEggSwitch(JSONObject json) {
        if (json != null) {
            // Only a status of exactly 1 opens it; 0, 2 or a missing key all give false.
            open = json.optInt("status", 0) == 1;
            delayTime = json.optInt("times", 0);
        }
    }

    public boolean isOpen() {
        return open;
    }

    public int getDelayTime() {
        return delayTime;
    }
}
