/*
 * Stores an activity type, a gift id and a tag image URL for a gift, all set by the constructor
 * and each replaceable through its setter.
 */
package com.cydero.m95xiu.bean;

public class ActiveGiftBean {

    private int activeType;
    private int giftId;
    private String activeTagUrl;

    /**
     * Values are kept exactly as passed; no range or null check is made on any of them.
     */
    public ActiveGiftBean(int activeType, int giftId, String activeTagUrl) {
        this.activeType = activeType;
        this.giftId = giftId;
        this.activeTagUrl = activeTagUrl;
    }

    public int getGiftId() {
        return giftId;
    }

    public void setGiftId(int giftId) {
        this.giftId = giftId;
    }

    public int getActiveType() {
        return activeType;
    }

    public void setActiveType(int activeType) {
        this.activeType = activeType;
    }

    public String getActiveTagUrl() {
        return activeTagUrl;
    }

    public void setActiveTagUrl(String activeTagUrl) {
        this.activeTagUrl = activeTagUrl;
    }
}
