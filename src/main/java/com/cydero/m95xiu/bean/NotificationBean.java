/*
 * Holds one notification entry parsed from a JSON object, with a getter and setter for each field.
 * The JSON constructor copies scalar keys straight into fields. When a non-empty user_info object
 * is present, it also builds a nested AnchorBean from it. Afterwards the fields are read and
 * changed only through the accessors.
 */
package com.cydero.m95xiu.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class NotificationBean implements Serializable {
  private static final long serialVersionUID = 1;
  private AnchorBean anchorBean;
  private String notificationDescription;
  private String notificationId;
  private String notificationLineUrl;
  private int notificationNewTye;
  private String notificationPictureUrl;
  private String notificationTime;
  private String notificationTitle;
  private int unReadCount;

  public String getNotificationTitle() {
    return this.notificationTitle;
  }

  public void setNotificationTitle(String tmp) {
    this.notificationTitle = tmp;
  }

  public String getNotificationTime() {
    return this.notificationTime;
  }

  public void setNotificationTime(String tmp) {
    this.notificationTime = tmp;
  }

  public String getNotificationPictureUrl() {
    return this.notificationPictureUrl;
  }

  public void setNotificationPictureUrl(String tmp) {
    this.notificationPictureUrl = tmp;
  }

  public String getNotificationDescription() {
    return this.notificationDescription;
  }

  public void setNotificationDescription(String tmp) {
    this.notificationDescription = tmp;
  }

  public String getNotificationLineUrl() {
    return this.notificationLineUrl;
  }

  public void setNotificationLineUrl(String tmp) {
    this.notificationLineUrl = tmp;
  }

  public int getNotificationNewTye() {
    return this.notificationNewTye;
  }

  public void setNotificationNewTye(int tmp) {
    this.notificationNewTye = tmp;
  }

  public AnchorBean getAnchorBean() {
    return this.anchorBean;
  }

  public void setAnchorBean(AnchorBean anchorBean) {
    this.anchorBean = anchorBean;
  }

  public int getUnReadCount() {
    return this.unReadCount;
  }

  public void setUnReadCount(int unReadCount) {
    this.unReadCount = unReadCount;
  }

  public String getNotificationId() {
    return this.notificationId;
  }

  public void setNotificationId(String notificationId) {
    this.notificationId = notificationId;
  }

  /**
   * A null object leaves every field at its Java default: null strings, zero ints and a null
   * anchorBean. With a present object, missing keys are absorbed by the opt calls, so a missing
   * string key gives an empty string rather than null.
   */
  public NotificationBean(JSONObject jObject) {
    if (jObject != null) {
      this.notificationTitle = jObject.optString("title");
      this.notificationTime = jObject.optString("ctime");
      this.notificationPictureUrl = jObject.optString("img");
      this.notificationDescription = jObject.optString("content");
      this.notificationLineUrl = jObject.optString("url");
      // optInt yields 0 when news_type or news_count is absent or not numeric, so a stored 0
      // cannot be told apart from a missing value. A numeric string such as "3" is coerced to 3.
      this.notificationNewTye = jObject.optInt("news_type");
      this.unReadCount = jObject.optInt("news_count");
      this.notificationId = jObject.optString("news_id");
      JSONObject jUserInfo = jObject.optJSONObject("user_info");
      // An absent user_info and an empty {} both leave anchorBean null, so callers must null-check
      // getAnchorBean() before using it.
      if (jUserInfo != null && jUserInfo.length() > 0) {
        this.anchorBean = new AnchorBean(jUserInfo);
      }
    }
  }
}
