/*
 * Holds room settings as public mutable fields; paging starts at index 0 and size 0, and sortOrder
 * defaults to 1.
 */
package com.cydero.m95xiu.live.model;

public class RoomSettings {
    public int pageIndex = 0;
    public int pageSize = 0;
    public int sortOrder = 1;
    public String roomName;
    public String roomCover;
    public String roomNotice;
    public String roomTopic;
    public String roomTag;
    public boolean chatEnabled;
    public boolean giftEnabled;
}
