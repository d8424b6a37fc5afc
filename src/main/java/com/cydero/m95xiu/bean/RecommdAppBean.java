/*
 * Describes one recommended app parsed from JSON, plus a mutable download status. Every field
 * except mDownloadStatus is set only in the constructor and read through getters. The download
 * status is the only state other code can change later.
 */
package com.cydero.m95xiu.bean;

import com.cydero.m95xiu.util.AppLog;

import java.io.Serializable;

import org.json.JSONObject;

public class RecommdAppBean implements Serializable {
  private static final long serialVersionUID = 1;
  /**
   * Starts at 0 and changes only through setDownloadStatus; no key in the JSON is ever read for
   * it.
   */
  private int mDownloadStatus = 0;
  private String mRecAppDecri;
  private String mRecAppDownloadUrl;
  private int mRecAppID;
  private String mRecAppImageUrl;
  private String mRecAppName;
  private String mRecAppPackage;
  private String mRecAppSize;

  public RecommdAppBean(JSONObject jObject) {
    // A null object leaves every String field null and mRecAppID 0. This differs from a present
    // object with missing keys, which gives empty strings and 0.
    if (jObject != null) {
      try {
        this.mRecAppImageUrl = jObject.optString("icon", "");
        this.mRecAppName = jObject.optString("name", "");
        this.mRecAppDecri = jObject.optString("recommend_reason", "");
        this.mRecAppDownloadUrl = jObject.optString("apk", "");
        this.mRecAppSize = jObject.optString("size", "");
        this.mRecAppID = jObject.optInt("id", 0);
        this.mRecAppPackage = jObject.optString("package", "");
      } catch (Exception e) {
        AppLog.error("Exception", "RecommdApplicationBean parse error !!!!");
        e.printStackTrace();
      }
    }
  }

  public String getRecAppImageUrl() {
    return this.mRecAppImageUrl;
  }

  public String getRecAppName() {
    return this.mRecAppName;
  }

  public String getRecAppDecri() {
    return this.mRecAppDecri;
  }

  public String getRecAppDownloadUrl() {
    return this.mRecAppDownloadUrl;
  }

  public String getRecAppSize() {
    return this.mRecAppSize;
  }

  public int getRecAppID() {
    return this.mRecAppID;
  }

  public String getRecAppPackage() {
    return this.mRecAppPackage;
  }

  public int getDownloadStatus() {
    return this.mDownloadStatus;
  }

  public void setDownloadStatus(int downloadStatus) {
    this.mDownloadStatus = downloadStatus;
  }
}
