/*
 * Holds one ranked user's display data as filled by RankBoard's parser: id, nickname, contribution
 * as text, avatar address, wealth level, VIP level, liang and sid. It has plain getters and
 * setters with no checks, and every field stays 0 or null until set.
 */
package com.cydero.m95xiu.live.model;

public class RankUser {
    private int uid;            //用户id
    private String nickname;    //用户昵称
    private String contribution;//贡献值
    private String avatarUrl;   //用户头像地址
    private int wealthLev;      //用户财富等级
    private int vip;            //vip等级
    /**
     * Stored as an int flag; RankBoard writes 0 when "liang" is missing.
     */
    private int liang;			//是否靓号
    /**
     * RankBoard writes 0 when "sid" is missing.
     */
    private int sid;

    /**
     * RankBoard creates each entry with this constructor, then fills every field through setters.
     */
    public RankUser() {
    }

    public int getLiang() {
        return liang;
    }

    public void setLiang(int liang) {
        this.liang = liang;
    }

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setContribution(String contribution) {
        this.contribution = contribution;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setWealthLev(int wealthLev) {
        this.wealthLev = wealthLev;
    }

    public String getContribution() {
        return contribution;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public int getWealthLev() {
        return wealthLev;
    }

    public int getVip() {
        return vip;
    }
}
