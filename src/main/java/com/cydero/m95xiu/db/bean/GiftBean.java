package com.cydero.m95xiu.db.bean;

import com.cydero.m95xiu.live.gift.anim.ImagePreloader;

import org.json.JSONObject;

/**
 * Gift data bean; the field defaults below apply to a bean built directly, and fromJson passes its
 * own defaults that can differ.
 */
public class GiftBean implements ImagePreloader.ImageSource, Cloneable {

    private int giftTab = 0;
    private int giftType = 0;        // 类型
    private int giftId = 0;          // 礼物ID
    private String giftName = "";    // 礼物名
    private int price = 0;           // 价格
    private String giftImage = "";   // 礼物图片
    private String animIntervals = ""; // 动画帧间隔时间
    private int animsCount = 0;       // 动画帧数量
    private int animType = 0;         // 动画类型
    /**
     * Defaults to 3000 on a new bean, but fromJson uses 0 when anim_value is missing, so a parsed
     * gift can end up with 0.
     */
    private int animValue = 3000;
    private String animAudio = "";    // 动画音效
    /**
     * Holds an int flag, not a boolean; the getter isCombo returns that int as is.
     */
    private int isCombo = 0;            // 是否连击礼物
    /**
     * Defaults to 3, and fromJson uses the same default for live_type.
     */
    private int liveType = 3;         // 直播类型
	private boolean enabled;

    /**
     * @return giftTab
     */
    public int getGiftTab() {
        return giftTab;
    }

    /**
     * @param giftTab
     *            the giftTab to set
     */
    public void setGiftTab(int giftTab) {
        this.giftTab = giftTab;
    }

    /**
     * @return giftType
     */
    public int getGiftType() {
        return giftType;
    }

    /**
     * @param giftType
     *            the giftType to set
     */
    public void setGiftType(int giftType) {
        this.giftType = giftType;
    }

    /**
     * @return giftId
     */
    public int getGiftId() {
        return giftId;
    }

    /**
     * @param giftId
     *            the giftId to set
     */
    public void setGiftId(int giftId) {
        this.giftId = giftId;
    }

    /**
     * @return giftName
     */
    public String getGiftName() {
        return giftName;
    }

    /**
     * @param giftName
     *            the giftName to set
     */
    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    /**
     * @return price
     */
    public int getPrice() {
        return price;
    }

    /**
     * @param price
     *            the price to set
     */
    public void setPrice(int price) {
        this.price = price;
    }

    /**
     * @return giftImage
     */
    public String getGiftImage() {
        return giftImage;
    }

    /**
     * @param giftImage
     *            the giftImage to set
     */
    public void setGiftImage(String giftImage) {
        this.giftImage = giftImage;
    }

    /**
     * @return animIntervals
     */
    public String getAnimIntervals() {
        return animIntervals;
    }

    /**
     * @param animIntervals
     *            the animIntervals to set
     */
    public void setAnimIntervals(String animIntervals) {
        this.animIntervals = animIntervals;
    }

    /**
     * @return animsCount
     */
    public int getAnimsCount() {
        return animsCount;
    }

    /**
     * @param animsCount
     *            the animsCount to set
     */
    public void setAnimsCount(int animsCount) {
        this.animsCount = animsCount;
    }

    /**
     * @return animType
     */
    public int getAnimType() {
        return animType;
    }

    /**
     * @param animType
     *            the animType to set
     */
    public void setAnimType(int animType) {
        this.animType = animType;
    }

    /**
     * @return animValue
     */
    public int getAnimValue() {
        return animValue;
    }

    /**
     * @param animValue
     *            the animValue to set
     */
    public void setAnimValue(int animValue) {
        this.animValue = animValue;
    }

    /**
     * @return animAudio
     */
    public String getAnimAudio() {
        return animAudio;
    }

    /**
     * @param animAudio
     *            the animAudio to set
     */
    public void setAnimAudio(String animAudio) {
        this.animAudio = animAudio;
    }

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

    public static GiftBean fromJson(int tab, JSONObject json) {
        // Unlike CarBean, this compares toString() with "{}", so an empty JSON object also gives
        // null.
        if (json == null || json.toString().equals("{}"))
            return null;
        GiftBean gift = new GiftBean();
        // The tab comes from the caller, not from the JSON.
        gift.setGiftTab(tab);
        gift.setGiftType(json.optInt("gift_type", 0));
        gift.setGiftId(json.optInt("gift_id", 0));
        gift.setGiftName(json.optString("gift_name", ""));
        gift.setPrice(json.optInt("price", 0));
        gift.setGiftImage(json.optString("gift_image", ""));
        gift.setAnimIntervals(json.optString("animintervals", ""));
        gift.setAnimsCount(json.optInt("animscount", 0));
        gift.setAnimAudio(json.optString("anim_audio", ""));
        gift.setAnimType(json.optInt("anim_type", 0));
        gift.setAnimValue(json.optInt("anim_value", 0));
        gift.setLiveType(json.optInt("live_type", 3));
        gift.setCombo(json.optInt("is_combo", 0));
        return gift;
    }

    public int isCombo() {
        return isCombo;
    }

    public void setCombo(int isCombo) {
        this.isCombo = isCombo;
    }

    public int getLiveType() {
        return liveType;
    }

    public void setLiveType(int liveType) {
        this.liveType = liveType;
    }

    /**
     * Lowers price by one but never below zero; at 0 or less it does nothing. The field acts as a
     * counter here, not only a cost.
     */
    public void consumeOne() {
        if (price > 0) {
            price--;
        }
    }

    /**
     * The gift image is the URL the preloader loads; it defaults to "".
     */
    @Override
    public String getUrl() {
        return giftImage;
    }

}
