/*
 * Pop-up activity entry, filled once from JSON and exposed through getters only, so it cannot
 * change after construction.
 */
package com.cydero.m95xiu.bean;

import org.json.JSONObject;

public class PhonePopActivityBean {
  private String mEntranceDecription;
  private String mEntranceImageUrl;
  private String mPopActivityUrl;

  public String getEntranceImageUrl() {
    return this.mEntranceImageUrl;
  }

  public String getEntranceDecription() {
    return this.mEntranceDecription;
  }

  public String getPopActivityUrl() {
    return this.mPopActivityUrl;
  }

  /**
   * Each key has its own fallback when absent: a fixed placeholder for logo, a fixed Chinese label
   * for name and an empty string for url. A null object leaves all three null.
   */
  public PhonePopActivityBean(JSONObject jObject) {
    if (jObject != null) {
      this.mEntranceImageUrl = jObject.optString("logo", "aaa");
      this.mEntranceDecription = jObject.optString("name", "活动入口");
      this.mPopActivityUrl = jObject.optString("url", "");
    }
  }
}
