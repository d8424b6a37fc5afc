/*
 * A song row whose values are all kept as strings, including price and status. It is filled
 * through setters or by reflection that matches the underscore field names.
 */
package com.cydero.m95xiu.bean;

/**
 * 点歌：歌曲列表与已点歌曲的一行
 * status "0" 未点，"1" 已点
 */
public class SongBean {
    private String id;
    private String price;
    private String song_name;
    /**
     * Text, not a number, so compare it with "1".equals(status); it is null until set.
     */
    private String status;
    private String follow_nick;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getSong_name() {
        return song_name;
    }

    public void setSong_name(String song_name) {
        this.song_name = song_name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getFollow_nick() {
        return follow_nick;
    }

    public void setFollow_nick(String follow_nick) {
        this.follow_nick = follow_nick;
    }
}
