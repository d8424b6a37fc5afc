/*
 * Parses a seat-grab response: grab coins, status, time, a list of SeatUser built from
 * mSeatBeanList, and optional sender, receiver and anchor users. Null or empty JSON leaves an
 * empty seat list and null users. Each nested user object is parsed only when it is present and
 * not empty; otherwise that user stays null.
 */
package com.cydero.m95xiu.live.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * GrabSeatMessage
 * 抢座返回消息体
 *
 */
public class GrabSeatMessage {

    private List<SeatUser> seats;
    private UserInfo2 sender;
    private UserInfo2 receiver;
    private int coins;
    private int status;
    private int time;
    private UserInfo2 anchor;

    public List<SeatUser> getSeats() {
        return seats;
    }

    public UserInfo2 getSender() {
        return sender;
    }

    public UserInfo2 getReceiver() {
        return receiver;
    }

    public int getCoins() {
        return coins;
    }

    public int getStatus() {
        return status;
    }

    public int getTime() {
        return time;
    }

    public UserInfo2 getAnchor() {
        return anchor;
    }

    /**
     * Starts with an empty seat list and null users, so getSeats never needs a null check.
     */
    public GrabSeatMessage() {
        seats = new ArrayList<>();
    }


    public GrabSeatMessage(JSONObject json) {
        seats = new ArrayList<>();
        if (json == null || json.toString().equals("{}")) {
            return;
        }

        coins = json.optInt("mGrubSeatCoins", 0);
        status = json.optInt("status", 0);
        time = json.optInt("mGrubTime", 0);
        JSONArray bentch = json.optJSONArray("mSeatBeanList");
        if (bentch != null) {
            for (int i = 0; i < bentch.length(); i++) {
                JSONObject seat = bentch.optJSONObject(i);
                SeatUser user = new SeatUser(seat);
                // Seat indexes are 1-based array positions: the first entry gets 1 and the third
                // gets 3, and this holds even for null or empty entries.
                user.setIndex(i+1);
                if (user != null) {
                    seats.add(user);
                }
            }
        }

        JSONObject senderJson = json.optJSONObject("mSender");
        if (senderJson != null && !senderJson.toString().equals("") && !senderJson.toString().equals("{}")) {
            sender = UserInfo2.parse(senderJson);
        }

        JSONObject recieverJson = json.optJSONObject("mReciever");
        if (recieverJson != null && !recieverJson.toString().equals("") && !recieverJson.toString().equals("{}")) {
            receiver = UserInfo2.parse(recieverJson);
        }

        JSONObject anchorJson = json.optJSONObject("mAnchor");
        if (anchorJson != null && !anchorJson.toString().equals("") && !anchorJson.toString().equals("{}")) {
            anchor = UserInfo2.parse(anchorJson);
        }
    }

}
