/*
 * Pairs a fruit's number and name with its icon resource; only the icon is read back through a
 * getter.
 */
package com.cydero.m95xiu.live.fruitgame;

/**
 * One fruit of the fruit game: its number (1 to 10), icon and name.
 */
public class FruitItem {
    private int id;
    private int resId;
    private String name;

    public FruitItem(int id, int resId, String name) {
        this.id = id;
        this.resId = resId;
        this.name = name;
    }

    public int getResId() {
        return resId;
    }
}
