/*
 * Builds a user profile from a response object. The user's own fields sit under a nested msg
 * object, while vip, family_info, dynamic, car and user_badge are read from the top level. The
 * constructor fills everything in one pass, and each field then has a getter and setter. The
 * family part is handed to FamilyBean.parseFromJson.
 */
package com.cydero.m95xiu.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class UserDocumentBean implements Serializable {
  private static final long serialVersionUID = -3982766803937559623L;
  private String allBadgeIds;
  private int dynamicAcount;
  private boolean isPlay;
  private String is_liang;
  private int live_mode;
  private String openup_liang;
  private int sid;
  private String uAllCars;
  private String uAvatarUrl;
  private String uCarTime;
  private int uId;
  private String uNickName;
  private String uSignature;
  private int uStarLev;
  private int uType;
  private int uWealthLev;
  private FamilyBean userFamilyBean;
  private String userAccount;
  private int vipType;

  public int getSid() {
    return this.sid;
  }

  public void setSid(int sid) {
    this.sid = sid;
  }

  public String getIs_liang() {
    return this.is_liang;
  }

  public void setIs_liang(String is_liang) {
    this.is_liang = is_liang;
  }

  public String getOpenup_liang() {
    return this.openup_liang;
  }

  public void setOpenup_liang(String openup_liang) {
    this.openup_liang = openup_liang;
  }

  public boolean isPlay() {
    return this.isPlay;
  }

  public void setPlay(boolean isPlay) {
    this.isPlay = isPlay;
  }

  public FamilyBean getUserFamilyBean() {
    return this.userFamilyBean;
  }

  public void setUserFamilyBean(FamilyBean userFamilyBean) {
    this.userFamilyBean = userFamilyBean;
  }

  public int getuId() {
    return this.uId;
  }

  public void setuId(int uId) {
    this.uId = uId;
  }

  public String getuNickName() {
    return this.uNickName;
  }

  public void setuNickName(String name) {
    this.uNickName = name;
  }

  public String getuAvatarUrl() {
    return this.uAvatarUrl;
  }

  public void setuAvatarUrl(String uAvatarUrl) {
    this.uAvatarUrl = uAvatarUrl;
  }

  public int getuType() {
    return this.uType;
  }

  public void setuType(int uType) {
    this.uType = uType;
  }

  public String getUserAccount() {
    return this.userAccount;
  }

  public void setUserAccount(String userAccount) {
    this.userAccount = userAccount;
  }

  public int getuStarLev() {
    return this.uStarLev;
  }

  public void setuStarLev(int uStarLev) {
    this.uStarLev = uStarLev;
  }

  public int getuWealthLev() {
    return this.uWealthLev;
  }

  public void setuWealthLev(int uWealthLev) {
    this.uWealthLev = uWealthLev;
  }

  public int getVipType() {
    return this.vipType;
  }

  public void setVipType(int vipType) {
    this.vipType = vipType;
  }

  public String getuSignature() {
    return this.uSignature;
  }

  public void setuSignature(String uSignature) {
    this.uSignature = uSignature;
  }

  public String getuCarTime() {
    return this.uCarTime;
  }

  public void setuCarTime(String uCarTime) {
    this.uCarTime = uCarTime;
  }

  public String getuAllCars() {
    return this.uAllCars;
  }

  public void setuAllCars(String uAllCars) {
    this.uAllCars = uAllCars;
  }

  public int getDynamicAcount() {
    return this.dynamicAcount;
  }

  public void setDynamicAcount(int dynamicAcount) {
    this.dynamicAcount = dynamicAcount;
  }

  public String getAllBadgeIds() {
    return this.allBadgeIds;
  }

  public void setAllBadgeIds(String allBadgeIds) {
    this.allBadgeIds = allBadgeIds;
  }

  public int getLive_mode() {
    return this.live_mode;
  }

  public void setLive_mode(int live_mode) {
    this.live_mode = live_mode;
  }

  public UserDocumentBean(JSONObject json) {
    // A null json leaves every field at its Java default: null Strings, zero ints, false isPlay
    // and a null userFamilyBean.
    if (json != null) {
      JSONObject jMsg = json.optJSONObject("msg");
      // Without a msg object, the id, account, type, name, avatar, levels, signature, play state,
      // live_mode, sid and both liang strings keep their defaults. The top-level fields below are
      // still read.
      if (jMsg != null) {
        this.uId = jMsg.optInt("id");
        this.userAccount = jMsg.optString("username", "");
        this.uType = jMsg.optInt("user_type");
        this.uNickName = jMsg.optString("nickname", "");
        this.uAvatarUrl = jMsg.optString("head_image", "");
        this.uWealthLev = jMsg.optInt("wealth_level");
        this.uStarLev = jMsg.optInt("star_level");
        this.uSignature = jMsg.optString("signature", "");
        // Only an is_play value of exactly 1 counts as playing; 0, 2 or a missing key all give
        // false.
        this.isPlay = jMsg.optInt("is_play") == 1;
        // The explicit 0 fallbacks here match what optInt already returns for a missing key.
        this.live_mode = jMsg.optInt("live_mode", 0);
        this.sid = jMsg.optInt("sid", 0);
        this.is_liang = jMsg.optString("is_liang", "");
        this.openup_liang = jMsg.optString("openup_liang", "");
      }
      this.vipType = json.optInt("vip");
      // optJSONObject returns null for a missing or non-object family_info, and that null is
      // passed to parseFromJson as is.
      this.userFamilyBean = FamilyBean.parseFromJson(json.optJSONObject("family_info"));
      JSONObject jDynamic = json.optJSONObject("dynamic");
      // dynamicAcount stays 0 when dynamic is absent, and also when it has no numeric count.
      if (jDynamic != null) {
        this.dynamicAcount = jDynamic.optInt("count");
      }
      JSONObject jCar = json.optJSONObject("car");
      if (jCar != null) {
        // These two use optString without a fallback. Inside a car object a missing key gives an
        // empty string, whereas a missing car object leaves both fields null.
        this.uAllCars = jCar.optString("allcar");
        this.uCarTime = jCar.optString("allcar_time");
      }
      // user_badge is stored as one unparsed string. Any splitting into separate ids is left to
      // the code that reads getAllBadgeIds.
      this.allBadgeIds = json.optString("user_badge");
    }
  }
}
