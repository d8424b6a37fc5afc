/*
 * Serializable wrapper around one public string value, read through getValue.
 */
package com.teltavik.model;

import java.io.Serializable;

public class SingleValue implements Serializable {

    public String value;

    public String getValue() {
        return value;
    }
}
