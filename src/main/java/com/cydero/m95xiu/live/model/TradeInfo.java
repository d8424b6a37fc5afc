package com.cydero.m95xiu.live.model;

import org.b.b_2;
import org.b.c_2;

public class TradeInfo {
	private UserInfo2 sender;
	private UserInfo2 receiver;
	private int goodsId;
	private int goodsPrice;;
	private String goodsName;

	private int status;

	public UserInfo2 getSender() {
		return sender;
	}

	public UserInfo2 getReceiver() {
		return receiver;
	}

	public int getGoodsPrice() {
		return goodsPrice;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public int getStatus() {
		return status;
	}

	public TradeInfo(c_2 jso) {
		// A null input leaves every field at its default: null users, zero ids and prices, null
		// name. Any parse failure also keeps whatever fields were set before it.
		if (jso == null || jso.equals("{}"))
			return;
		try {
			sender = UserInfo2.parse(jso.f("mSender"));
			receiver = UserInfo2.parse(jso.f("mReciever"));
			goodsId = jso.a("mGoodsId", 0);
			goodsPrice = jso.a("mGoodsPrice", 0);
			goodsName = jso.a("mGoodsName", "");
			status = jso.a("mStatus", 0);

		} catch (b_2 e) {
			e.printStackTrace();
		}
	}

}
