/*
 * Mutable holder of a raw JSON body plus a result code and a coin count. All three start at null
 * or 0 and change only through setters. Nothing here parses bodyJSon into the two ints.
 */
package com.cydero.m95xiu.bean;

import org.json.JSONObject;

public class WSGGCoinBean {
  private JSONObject bodyJSon = null;
  private int result = 0;
  private int coins = 0;

  public JSONObject getBodyJSon() {
    return this.bodyJSon;
  }

  public void setBodyJSon(JSONObject bodyJSon) {
    this.bodyJSon = bodyJSon;
  }

  public int getResult() {
    return this.result;
  }

  public void setResult(int result) {
    this.result = result;
  }

  public int getCoins() {
    return this.coins;
  }

  public void setCoins(int coins) {
    this.coins = coins;
  }
}
