/*
 * Records a transfer from a sender to a receiver with an amount and a times count, set only
 * through the constructor. The no-argument form leaves both users null and both numbers at 0.
 */
package com.cydero.m95xiu.live.model;

/**
 *
 * TransferRecord
 * 转账记录对象
 *
 */
public class TransferRecord {

    private UserInfo2 sender;
    private UserInfo2 receiver;
    private int amount;
    private int times;

    public UserInfo2 getSender() {
        return sender;
    }

    public UserInfo2 getReceiver() {
        return receiver;
    }

    public int getAmount() {
        return amount;
    }

    public int getTimes() {
        return times;
    }

    public TransferRecord() {}

    public TransferRecord(UserInfo2 sender, UserInfo2 receiver, int amount, int times) {
        this.amount = amount;
        this.receiver = receiver;
        this.sender = sender;
        this.times = times;
    }

}
