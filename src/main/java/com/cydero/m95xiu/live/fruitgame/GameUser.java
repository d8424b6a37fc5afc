package com.cydero.m95xiu.live.fruitgame;

import org.b.c_2;

public class GameUser {
    private int id;

    private String name;

    public GameUser(c_2 json) {
        // If the input is null or equals "{}", id stays 0 and name stays null.
        if(json!=null&&!json.equals("{}")){
            id = json.m("id");
            name = json.q("name");
        }
    }

    public int getId() {
        return id;
    }
}
