package com.cydero.m95xiu.bean;

/**
 * Cached tween data of one gift animation (value type of LevelConfig.giftTweenCache).
 */
public class GiftTweenDataBean {
}
