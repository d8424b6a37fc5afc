/*
 * A lazily created singleton that parses the stored VIP JSON into three tier lists. Each getter
 * first calls loadVipData, which compares the stored text with the last one parsed and rebuilds
 * all three lists only when the text differs, so callers get lists for the current text.
 */
package com.cydero.m95xiu.util;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.bean.VipBena;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * VIP price lists, read from the stored vip data (AppPreferences.getVipData): a JSON object with
 * one array per tier, "vip" (普通VIP), "svip" (尊贵VIP) and "dvip" (钻石VIP), each entry parsed by
 * VipBena. The lists are kept until the stored text changes, so the beans handed out stay the same
 * objects.
 */
public class VipManager {

	private static VipManager instance;

	private String vipData;
	private List<VipBena> normalVipList = new ArrayList<VipBena>();
	private List<VipBena> svipList = new ArrayList<VipBena>();
	private List<VipBena> dvipList = new ArrayList<VipBena>();

	public static VipManager getInstance() {
		if (instance == null) {
			synchronized (VipManager.class) {
				if (instance == null) {
					instance = new VipManager();
				}
			}
		}
		return instance;
	}

	private VipManager() {
	}

	private void loadVipData() {
		String data = AppPreferences.getInstance().getVipData();
		// A null stored text keeps whatever was parsed before.
		if (data == null || data.equals(vipData)) {
			return;
		}
		vipData = data;
		// New lists replace the old ones instead of clearing them, so lists already handed out
		// keep their old contents.
		normalVipList = new ArrayList<VipBena>();
		svipList = new ArrayList<VipBena>();
		dvipList = new ArrayList<VipBena>();
		if (data.equals("")) {
			return;
		}
		// A text that is not JSON leaves the lists empty. Because vipData already holds that text,
		// it is not parsed again until it changes.
		try {
			JSONObject json = new JSONObject(data);
			parseList(json.optJSONArray("vip"), normalVipList);
			parseList(json.optJSONArray("svip"), svipList);
			parseList(json.optJSONArray("dvip"), dvipList);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void parseList(JSONArray array, List<VipBena> list) {
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				// optJSONObject gives null for an entry that is not an object, and that null is
				// passed on to VipBena.
				list.add(new VipBena(array.optJSONObject(i)));
			}
		}
	}

	public List<VipBena> getNormalVipList() {
		loadVipData();
		return normalVipList;
	}

	/**
	 * The 尊贵VIP (svip) prices, the ones the live rooms offer.
	 */
	public List<VipBena> getVipList() {
		loadVipData();
		return svipList;
	}

	public List<VipBena> getDvipList() {
		loadVipData();
		return dvipList;
	}

	/**
	 * 1 普通VIP, 2 尊贵VIP, 3 钻石VIP; any other type has no icon (0).
	 */
	public int getVipIcon(int vipType) {
		switch (vipType) {
		case 1:
			return R.drawable.ic_vip_smaller;
		case 2:
			return R.drawable.ic_svip_smaller;
		case 3:
			return R.drawable.ic_dvip_smaller;
		default:
			return 0;
		}
	}
}
