package com.cj.xinhai.show.pay.merchant.info;

/**
 * 扩展商户信息
 */
public class PayExtraInfo extends MerchantPayInfo{
	
	private String extra;
	private String uid;
	private int consumeType;
	private int goods;
	private int payType;
	
	/**
	 * extra has no setter here, so it stays null unless set from inside this class.
	 */
	public String getExtra() {
		return extra;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public int getConsumeType() {
		return consumeType;
	}
	public void setConsumeType(int consumeType) {
		this.consumeType = consumeType;
	}
	public int getGoods() {
		return goods;
	}
	public void setGoods(int goods) {
		this.goods = goods;
	}
	public int getPayType() {
		return payType;
	}
	public void setPayType(int payType) {
		this.payType = payType;
	}
	
	
}
