/*
 * Builds a GameMessage from JSON whose body object carries a cmd and a msg object; route comes
 * from the top level.
 */
package com.cydero.m95xiu.live.model;

import org.json.JSONObject;

/**
 *
 * GameMessage
 * 游戏结果
 *
 */
public class GameMessage {

    private String cmd;
    private String content;
    private int gameResult;
    private int contentCode;
    private String route;

    public String getContent() {
        return content;
    }

    public static GameMessage parse(JSONObject json) {
        if (json == null) {
            return null;
        }

        GameMessage message = new GameMessage();
        JSONObject body = json.optJSONObject("body");
        message.cmd = body.optString("cmd", "");
        // The content key is read twice, once as text for content and once as a number for
        // contentCode, which is -1 when it cannot be read as a number.
        JSONObject msg = body.optJSONObject("msg");
        message.content = msg.optString("content", "");
        message.gameResult = msg.optInt("game_result", -1);
        message.contentCode = msg.optInt("content", -1);
        message.route = json.optString("route", "");

        return message;
    }

}
