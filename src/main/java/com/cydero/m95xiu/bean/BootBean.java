/*
 * Plain mutable holder for a reminder switch, a push flag, a last refresh time, a start and an end
 * time split into hours and minutes, a string of ids, a uid and a login flag. Every field starts
 * at its Java default and changes only through its setter; no method reads or combines another
 * field.
 */
package com.cydero.m95xiu.bean;

public class BootBean {

    private int remindSwitch;
    private boolean isCanPush;
    private long lastRefreshTime;
    private int startHours;
    private int startMinute;
    private int endHours;
    private int endMinute;
    private String attnOthersIds;

    public String getAttnOthersIds() {
        return attnOthersIds;
    }

    public void setAttnOthersIds(String attnOthersIds) {
        this.attnOthersIds = attnOthersIds;
    }

    /**
     * Hours and minutes are stored as given; nothing checks their range or that the start comes
     * before the end.
     */
    public int getStartHours() {
        return startHours;
    }

    public void setStartHours(int startHours) {
        this.startHours = startHours;
    }

    public int getStartMinute() {
        return startMinute;
    }

    public void setStartMinute(int startMinute) {
        this.startMinute = startMinute;
    }

    public int getEndHours() {
        return endHours;
    }

    public void setEndHours(int endHours) {
        this.endHours = endHours;
    }

    public int getEndMinute() {
        return endMinute;
    }

    public void setEndMinute(int endMinute) {
        this.endMinute = endMinute;
    }

    /**
     * Stored as a raw long; this class attaches no unit to it and reads no clock of its own.
     */
    public long getLastRefreshTime() {
        return lastRefreshTime;
    }

    public void setLastRefreshTime(long lastRefreshTime) {
        this.lastRefreshTime = lastRefreshTime;
    }

    public boolean isCanPush() {
        return isCanPush;
    }

    public void setCanPush(boolean isCanPush) {
        this.isCanPush = isCanPush;
    }

    public int getRemindSwitch() {
        return remindSwitch;
    }

    public void setRemindSwitch(int remindSwitch) {
        this.remindSwitch = remindSwitch;
    }

    private int uid;
    private boolean isLogin;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public boolean isLogin() {
        return isLogin;
    }

    public void setLogin(boolean isLogin) {
        this.isLogin = isLogin;
    }

}
