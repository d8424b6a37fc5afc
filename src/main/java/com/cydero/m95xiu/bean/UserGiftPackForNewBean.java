/*
 * Id and status pair for a new-user gift pack. Instances are created only through parseGiftPack
 * because the constructor is private.
 */
package com.cydero.m95xiu.bean;

import org.json.JSONObject;

public class UserGiftPackForNewBean {
  private int giftId;
  private int giftStatus;

  private UserGiftPackForNewBean() {
  }

  public int getGiftId() {
    return this.giftId;
  }

  public void setGiftId(int giftId) {
    this.giftId = giftId;
  }

  public int getGiftStatus() {
    return this.giftStatus;
  }

  public void setGiftStatus(int giftStatus) {
    this.giftStatus = giftStatus;
  }

  /**
   * Returns null for a null or empty object, so callers must null-check the result. Otherwise id
   * and status are read with optInt, giving 0 for missing or non-numeric keys.
   */
  public static UserGiftPackForNewBean parseGiftPack(JSONObject jGift) {
    if (jGift == null || jGift.length() == 0) {
      return null;
    }
    UserGiftPackForNewBean backPkGift = new UserGiftPackForNewBean();
    backPkGift.setGiftId(jGift.optInt("id"));
    backPkGift.setGiftStatus(jGift.optInt("status"));
    return backPkGift;
  }
}
