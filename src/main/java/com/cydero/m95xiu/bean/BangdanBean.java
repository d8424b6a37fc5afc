/*
 * Serializable holder for three public lists of PopularBean, RichBean and WeekStarBean entries.
 */
package com.cydero.m95xiu.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class BangdanBean implements Serializable {
	public ArrayList<PopularBean> popular_data;
	public ArrayList<RichBean> user_data;
	public ArrayList<WeekStarBean> anchor_data;
}
