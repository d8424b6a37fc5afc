/*
 * Public fields named after the JSON keys gift_id and image_url, filled directly or by reflection.
 */
package com.cydero.m95xiu.bean;

/**
 * 手机直播周星礼物：礼物id与角标图片
 */
public class PhoneWeekGiftBean {
    public int gift_id;
    public String image_url;
}
