/*
 * Plain mutable holder for one gift that was sent, filled field by field by its users, with no
 * parsing or checks.
 */
package com.cydero.m95xiu.live.model;

/**
 *
 * GiftRecord
 * 一条送礼记录
 *
 */
public class GiftRecord {
    public int senderId;
    public int giftId;
    public int giftCount;
    public String giftName;
    public String senderName;
    public String senderAvatar;
    public String receiverName;
    public String receiverAvatar;
    public boolean toOtherUser; //礼物不是送给本房间主播的
}
