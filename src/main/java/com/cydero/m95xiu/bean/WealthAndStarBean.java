/*
 * Record of a level with its resource id, degree label, required coins and description. All five
 * are set once by the constructor but stay public and assignable.
 */
package com.cydero.m95xiu.bean;

public class WealthAndStarBean {
  public String degreeString;
  public String description;
  public int level;
  public int needCoin;
  public int resId;

  public WealthAndStarBean(int level, int resId, String degree, int coins, String des) {
    this.level = level;
    this.resId = resId;
    this.degreeString = degree;
    this.needCoin = coins;
    this.description = des;
  }
}
