/*
 * Reads a badge's id, name, dark and lit icon URLs, description, type and two flags from a JSON
 * object, then exposes each through a getter and setter. limitTimes is never read from JSON and
 * changes only through setLimitTimes.
 */
package com.cydero.m95xiu.bean;

import org.json.JSONObject;

public class BadgeIconBean {
    private int id;
    private String badgeName;
    private String darkIconUrl;
    private String lightIconUrl;
    private String badgeDesc;

    private String limitTimes;

    // 徽章类型
    private int badgeTyp;

    private boolean isTimeOut;

    private boolean isShowInDetail;

    public boolean isShowInDetail() {
        return isShowInDetail;
    }

    public void setShowInDetail(boolean isShowInDetail) {
        this.isShowInDetail = isShowInDetail;
    }

    public boolean isTimeOut() {
        return isTimeOut;
    }

    public void setTimeOut(boolean isTimeOut) {
        this.isTimeOut = isTimeOut;
    }

    public String getLimitTimes() {
        return limitTimes;
    }

    public void setLimitTimes(String limitTimes) {
        this.limitTimes = limitTimes;
    }

    public String getDarkIconUrl() {
        return darkIconUrl;
    }

    public void setDarkIconUrl(String darkIconUrl) {
        this.darkIconUrl = darkIconUrl;
    }

    public String getLightIconUrl() {
        return lightIconUrl;
    }

    public void setLightIconUrl(String lightIconUrl) {
        this.lightIconUrl = lightIconUrl;
    }

    public String getBadgeName() {
        return badgeName;
    }

    public void setBadgeName(String badgeName) {
        this.badgeName = badgeName;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getBadgeDesc() {
        return badgeDesc;
    }

    public void setBadgeDesc(String badgeDesc) {
        this.badgeDesc = badgeDesc;
    }

    public int getBadgeTyp() {
        return badgeTyp;
    }

    public void setBadgeTyp(int badgeTyp) {
        this.badgeTyp = badgeTyp;
    }

    /**
     * A null object leaves every field at its Java default; otherwise the opt reads turn absent
     * string keys into empty strings and absent int keys into 0.
     */
    public BadgeIconBean(JSONObject obj) {
        if (obj != null) {
            id = obj.optInt("id");
            badgeName = obj.optString("name");
            darkIconUrl = obj.optString("image");
            lightIconUrl = obj.optString("illume_image");
            badgeDesc = obj.optString("desc");
            // A missing a_type yields -1 rather than 0, so an absent type stays distinct from type
            // 0.
            badgeTyp = obj.optInt("a_type", -1);
            // Only is_expires equal to 1 marks the badge timed out; 0, 2 or an absent key give
            // false.
            isTimeOut = obj.optInt("is_expires") == 1;
            // The sense is inverted: needhide 0 or absent makes this true, any other value makes
            // it false.
            isShowInDetail = obj.optInt("needhide") == 0;
        }
    }
}
