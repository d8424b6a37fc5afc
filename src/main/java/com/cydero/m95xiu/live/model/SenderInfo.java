/*
 * Pairs a user with a list index and a selection flag.
 */
package com.cydero.m95xiu.live.model;

/**
 *
 * SenderInfo
 * 用户信息
 *
 */
public class SenderInfo {

    public UserInfo2 user;
    public int index;
    public boolean selected;

}
