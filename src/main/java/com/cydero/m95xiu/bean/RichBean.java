package com.cydero.m95xiu.bean;

import java.io.Serializable;

import org.b.c_2;

/**
 * Adds nothing to AnchorBean; parsing is entirely the parent's.
 */
public class RichBean extends AnchorBean implements Serializable {
  public RichBean(c_2 json) {
    super(json);
  }
}
