/*
 * Holds one car record, built either from a server JSON object by fromJson or through its setters,
 * and gives the image preloader the thumbnail address through getUrl. fromJson is where defaults
 * for absent keys are chosen; the setters store values exactly as given, with no checks.
 */
package com.cydero.m95xiu.db.bean;

import com.cydero.m95xiu.live.gift.anim.ImagePreloader;

import org.json.JSONObject;

public class CarBean implements ImagePreloader.ImageSource {
	private String carTitle;
	private int carId;
	private String carPrice;
	private String carType;
	private String carDescription;
	private String carSound;
	private String carThumbUrl;
	private boolean canBuy;  // 是否可购买（1:可购买；0:不可购买）
	private String shake;
	private int carStatus;
	private String tab;
	private int categoryId;
	/**
	 * Stays zero when the JSON has no level_limit key.
	 */
	private int levelLimit ;

	/**
	 * @return carTitle
	 */
	public String getCarTitle() {
		return this.carTitle;
	}
	public void setTab(String tab){
	    this.tab = tab;
	}

	/**
	 * 从 JSON 解析座驾信息，数据为空时返回 null
	 */
	public static CarBean fromJson(JSONObject obj) {
		// Missing keys never throw below: optInt falls back to 0 and optString falls back to an
		// empty string, unless a default is passed.
		if(obj ==null|| obj.equals("")||obj.equals("{}"))
			return null;
		CarBean car = new CarBean();
		car.setCarId(obj.optInt("car_id"));
		car.setCarTitle(obj.optString("car_title"));
		car.setCarPrice(obj.optString("car_price"));
		car.setCarType(obj.optString("car_type"));
		car.setCarSound(obj.optString("car_sound"));
		// The thumbnail key is read as carThumbUrl, unlike the snake_case keys around it; getUrl
		// later returns this value.
		car.setCarThumbUrl(obj.optString("carThumbUrl"));
		// When the key is absent, shake holds the string "0" rather than an empty string.
		car.setShake(obj.optString("shake", "0"));
		// Only a can_buy of exactly 1 gives true. An absent key counts as 1, so {} gives true,
		// while 0 or 2 gives false.
		car.setCanBuy(obj.optInt("can_buy", 1) == 1 ? true : false);
		car.setCarStatus(obj.optInt("car_status", 1));
		// A missing category_id yields -1, which keeps it apart from the 0 that optInt would
		// otherwise return.
		car.setCategoryId(obj.optInt("category_id", -1));
		car.setTab(obj.optString("tab"));
		car.setLevelLimit(obj.optInt("level_limit", 0)) ;
		// carDescription is never read from the JSON, so it stays null on beans built here until
		// setCarDescription is called.
		return car;
	}

	public String getTab() {
		return this.tab;
	}

	public void setCarTitle(String carTitle) {
		this.carTitle = carTitle;
	}

	/**
	 * @return carId
	 */
	public int getCarId() {
		return carId;
	}

	/**
	 * @param carId
	 *            the carId to set
	 */
	public void setCarId(int carId) {
		this.carId = carId;
	}

	/**
	 * @return carPrice
	 */
	public String getCarPrice() {
		return carPrice;
	}

	/**
	 * @param carPrice
	 *            the carPrice to set
	 */
	public void setCarPrice(String carPrice) {
		this.carPrice = carPrice;
	}

	/**
	 * @return carType
	 */
	public String getCarType() {
		return carType;
	}

	/**
	 * @param carType
	 *            the carType to set
	 */
	public void setCarType(String carType) {
		this.carType = carType;
	}

	/**
	 * @return carDescription
	 */
	public String getCarDescription() {
		return carDescription;
	}

	/**
	 * @param carDescription
	 *            the carDescription to set
	 */
	public void setCarDescription(String carDescription) {
		this.carDescription = carDescription;
	}

	/**
	 * @return carSound
	 */
	public String getCarSound() {
		return carSound;
	}

	/**
	 * @param carSound
	 *            the carSound to set
	 */
	public void setCarSound(String carSound) {
		this.carSound = carSound;
	}

	/**
	 * @return carThumbUrl
	 */
	public String getCarThumbUrl() {
		return carThumbUrl;
	}

	/**
	 * @param carThumbUrl
	 *            the carThumbUrl to set
	 */

	public void setCarThumbUrl(String carThumbUrl) {
		this.carThumbUrl = carThumbUrl;
	}

	public String getShake() {
		return shake;
	}

	public void setShake(String shake) {
		this.shake = shake;
	}

	public boolean isCanBuy() {
		return canBuy;
	}

	public void setCanBuy(boolean canBuy) {
		this.canBuy = canBuy;
	}

	public int getCarStatus() {
		return carStatus;
	}

	public void setCarStatus(int carStatus) {
		this.carStatus = carStatus;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public int getLevelLimit() {
		return levelLimit;
	}

	public void setLevelLimit(int levelLimit) {
		this.levelLimit = levelLimit;
	}

	/**
	 * Satisfies ImagePreloader.ImageSource by returning the thumbnail address, so preloading a car
	 * fetches its thumbnail image.
	 */
	@Override
	public String getUrl() {
		return carThumbUrl;
	}
}
