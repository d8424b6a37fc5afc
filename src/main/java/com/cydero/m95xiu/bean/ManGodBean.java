/*
 * One id with a getter only; it stays 0 unless filled by reflection.
 */
package com.cydero.m95xiu.bean;

/**
 * 男神：其弹幕与发言总是显示
 */
public class ManGodBean {
    private int manGodId;

    public int getManGodId() {
        return manGodId;
    }
}
