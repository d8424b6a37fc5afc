/*
 * Holds the family name read from the family_name key; a missing key gives an empty string, while
 * a null object leaves the field null.
 */
package com.cydero.m95xiu.bean;

import org.json.JSONObject;

/**
 * 帮会集结成功动画
 */
public class CollectionAnimaBean {

    private String familyName;

    public CollectionAnimaBean(JSONObject json) {
        if (json != null) {
            familyName = json.optString("family_name", "");
        }
    }

    public String getFamilyName() {
        return familyName;
    }
}
