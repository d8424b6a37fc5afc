package com.cydero.m95xiu.bean;

import java.io.Serializable;

import org.b.c_2;

/**
 * Adds nothing to AnchorBean; parsing is entirely the parent's.
 */
public class PopularBean extends AnchorBean implements Serializable {
  public PopularBean(c_2 json) {
    super(json);
  }
}
