/*
 * Holds an id and a type for a red pack, with getters, setters and a constructor that reads both
 * ints from a JSON object. A null object leaves both at 0.
 */
package com.cydero.m95xiu.bean;

import org.json.JSONObject;

public class RedPackType {
  private int redPackId;
  private int redPackType;

  public int getRedPackId() {
    return this.redPackId;
  }

  public void setRedPackId(int redPackId) {
    this.redPackId = redPackId;
  }

  public int getRedPackType() {
    return this.redPackType;
  }

  public void setRedPackType(int redPackType) {
    this.redPackType = redPackType;
  }

  public RedPackType(JSONObject json) {
    if (json != null) {
      this.redPackId = json.optInt("");
      this.redPackType = json.optInt("");
    }
  }
}
