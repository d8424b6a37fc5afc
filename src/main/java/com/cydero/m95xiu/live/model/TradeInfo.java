/*
 * Holds a trade of a goods item between a sender and a receiver. The constructor parses it from a
 * JSON object, and getters expose the result.
 */
package com.cydero.m95xiu.live.model;

import org.json.JSONException;
import org.json.JSONObject;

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

	public TradeInfo(JSONObject jso) {
		// A null object leaves every field at its default: null users, zero numbers and a null
		// name.
		if (jso == null || jso.equals("{}"))
			return;
		try {
			// getJSONObject throws when mSender or mReciever is missing, and the catch then skips
			// every later field. For example, a missing mReciever leaves sender set, receiver
			// null, goodsPrice 0 and goodsName null.
			sender = UserInfo2.parse(jso.getJSONObject("mSender"));
			receiver = UserInfo2.parse(jso.getJSONObject("mReciever"));
			goodsId = jso.optInt("mGoodsId", 0);
			goodsPrice = jso.optInt("mGoodsPrice", 0);
			goodsName = jso.optString("mGoodsName", "");
			status = jso.optInt("mStatus", 0);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
