/*
 * AnchorBean subtype that adds nothing; its constructor hands the JSON object straight to
 * AnchorBean.
 */
package com.cydero.m95xiu.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class RichBean extends AnchorBean implements Serializable {
  public RichBean(JSONObject json) {
    super(json);
  }
}
