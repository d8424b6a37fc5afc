/*
 * Pairs an int resid with a text, readable directly or through getters.
 */
package com.cydero.m95xiu.bean;

public class ChatDialogData {
	public int resid;
	public String text;
	
	public ChatDialogData(int resid,String text){
		this.resid = resid;
		this.text = text;
	}

	public int getResid() {
		return resid;
	}

	public String getText() {
		return text;
	}

}
