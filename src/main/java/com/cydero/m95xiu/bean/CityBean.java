/*
 * Wraps one city object, reading city_id and city_name with an empty string as the fallback for a
 * missing key; a null object leaves both fields null.
 */
package com.cydero.m95xiu.bean;

import org.json.JSONObject;

/**
 * 业务描述: 同城城市Bean (city_list / my_city entries of city_wide.php)
 */
public class CityBean {

	private String cityId;		// 城市id, sent back as city_id
	private String cityName;	// 城市名称

	public CityBean(JSONObject json) {
		if (json != null) {
			cityId = json.optString("city_id", "");
			cityName = json.optString("city_name", "");
		}
	}

	public String getCityId() {
		return cityId;
	}

	public String getCityName() {
		return cityName;
	}
}
