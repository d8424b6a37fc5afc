/*
 * Describes one egg option: a price, two int icon values, an award text and a worth text, all set
 * by the constructor, plus a public eggType.
 */
package com.cydero.m95xiu.bean;

public class EggBean {

    private int price;
    private int resIcon;
    private int resultIcon;
    private String award;
    private String worth;
    public int eggType;

    public int getPrice() {
        return price;
    }

    /**
     * Any int is kept; no sign or range check is made on the price.
     */
    public void setPrice(int price) {
        this.price = price;
    }

    public int getResIcon() {
        return resIcon;
    }

    public void setResIcon(int resIcon) {
        this.resIcon = resIcon;
    }

    public int getResultIcon() {
        return resultIcon;
    }

    public void setResultIcon(int resultIcon) {
        this.resultIcon = resultIcon;
    }

    public String getAward() {
        return award;
    }

    public void setAward(String award) {
        this.award = award;
    }

    public String getWorth() {
        return worth;
    }

    public void setWorth(String worth) {
        this.worth = worth;
    }

    /**
     * eggType is not a parameter here, so it stays 0 until a caller assigns the public field.
     */
    public EggBean(int price, int resIcon, int resultIcon, String award, String worth) {
        this.price = price;
        this.resIcon = resIcon;
        this.resultIcon = resultIcon;
        this.award = award;
        this.worth = worth;
    }
}
