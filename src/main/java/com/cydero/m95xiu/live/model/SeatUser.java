/*
 * Describes one seat: the user sitting there, a count, a position index set by the caller, and
 * whether the seat is occupied.
 */
package com.cydero.m95xiu.live.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * SeatUser
 * 每一个座位的属性
 *
 */
public class SeatUser {

    private UserInfo2 user;
    private int count;
    private int index;
    private int occupied; //该座位是否被占有

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public UserInfo2 getUser() {
        return user;
    }

    public int getCount() {
        return count;
    }

    public SeatUser(JSONObject json) {
        if (json == null || json.toString().equals("{}")) {
            return;
        }
        count = json.optInt("acount", 0);
        try {
            // getJSONObject throws when user is missing or is not an object; the exception is
            // printed and user stays null.
            user = UserInfo2.parse(json.getJSONObject("user"));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // occupied is 1 exactly when a user was parsed, and 0 otherwise.
        occupied = user == null ? 0 : 1;
    }

}
