/*
 * Serializable pair of a text label and its integer count, both public and mutable.
 */
package com.cydero.m95xiu.phive.model;

import java.io.Serializable;

/**
 * 标签对象
 */

public class NameCount implements Serializable {
    public String label;
    public int count;

    public NameCount(String label, int count) {
        this.label = label;
        this.count = count;
    }
}
