/*
 * Holds the logged-in user's profile, counters and session data as mutable fields; the constructor
 * runs init to set logged-out defaults, and init can be called again to reset them. The follow
 * list exists in two forms kept in step only by setuAttnOthersIds: the raw comma separated text
 * and the split id list that isAttenId searches. The backpack is a map from gift id to a
 * LiveRoomEvent carrying its count. updateBackPkgGiftsHashMap replaces it from server data, the
 * count methods then adjust it, and getBackPkgGifBeanList joins it with GiftManager's gift list.
 */
package com.cydero.m95xiu.bean;

import com.cydero.m95xiu.db.bean.GiftBean;
import com.cydero.m95xiu.live.gift2.GiftManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 业务描述: 当前登录用户
 *
 * Held and saved by AppPreferences (getUser/saveUser/loadUser/parseUser). The follow list is kept
 * both as the server's comma separated follow_list (uAttnOthersIds) and as the split ids
 * (getAttentionIDS). Backpack gifts are kept by gift id with their counts.
 */
public class User {

	private int sid;
	private String is_liang;
	private String openup_liang;
	private String openup_price;
	private int uId;
	private int uIsLiving;
	private int uType;
	private String uName;
	private String uNickName;
	private String uTempName;
	private String uPhone;
	private String uQQ;
	private int uFreeGift;
	private int uSex;
	private String uPassword;
	private String uAvatarUrl;
	private int uStarLev;
	private int uWealthLev;
	private int vipType;
	private int vipExpires;
	private int uRegisterType;
	private String uSignature;
	private int uCoin;
	private int diamond;
	private String uAttnTags;
	private int uAttnedCount;
	private int uAttnOthersCount;
	private String uCarTime;
	private int uCarId;
	private String uAllCars;
	private long uCurStarExps;
	private long uStarLevNextExps;
	private long uCurWealthExps;
	private long uWealthLevNextExps;
	private String uSessionId;
	private String uAttnOthersIds;
	private String uLivingIds;
	private boolean uIsBindPhone;
	private boolean uIsBuyTC;
	private String third_uid;
	private String third_token;
	private long third_expires;
	private int chargeStatus;
	private String uDynamicJSON;
	private String uAlbumJSON;
	private String giftPack;
	private String badgeIds;
	private String badgeTimes;
	private int hideStatus;
	private int uUnreadNewsCount;
	private int knightType;
	private int hastools;
	private int has_uncheck_tools;
	private int nickname_ticket;
	/**
	 * null means the user has no family, and init resets it to null.
	 */
	private FamilyBean userFamily;
	private boolean guider;
	private ArrayList<MineToolBean> mToolBeans = new ArrayList<MineToolBean>();
	/**
	 * Derived from uAttnOthersIds; setuAttnOthersIds replaces it with a new list each time it is
	 * called.
	 */
	private List<String> attentionIDS = new ArrayList<String>();
	/**
	 * A LinkedHashMap keeps gifts in the order they were first inserted, so the backpack list
	 * follows the server's order. Later puts for an existing id replace the value but keep its
	 * place.
	 */
	private LinkedHashMap<Integer, GiftManager.LiveRoomEvent> backPkgGifts = new LinkedHashMap<Integer, GiftManager.LiveRoomEvent>();

	public User() {
		// Runs the same reset as logout, so a new User starts with the defaults below rather than
		// Java's null and 0.
		init();
	}

	/**
	 * 重置为未登录时的默认值
	 */
	public void init() {
		sid = 0;
		is_liang = "";
		openup_liang = "";
		openup_price = "";
		uId = 0;
		uIsLiving = 0;
		uType = 0;
		uName = "";
		uNickName = "";
		uTempName = "";
		uPhone = "";
		uQQ = "";
		uFreeGift = 0;
		// The sex code starts at 1, not 0.
		uSex = 1;
		uPassword = "";
		uAvatarUrl = "";
		uStarLev = 0;
		uWealthLev = 0;
		vipType = 0;
		vipExpires = 0;
		// The register type starts at 4, not 0.
		uRegisterType = 4;
		uSignature = "";
		uCoin = 0;
		diamond = 0;
		uAttnTags = "";
		uAttnedCount = 0;
		uAttnOthersCount = 0;
		uCarTime = "";
		uCarId = 0;
		uAllCars = "";
		uCurStarExps = 0;
		uStarLevNextExps = 0;
		uCurWealthExps = 0;
		uWealthLevNextExps = 0;
		uSessionId = "";
		// Goes through the setter so that attentionIDS is emptied together with the text.
		setuAttnOthersIds("");
		uLivingIds = "";
		uIsBindPhone = false;
		uIsBuyTC = false;
		third_uid = "";
		third_token = "";
		third_expires = 0;
		chargeStatus = 0;
		uDynamicJSON = "";
		uAlbumJSON = "";
		// Starts as an empty JSON array text, so code that parses it finds no items rather than
		// failing on an empty string.
		giftPack = "[]";
		badgeIds = "";
		badgeTimes = "";
		hideStatus = 0;
		uUnreadNewsCount = 0;
		knightType = 0;
		hastools = 0;
		has_uncheck_tools = 0;
		nickname_ticket = 0;
		userFamily = null;
		guider = false;
		// A new list rather than clear(), so a list obtained earlier from getmToolBeans keeps its
		// old entries.
		mToolBeans = new ArrayList<MineToolBean>();
		// Cleared in place; the map object itself is never replaced.
		backPkgGifts.clear();
	}

	public int getSid() {
		return sid;
	}

	public void setSid(int sid) {
		this.sid = sid;
	}

	public String getIs_liang() {
		return is_liang;
	}

	public void setIs_liang(String is_liang) {
		this.is_liang = is_liang;
	}

	public String getOpenup_liang() {
		return openup_liang;
	}

	public void setOpenup_liang(String openup_liang) {
		this.openup_liang = openup_liang;
	}

	public String getOpenup_price() {
		return openup_price;
	}

	public void setOpenup_price(String openup_price) {
		this.openup_price = openup_price;
	}

	public int getuId() {
		return uId;
	}

	public void setuId(int uId) {
		this.uId = uId;
	}

	public int getuIsLiving() {
		return uIsLiving;
	}

	public void setuIsLiving(int uIsLiving) {
		this.uIsLiving = uIsLiving;
	}

	public int getuType() {
		return uType;
	}

	public void setuType(int uType) {
		this.uType = uType;
	}

	public String getuName() {
		return uName;
	}

	public void setuName(String uName) {
		this.uName = uName;
	}

	public String getuNickName() {
		return uNickName;
	}

	public void setuNickName(String uNickName) {
		this.uNickName = uNickName;
	}

	public String getuTempName() {
		return uTempName;
	}

	public void setuTempName(String uTempName) {
		this.uTempName = uTempName;
	}

	public String getuPhone() {
		return uPhone;
	}

	public void setuPhone(String uPhone) {
		this.uPhone = uPhone;
	}

	public String getuQQ() {
		return uQQ;
	}

	public void setuQQ(String uQQ) {
		this.uQQ = uQQ;
	}

	public int getuFreeGift() {
		return uFreeGift;
	}

	public void setuFreeGift(int uFreeGift) {
		this.uFreeGift = uFreeGift;
	}

	public int getuSex() {
		return uSex;
	}

	public void setuSex(int uSex) {
		this.uSex = uSex;
	}

	public String getuPassword() {
		return uPassword;
	}

	public void setuPassword(String uPassword) {
		this.uPassword = uPassword;
	}

	public String getuAvatarUrl() {
		return uAvatarUrl;
	}

	public void setuAvatarUrl(String uAvatarUrl) {
		this.uAvatarUrl = uAvatarUrl;
	}

	public int getuStarLev() {
		return uStarLev;
	}

	public void setuStarLev(int uStarLev) {
		this.uStarLev = uStarLev;
	}

	public int getuWealthLev() {
		return uWealthLev;
	}

	public void setuWealthLev(int uWealthLev) {
		this.uWealthLev = uWealthLev;
	}

	public int getVipType() {
		return vipType;
	}

	public void setVipType(int vipType) {
		this.vipType = vipType;
	}

	public int getVipExpires() {
		return vipExpires;
	}

	public void setVipExpires(int vipExpires) {
		this.vipExpires = vipExpires;
	}

	public int getuRegisterType() {
		return uRegisterType;
	}

	public void setuRegisterType(int uRegisterType) {
		this.uRegisterType = uRegisterType;
	}

	public String getuSignature() {
		return uSignature;
	}

	public void setuSignature(String uSignature) {
		this.uSignature = uSignature;
	}

	public int getuCoin() {
		return uCoin;
	}

	public void setuCoin(int uCoin) {
		this.uCoin = uCoin;
	}

	public int getDiamond() {
		return diamond;
	}

	public void setDiamond(int diamond) {
		this.diamond = diamond;
	}

	public String getuAttnTags() {
		return uAttnTags;
	}

	public void setuAttnTags(String uAttnTags) {
		this.uAttnTags = uAttnTags;
	}

	public int getuAttnedCount() {
		return uAttnedCount;
	}

	public void setuAttnedCount(int uAttnedCount) {
		this.uAttnedCount = uAttnedCount;
	}

	public int getuAttnOthersCount() {
		return uAttnOthersCount;
	}

	public void setuAttnOthersCount(int uAttnOthersCount) {
		this.uAttnOthersCount = uAttnOthersCount;
	}

	public String getuCarTime() {
		return uCarTime;
	}

	public void setuCarTime(String uCarTime) {
		this.uCarTime = uCarTime;
	}

	public int getuCarId() {
		return uCarId;
	}

	public void setuCarId(int uCarId) {
		this.uCarId = uCarId;
	}

	public String getuAllCars() {
		return uAllCars;
	}

	public void setuAllCars(String uAllCars) {
		this.uAllCars = uAllCars;
	}

	public long getuCurStarExps() {
		return uCurStarExps;
	}

	public void setuCurStarExps(long uCurStarExps) {
		this.uCurStarExps = uCurStarExps;
	}

	public long getuStarLevNextExps() {
		return uStarLevNextExps;
	}

	public void setuStarLevNextExps(long uStarLevNextExps) {
		this.uStarLevNextExps = uStarLevNextExps;
	}

	public long getuCurWealthExps() {
		return uCurWealthExps;
	}

	public void setuCurWealthExps(long uCurWealthExps) {
		this.uCurWealthExps = uCurWealthExps;
	}

	public long getuWealthLevNextExps() {
		return uWealthLevNextExps;
	}

	public void setuWealthLevNextExps(long uWealthLevNextExps) {
		this.uWealthLevNextExps = uWealthLevNextExps;
	}

	public String getuSessionId() {
		return uSessionId;
	}

	public void setuSessionId(String uSessionId) {
		this.uSessionId = uSessionId;
	}

	public String getuLivingIds() {
		return uLivingIds;
	}

	public void setuLivingIds(String uLivingIds) {
		this.uLivingIds = uLivingIds;
	}

	public boolean getuIsBindPhone() {
		return uIsBindPhone;
	}

	public void setuIsBindPhone(boolean uIsBindPhone) {
		this.uIsBindPhone = uIsBindPhone;
	}

	public boolean getuIsBuyTC() {
		return uIsBuyTC;
	}

	public void setuIsBuyTC(boolean uIsBuyTC) {
		this.uIsBuyTC = uIsBuyTC;
	}

	public String getThird_uid() {
		return third_uid;
	}

	public void setThird_uid(String third_uid) {
		this.third_uid = third_uid;
	}

	public String getThird_token() {
		return third_token;
	}

	public void setThird_token(String third_token) {
		this.third_token = third_token;
	}

	public long getThird_expires() {
		return third_expires;
	}

	public void setThird_expires(long third_expires) {
		this.third_expires = third_expires;
	}

	public int getChargeStatus() {
		return chargeStatus;
	}

	public void setChargeStatus(int chargeStatus) {
		this.chargeStatus = chargeStatus;
	}

	public String getuDynamicJSON() {
		return uDynamicJSON;
	}

	public void setuDynamicJSON(String uDynamicJSON) {
		this.uDynamicJSON = uDynamicJSON;
	}

	public String getuAlbumJSON() {
		return uAlbumJSON;
	}

	public void setuAlbumJSON(String uAlbumJSON) {
		this.uAlbumJSON = uAlbumJSON;
	}

	public String getGiftPack() {
		return giftPack;
	}

	public void setGiftPack(String giftPack) {
		this.giftPack = giftPack;
	}

	public String getBadgeIds() {
		return badgeIds;
	}

	public void setBadgeIds(String badgeIds) {
		this.badgeIds = badgeIds;
	}

	public String getBadgeTimes() {
		return badgeTimes;
	}

	public void setBadgeTimes(String badgeTimes) {
		this.badgeTimes = badgeTimes;
	}

	public int getHideStatus() {
		return hideStatus;
	}

	public void setHideStatus(int hideStatus) {
		this.hideStatus = hideStatus;
	}

	public int getuUnreadNewsCount() {
		return uUnreadNewsCount;
	}

	public void setuUnreadNewsCount(int uUnreadNewsCount) {
		this.uUnreadNewsCount = uUnreadNewsCount;
	}

	public int getKnightType() {
		return knightType;
	}

	public void setKnightType(int knightType) {
		this.knightType = knightType;
	}

	public int getHastools() {
		return hastools;
	}

	public void setHastools(int hastools) {
		this.hastools = hastools;
	}

	public int getHas_uncheck_tools() {
		return has_uncheck_tools;
	}

	public void setHas_uncheck_tools(int has_uncheck_tools) {
		this.has_uncheck_tools = has_uncheck_tools;
	}

	public void setNickname_ticket(int nickname_ticket) {
		this.nickname_ticket = nickname_ticket;
	}

	public FamilyBean getUserFamily() {
		return userFamily;
	}

	public void setUserFamily(FamilyBean userFamily) {
		this.userFamily = userFamily;
	}

	public String getuAttnOthersIds() {
		return uAttnOthersIds;
	}

	public void setuAttnOthersIds(String uAttnOthersIds) {
		this.uAttnOthersIds = uAttnOthersIds;
		// A fresh list, so a list obtained earlier from getAttentionIDS keeps the old ids. Null or
		// empty text gives an empty list.
		attentionIDS = new ArrayList<String>();
		if (uAttnOthersIds != null && !uAttnOthersIds.equals("")) {
			// split gives the ids as written, with no trimming: "12,34" gives ["12","34"], "12,
			// 34" gives "12" and " 34", and a trailing comma adds no empty entry.
			attentionIDS.addAll(Arrays.asList(uAttnOthersIds.split(",")));
		}
	}

	public List<String> getAttentionIDS() {
		// Returns the live list; editing it changes isAttenId results but not uAttnOthersIds.
		return attentionIDS;
	}

	public boolean isAttenId(String id) {
		// An exact string match, so an id passed with extra spaces or in another number format is
		// not found.
		return attentionIDS.contains(id);
	}

	public boolean isGuider() {
		return guider;
	}

	public void setGuider(boolean guider) {
		this.guider = guider;
	}

	public ArrayList<MineToolBean> getmToolBeans() {
		return mToolBeans;
	}

	public void setmToolBeans(ArrayList<MineToolBean> mToolBeans) {
		// Stores the caller's list as it is, null included.
		this.mToolBeans = mToolBeans;
	}

	/**
	 * 解析"myvip_list"
	 */
	public void updateMineToolBeans(JSONArray array) {
		// The new list is filled completely before it replaces mToolBeans, so readers never see a
		// half-built list. A null array gives an empty list.
		ArrayList<MineToolBean> list = new ArrayList<MineToolBean>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				// optJSONObject gives null for a non-object entry, and MineToolBean turns that
				// into a bean with both values 0, so such entries still count.
				MineToolBean bean = new MineToolBean(array.optJSONObject(i));
				list.add(bean);
			}
		}
		mToolBeans = list;
	}

	/**
	 * 背包礼物: replaces the stored backpack with the items ({gift_id, acount}) of the array.
	 */
	public void updateBackPkgGiftsHashMap(JSONArray array) {
		// Cleared first, so gifts missing from the new array disappear; a null array empties the
		// backpack.
		backPkgGifts.clear();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				GiftManager.LiveRoomEvent event = GiftManager.LiveRoomEvent.parse(array.optJSONObject(i));
				// Skips entries that do not parse or have gift id 0. A repeated id overwrites the
				// earlier entry, so the last count wins.
				if (event != null && event.getGiftId() != 0) {
					backPkgGifts.put(event.getGiftId(), event);
				}
			}
		}
	}

	/**
	 * The backpack record of a gift, or null when the user holds none.
	 */
	public GiftManager.LiveRoomEvent getBackPkgGiftBean(int giftId) {
		// Returns the object held in the map itself, so changing its count changes the backpack.
		return backPkgGifts.get(giftId);
	}

	/**
	 * Sets the count left of a gift after sending it from the backpack; a count of 0 removes it.
	 */
	public GiftManager.LiveRoomEvent updateBackPkgGifCount(int giftId, int count) {
		// A gift not in the backpack returns null and is not added.
		GiftManager.LiveRoomEvent event = backPkgGifts.get(giftId);
		if (event == null) {
			return null;
		}
		// The count is set before removal, so the returned event carries the final count; for
		// example, sending the last one returns the event with count 0, now removed from the map.
		event.setCount(count);
		if (count <= 0) {
			backPkgGifts.remove(giftId);
		}
		return event;
	}

	/**
	 * Adds count gifts to the backpack (gift won or claimed).
	 */
	public void addBackPkgGifCount(int giftId, int count) {
		GiftManager.LiveRoomEvent event = backPkgGifts.get(giftId);
		// An unknown gift gets a new entry at the end of the order; a known one is raised in
		// place, so holding 3 and adding 2 leaves 5.
		if (event == null) {
			backPkgGifts.put(giftId, new GiftManager.LiveRoomEvent(giftId, count));
		} else {
			event.setCount(event.getCount() + count);
		}
	}

	/**
	 * The backpack as gift beans (with name, price, image of the gift list) and counts; gifts the
	 * gift list does not know are left out.
	 */
	public List<GiftBean> getBackPkgGifBeanList() {
		// Each item is a new LiveRoomEvent built from the gift list bean with the backpack count
		// copied in, so changing the returned items does not touch the backpack. Items follow the
		// map order.
		List<GiftBean> list = new ArrayList<GiftBean>();
		for (GiftManager.LiveRoomEvent event : backPkgGifts.values()) {
			GiftBean giftBean = GiftManager.getInstance().getGiftBean(event.getGiftId());
			if (giftBean != null) {
				GiftManager.LiveRoomEvent item = new GiftManager.LiveRoomEvent(giftBean);
				item.setCount(event.getCount());
				list.add(item);
			}
		}
		return list;
	}

	/**
	 * Writes the current nickname into the user_info of my saved dynamics.
	 */
	public void updateMyDynamicNickName() {
		// A null or empty text leaves the stored dynamics unchanged.
		if (uDynamicJSON == null || uDynamicJSON.equals("")) {
			return;
		}
		try {
			JSONObject dynamic = new JSONObject(uDynamicJSON);
			JSONArray list = dynamic.optJSONArray("weibo");
			if (list != null) {
				for (int i = 0; i < list.length(); i++) {
					JSONObject item = list.optJSONObject(i);
					// Entries that are not objects, or that have no user_info object, are skipped.
					JSONObject userInfo = item == null ? null : item.optJSONObject("user_info");
					if (userInfo != null) {
						userInfo.put("nickname", uNickName);
					}
				}
			}
			// The text is rewritten only after every entry is updated; if parsing or a put throws,
			// uDynamicJSON keeps its previous value.
			uDynamicJSON = dynamic.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
