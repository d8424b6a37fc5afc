/*
 * Maps a room-frame user object onto one field per key. Many getters and setters are aliases of
 * the same field, so writing through any alias changes what all of that field's getters return.
 * parse supplies defaults for every absent key and turns 0/1 integers into booleans.
 * updateCurrentUser pushes a few of the parsed values into the saved login user.
 */
package com.cydero.m95xiu.live.model;

import org.json.JSONObject;

import com.cydero.m95xiu.bean.User;
import com.cydero.m95xiu.util.AppPreferences;

/**
 *
 * UserInfo2
 * 直播间用户信息（mSender / mReciever / 观众列表中的用户对象）
 * Keys follow the m-prefixed field names the room frames use (mSender, mGiftId, ...).
 * Several getters are other names of one field, as the callers use them.
 *
 */
public class UserInfo2 {

    /**
     * The key that isCurrentUser checks; getUid, getId and getUserKey also return it. It is 0 when
     * the frame gives no mUserId.
     */
    private int userId;
    private String nickName;
    private String headImage;
    private int level;
    private int wealthLevel;
    private int vipLevel;
    private int vipType;
    private int knightType;
    private int guardLevel;
    private int coin;
    /**
     * currentCoin, levelStartCoin and nextLevelCoin are parsed independently; nothing here checks
     * their order.
     */
    private int currentCoin;
    private int levelStartCoin;
    private int nextLevelCoin;
    private int carId;
    private int freeGiftCount; //免费礼物（苹果）数
    private int userType;      //1 主播
    private int role;          //2 管理员 3 房主
    private int managerType;
    private int officialType;
    private int numberType;
    private int specialNumber;
    /**
     * Kept as an int from mGoodNumFlag; setLiang writes the same field.
     */
    private int goodNumFlag;   //是否靓号
    private int goodNumber;
    private int sid;
    private int wealth;
    private int familyLevel;
    private String familyName;
    private int familyPosition;
    private String badge;
    private String badgeIds;
    private String action;     //点击时的跳转类型
    private String webUrl;
    private String giftValue;
    private boolean guider;
    private boolean guard;
    private boolean seat;
    private boolean banned;
    private boolean gagged;    //被禁言
    private boolean hidden;    //隐身
    private boolean mystery;   //神秘人
    private boolean topFan;
    /**
     * Never read from JSON in parse; only setGiftRankTop changes it, so a freshly parsed user has
     * it false.
     */
    private boolean giftRankTop;
    private boolean chatStatus;

    /**
     * A user built here has null strings, unlike a parsed one, whose strings default to empty.
     */
    public UserInfo2() {
    }

    /**
     * Returns null for a null or empty object; every key is optional.
     */
    public static UserInfo2 parse(JSONObject json) {
        // An empty object {} yields null just like a missing one, so callers must check for null
        // even when the key was present.
        if (json == null || json.length() == 0) {
            return null;
        }
        UserInfo2 user = new UserInfo2();
        user.userId = json.optInt("mUserId", 0);
        // The empty-string defaults given to optString mean every string field is non-null after
        // parse.
        user.nickName = json.optString("mNickName", "");
        user.headImage = json.optString("mHeadImage", "");
        user.level = json.optInt("mLevel", 0);
        user.wealthLevel = json.optInt("mWealthLevel", 0);
        user.vipLevel = json.optInt("mVipLevel", 0);
        user.vipType = json.optInt("mVipType", 0);
        user.knightType = json.optInt("mKnightType", 0);
        user.guardLevel = json.optInt("mGuardLevel", 0);
        user.coin = json.optInt("mCoin", 0);
        user.currentCoin = json.optInt("mCurrentCoin", 0);
        user.levelStartCoin = json.optInt("mLevelStartCoin", 0);
        user.nextLevelCoin = json.optInt("mNextLevelCoin", 0);
        user.carId = json.optInt("mCarId", 0);
        user.freeGiftCount = json.optInt("mFreeGiftCount", 0);
        user.userType = json.optInt("mUserType", 0);
        user.role = json.optInt("mRole", 0);
        user.managerType = json.optInt("mManagerType", 0);
        user.officialType = json.optInt("mOfficialType", 0);
        user.numberType = json.optInt("mNumberType", 0);
        user.specialNumber = json.optInt("mSpecialNumber", 0);
        user.goodNumFlag = json.optInt("mGoodNumFlag", 0);
        user.goodNumber = json.optInt("mGoodNumber", 0);
        user.sid = json.optInt("mSid", 0);
        user.wealth = json.optInt("mWealth", 0);
        user.familyLevel = json.optInt("mFamilyLevel", 0);
        user.familyName = json.optString("mFamilyName", "");
        user.familyPosition = json.optInt("mFamilyPosition", 0);
        user.badge = json.optString("mBadge", "");
        user.badgeIds = json.optString("mBadgeIds", "");
        user.action = json.optString("mAction", "");
        user.webUrl = json.optString("mWebUrl", "");
        user.giftValue = json.optString("mGiftValue", "");
        // Each flag is true only for exactly 1; 0, 2, a missing key or a non-numeric value all
        // give false.
        user.guider = json.optInt("mGuider", 0) == 1;
        user.guard = json.optInt("mGuard", 0) == 1;
        user.seat = json.optInt("mSeat", 0) == 1;
        user.banned = json.optInt("mBanned", 0) == 1;
        user.gagged = json.optInt("mGagged", 0) == 1;
        user.hidden = json.optInt("mHidden", 0) == 1;
        user.mystery = json.optInt("mMystery", 0) == 1;
        user.topFan = json.optInt("mTopFan", 0) == 1;
        user.chatStatus = json.optInt("mChatStatus", 0) == 1;
        return user;
    }

    /**
     * Alias of parse, with the same null rules.
     */
    public static UserInfo2 fromJson(JSONObject json) {
        return parse(json);
    }

    /**
     * When the user is the logged-in one, copies the coins, wealth level, knight type and guider
     * flag the server sent into the saved user.
     */
    public static void updateCurrentUser(UserInfo2 info) {
        // Does nothing for null or for any user other than the logged-in one, so parsing other
        // viewers never touches saved data.
        if (info == null || !AppPreferences.isCurrentUser(info.getUserId())) {
            return;
        }
        User user = AppPreferences.getInstance().getUser();
        // Coin, knight type and guider are written unconditionally, so a frame without these keys
        // sets them to 0 and false on the saved user.
        user.setuCoin(info.getCoin());
        // Wealth level is written only when positive, so a frame lacking mWealthLevel keeps the
        // saved level: 0 keeps it, while 12 replaces it.
        if (info.getWealthLevel() > 0) {
            user.setuWealthLev(info.getWealthLevel());
        }
        user.setKnightType(info.getKnightType());
        user.setGuider(info.isGuider());
        // Persists once, after all the changes above, so the saved user reflects every field set
        // in this method.
        AppPreferences.getInstance().saveUser();
    }

    /**
     * Forwards to updateCurrentUser, with identical behaviour.
     */
    public static void updateCache(UserInfo2 info) {
        updateCurrentUser(info);
    }

    public int getUserId() {
        return userId;
    }

    public int getUid() {
        return userId;
    }

    public int getId() {
        return userId;
    }

    /**
     * setUid and setId write this same field.
     */
    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setUid(int uid) {
        this.userId = uid;
    }

    public void setId(int id) {
        this.userId = id;
    }

    public String getNickName() {
        return nickName;
    }

    /**
     * All the name getters return nickName, the one field parse fills from mNickName.
     */
    public String getNickname() {
        return nickName;
    }

    public String getUserName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setNickname(String nickname) {
        this.nickName = nickname;
    }

    public String getHeadImage() {
        return headImage;
    }

    /**
     * The avatar and head getters and setters all share headImage.
     */
    public String getAvatarUrl() {
        return headImage;
    }

    public String getAvatar() {
        return headImage;
    }

    public String getHeadUrl() {
        return headImage;
    }

    public void setHeadImage(String headImage) {
        this.headImage = headImage;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.headImage = avatarUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headImage = headUrl;
    }

    public int getLevel() {
        return level;
    }

    public int getUserLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getWealthLevel() {
        return wealthLevel;
    }

    public int getWealthLev() {
        return wealthLevel;
    }

    public void setWealthLevel(int wealthLevel) {
        this.wealthLevel = wealthLevel;
    }

    /**
     * setWealthLev and setWealthLevel share wealthLevel, which updateCurrentUser reads through
     * getWealthLevel.
     */
    public void setWealthLev(int wealthLev) {
        this.wealthLevel = wealthLev;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    /**
     * Writes vipLevel, as setVipLevel does.
     */
    public void setVip(int vip) {
        this.vipLevel = vip;
    }

    public int getVipType() {
        return vipType;
    }

    public int getKnightType() {
        return knightType;
    }

    public int getGuardLevel() {
        return guardLevel;
    }

    public int getCoin() {
        return coin;
    }

    public int getCurrentCoin() {
        return currentCoin;
    }

    public int getLevelStartCoin() {
        return levelStartCoin;
    }

    public int getNextLevelCoin() {
        return nextLevelCoin;
    }

    public int getCarId() {
        return carId;
    }

    public void setCarId(int carId) {
        this.carId = carId;
    }

    public int getFreeGiftCount() {
        return freeGiftCount;
    }

    /**
     * Same value as getFreeGiftCount.
     */
    public int getAppleCount() {
        return freeGiftCount;
    }

    public int getUserType() {
        return userType;
    }

    public int getRole() {
        return role;
    }

    public int getManagerType() {
        return managerType;
    }

    public int getOfficialType() {
        return officialType;
    }

    public int getNumberType() {
        return numberType;
    }

    public int getSpecialNumber() {
        return specialNumber;
    }

    public int getGoodNumFlag() {
        return goodNumFlag;
    }

    public int getGoodNumber() {
        return goodNumber;
    }

    /**
     * Writes goodNumFlag, the field read by getGoodNumFlag.
     */
    public void setLiang(int liang) {
        this.goodNumFlag = liang;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public int getWealth() {
        return wealth;
    }

    public int getFamilyLevel() {
        return familyLevel;
    }

    public String getFamilyName() {
        return familyName;
    }

    public int getFamilyPosition() {
        return familyPosition;
    }

    public String getBadge() {
        return badge;
    }

    public String getBadgeIds() {
        return badgeIds;
    }

    public int getUserKey() {
        return userId;
    }

    public String getAction() {
        return action;
    }

    public String getClickAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    /**
     * Writes the same action field that getAction and getClickAction read.
     */
    public void setJumpType(String jumpType) {
        this.action = jumpType;
    }

    public String getWebUrl() {
        return webUrl;
    }

    /**
     * Writes webUrl, the same field that getWebUrl returns and parse fills from mWebUrl.
     */
    public void setLinkUrl(String linkUrl) {
        this.webUrl = linkUrl;
    }

    public void setGiftValue(String giftValue) {
        this.giftValue = giftValue;
    }

    public boolean isGuider() {
        return guider;
    }

    public boolean isGuard() {
        return guard;
    }

    public boolean isSeat() {
        return seat;
    }

    public boolean isBanned() {
        return banned;
    }

    public boolean isGagged() {
        return gagged;
    }

    /**
     * Same flag as isGagged, from mGagged.
     */
    public boolean isMuted() {
        return gagged;
    }

    /**
     * Returns hidden, parsed from mHidden; setHidden changes it.
     */
    public boolean isInvisible() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * isMysterious and isMystery share one flag.
     */
    public boolean isMysterious() {
        return mystery;
    }

    public boolean isMystery() {
        return mystery;
    }

    public boolean isTopFan() {
        return topFan;
    }

    public boolean isGiftRankTop() {
        return giftRankTop;
    }

    public void setGiftRankTop(boolean giftRankTop) {
        this.giftRankTop = giftRankTop;
    }

    /**
     * chatStatus is true only when mChatStatus was exactly 1.
     */
    public boolean hasChatStatus() {
        return chatStatus;
    }

}
