/*
 * Carries one gift event: the sending user, the receiving anchor, gift id, count, name, status,
 * total gold, combo hits and grade, an order id and an effect grade. The JSON constructor fills
 * these from a server message, and the setters let callers build or patch a message by hand. The
 * history flag is never set by parsing; only setHistory changes it.
 */
package com.cydero.m95xiu.live.model;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftMessage {
    private UserInfo2 mSender;//发送的人
    private UserInfo2 mReciever;//接收的主播

    private int mGiftId;//礼物id
    private int mGiftCount;//礼物数量
    private int mStatus;//状态
    private String mGiftName;//礼物名称
    private int mTotalGold;

    private int hits;//连击数
    private String oid;
    private int comboGradeLv;//连击等级

    private int                 pLiveEffectType= 0;//不需要从Json转换的字段
    private int     composegrade;//礼物特效等级

    private boolean isHistory;
    private int mAnchorFreeAcount;//我的免费鲜花数

    public GiftMessage() {
    }

    /**
     * Both users are read with getJSONObject, which throws on a missing key. If "mSender" is
     * missing, nothing is set. If only "mReciever" is missing, the sender is kept but every later
     * field stays at its default (0, null or false).
     */
    public GiftMessage(JSONObject body) {
        if (body != null && !body.equals("{}")) {
            try {
                mSender = UserInfo2.parse(body.getJSONObject("mSender"));
                mReciever = UserInfo2.parse(body.getJSONObject("mReciever"));
                mGiftId = body.optInt("mGiftId", 0);
                mGiftCount = body.optInt("mGiftCount", 0);
                // Several JSON keys differ from the field names: "status" fills mStatus,
                // "totalGold" fills mTotalGold and "grade" fills comboGradeLv.
                mStatus = body.optInt("status", 0);
                // A missing name falls back to the literal "礼物".
                mGiftName = body.optString("mGiftName", "礼物");
                mTotalGold = body.optInt("totalGold", 0);
                // With no default given, optInt yields 0 when the key is missing or not numeric.
                mAnchorFreeAcount = body.optInt("mAnchorFreeAcount");
                hits = body.optInt("hits", 0);
                oid = body.optString("oid", "");
                // The combo grade defaults to 1, not 0, so a message without "grade" is treated as
                // level 1.
                comboGradeLv = body.optInt("grade", 1);
                composegrade = body.optInt("composegrade",0);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    public UserInfo2 getSender() {
        return mSender;
    }

    public void setSender(UserInfo2 mSender) {
        this.mSender = mSender;
    }

    public UserInfo2 getReciever() {
        return mReciever;
    }

    public void setReciever(UserInfo2 mReciever) {
        this.mReciever = mReciever;
    }

    public int getGiftId() {
        return mGiftId;
    }

    public void setGiftId(int mGiftId) {
        this.mGiftId = mGiftId;
    }

    public int getGiftCount() {
        return mGiftCount;
    }

    public void setGiftCount(int mGiftCount) {
        this.mGiftCount = mGiftCount;
    }

    public String getGiftName() {
        return mGiftName;
    }

    public void setGiftName(String mGiftName) {
        this.mGiftName = mGiftName;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int mStatus) {
        this.mStatus = mStatus;
    }

    public int getmAnchorFreeAcount() {
        return mAnchorFreeAcount;
    }

    public void setmAnchorFreeAcount(int mAnchorFreeAcount) {
        this.mAnchorFreeAcount = mAnchorFreeAcount;
    }

    public int getHits() {
        return hits;
    }

    public void setHits(int hits) {
        this.hits = hits;
    }

    public int getComboGradeLv() {
        return comboGradeLv;
    }

    public void setComboGradeLv(int comboGradeLv) {
        this.comboGradeLv = comboGradeLv;
    }

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public int getmTotalGold() {
        return mTotalGold;
    }

    public int getpLiveEffectType() {
        return pLiveEffectType;
    }

    public boolean isHistory() {
        return isHistory;
    }

    public void setHistory(boolean history) {
        isHistory = history;
    }


    public int getComposegrade() {
        return composegrade;
    }

    public void setComposegrade(int composegrade) {
        this.composegrade = composegrade;
    }

}
