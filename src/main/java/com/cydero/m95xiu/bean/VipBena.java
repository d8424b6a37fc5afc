/*
 * Holds one VIP purchase option: a discount string, a number of months and a final price read from
 * JSON. It also holds a vipType string that the JSON constructor never sets. Only setVipType or
 * direct field access can fill vipType.
 */
package com.cydero.m95xiu.bean;

import org.json.JSONObject;

public class VipBena {
  public String discount;
  public int vipMonth;
  public int vipPrice;
  public String vipType;

  public String getDiscount() {
    return this.discount;
  }

  public void setDiscount(String discount) {
    this.discount = discount;
  }

  public int getVipMonth() {
    return this.vipMonth;
  }

  public void setVipMonth(int vipMonth) {
    this.vipMonth = vipMonth;
  }

  public int getVipPrice() {
    return this.vipPrice;
  }

  public void setVipPrice(int vipPrice) {
    this.vipPrice = vipPrice;
  }

  public VipBena() {
  }

  /**
   * A null object leaves discount null and both ints 0. With a present object, a missing months or
   * final_price key gives 0 and a missing discount gives an empty string.
   */
  public VipBena(JSONObject json) {
    if (json != null) {
      this.discount = json.optString("discount");
      this.vipMonth = json.optInt("months");
      this.vipPrice = json.optInt("final_price");
    }
  }

  public String getVipType() {
    return this.vipType;
  }

  public void setVipType(String vipType) {
    this.vipType = vipType;
  }
}
