package com.cydero.m95xiu.bean;

import org.b.c_2;

/**
 * Entrance for a pop-up activity; values are fixed at construction and have no setters.
 */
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
   * Every key has a fallback, so a parsed object never yields null, but a null jObject leaves all
   * three fields null.
   */
  public PhonePopActivityBean(c_2 jObject) {
    if (jObject != null) {
      this.mEntranceImageUrl = jObject.a("logo", "aaa");
      this.mEntranceDecription = jObject.a("name", "活动入口");
      this.mPopActivityUrl = jObject.a("url", "");
    }
  }
}
