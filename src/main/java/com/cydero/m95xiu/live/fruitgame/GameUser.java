/*
 * Holds a user's numeric id and name read from a JSON object; a null object leaves id at 0 and
 * name null.
 */
package com.cydero.m95xiu.live.fruitgame;

import org.json.JSONObject;

public class GameUser {
    private int id;

    private String name;

    public GameUser(JSONObject json) {
        if(json!=null&&!json.equals("{}")){
            id = json.optInt("id");
            name = json.optString("name");
        }
    }

    public int getId() {
        return id;
    }
}
