/*
 * Groups a tab title, its tag and its Fragment; all three are public and can be changed after
 * construction.
 */
package com.cydero.m95xiu.bean;

import android.support.v4.app.Fragment;

/**
 * 标签页头：标题、标记和对应的页面
 */
public class HeaderBeanV2 {
    public String text;
    public String tag;
    public Fragment content;

    public HeaderBeanV2(String text, String tag, Fragment content) {
        this.text = text;
        this.tag = tag;
        this.content = content;
    }
}
