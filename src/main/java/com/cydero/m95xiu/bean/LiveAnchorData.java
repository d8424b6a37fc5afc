/*
 * Plain holder of two AnchorBean references with public fields that callers set directly.
 */
package com.cydero.m95xiu.bean;

/**
 * 业务描述: 直播列表的一行, two anchors side by side; rData is null when the row has one anchor.
 */
public class LiveAnchorData {

	public AnchorBean lData;
	public AnchorBean rData;
}
