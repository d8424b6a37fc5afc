/*
 * Weekly gift ranking entry holding a gift id, the current rank, a gap value and a received count.
 * It is filled from JSON, or through setters after the no-argument constructor.
 */
package com.cydero.m95xiu.bean;

import org.json.JSONObject;

public class WeekGiftRankBean {
  private String currentRank;
  private String distanceNum;
  private int giftId;
  private String receiveCount;

  public WeekGiftRankBean() {
  }

  public WeekGiftRankBean(JSONObject jAllJson) {
    if (jAllJson != null && !jAllJson.equals("")) {
      // gift_id is read as a string and then parsed, so a JSON number 12 and a string "12" both
      // give 12, and a missing key gives 0. A non-numeric value such as "abc" makes
      // Integer.valueOf throw NumberFormatException out of the constructor.
      setGiftId(Integer.valueOf(jAllJson.optString("gift_id", "0")).intValue());
      // Rank, gap and count stay strings and are empty when their keys are missing.
      setCurrentRank(jAllJson.optString("ranking", ""));
      setDistanceNum(jAllJson.optString("gift_gap", ""));
      setReceiveCount(jAllJson.optString("gift_count", ""));
    }
  }

  public int getGiftId() {
    return this.giftId;
  }

  public void setGiftId(int giftId) {
    this.giftId = giftId;
  }

  public String getCurrentRank() {
    return this.currentRank;
  }

  public void setCurrentRank(String currentRank) {
    this.currentRank = currentRank;
  }

  public String getDistanceNum() {
    return this.distanceNum;
  }

  public void setDistanceNum(String distanceNum) {
    this.distanceNum = distanceNum;
  }

  public String getReceiveCount() {
    return this.receiveCount;
  }

  public void setReceiveCount(String receiveCount) {
    this.receiveCount = receiveCount;
  }
}
