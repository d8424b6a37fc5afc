/*
 * Pairs a text string with an integer count, both set and read through plain accessors.
 */
package com.cydero.m95xiu.live.model;

/**
 *
 * CountedText
 * text的数量
 *
 */
public class CountedText {

    private String text;
    private int count;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

}
