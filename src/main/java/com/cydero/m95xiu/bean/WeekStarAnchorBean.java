/*
 * Groups a gift's id, name and cardinal number with a list of AnchorBean entries. All fields are
 * public and stay null until assigned.
 */
package com.cydero.m95xiu.bean;

import java.util.List;

public class WeekStarAnchorBean {
  public List<AnchorBean> anchors;
  public String giftCardinalNum;
  public String giftId;
  public String giftName;
}
