package com.cj.xinhai.show.pay.merchant.info;

/**
 * 扩展商户信息
 */
public class PayExtraInfo extends MerchantPayInfo{
	
	private String extraString1;
	private String extraString2;
	private int extraInt1;
	private int extraInt2;
	private int extraInt3;
	
	/**
	 * extraString1 has no setter here, so it stays null unless set from inside this class.
	 */
	public String getExtraString1() {
		return extraString1;
	}
	public String getExtraString2() {
		return extraString2;
	}
	public void setExtraString2(String extraString2) {
		this.extraString2 = extraString2;
	}
	public int getExtraInt1() {
		return extraInt1;
	}
	public void setExtraInt1(int extraInt1) {
		this.extraInt1 = extraInt1;
	}
	public int getExtraInt2() {
		return extraInt2;
	}
	public void setExtraInt2(int extraInt2) {
		this.extraInt2 = extraInt2;
	}
	public int getExtraInt3() {
		return extraInt3;
	}
	public void setExtraInt3(int extraInt3) {
		this.extraInt3 = extraInt3;
	}
	
	
}
