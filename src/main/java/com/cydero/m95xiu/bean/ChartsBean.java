/*
 * Serializable pair of a chart name and a chart type, plus an mIsFromRanking flag that only one
 * constructor sets.
 */
package com.cydero.m95xiu.bean;

import java.io.Serializable;

public class ChartsBean implements Serializable{

	private static final long serialVersionUID = -5031794329543870431L;
	private String chartsNmae;
	private String chartsType;
	
	private boolean mIsFromRanking;
	
	public boolean isFromRanking() {
		return mIsFromRanking;
	}
	public void setFromRanking(boolean mIsFromRanking) {
		this.mIsFromRanking = mIsFromRanking;
	}
	/**
	 * getChartsNmae and setChartsNmae keep the field's spelling, so callers must use the names as
	 * written.
	 */
	public String getChartsNmae() {
		return chartsNmae;
	}
	public void setChartsNmae(String chartsNmae) {
		this.chartsNmae = chartsNmae;
	}
	public String getChartsType() {
		return chartsType;
	}
	public void setChartsType(String chartsType) {
		this.chartsType = chartsType;
	}
	/**
	 * The two-argument form leaves mIsFromRanking false; use the three-argument form to set it at
	 * construction.
	 */
	public ChartsBean(String chartsNmae,String chartsType){
		this.chartsNmae = chartsNmae;
		this.chartsType = chartsType;
	}
	public ChartsBean(String chartsNmae,String chartsType,boolean isFromRanking){
		this.chartsNmae = chartsNmae;
		this.chartsType = chartsType;
		this.mIsFromRanking = isFromRanking;
	}
}
