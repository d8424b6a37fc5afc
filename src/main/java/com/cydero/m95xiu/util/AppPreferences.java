/*
 * Keeps the app's saved state in one SharedPreferences file behind a lazily created singleton, and
 * mirrors the signed-in user between that file and an in-memory User. Server JSON reaches the user
 * through parseUser and applyLoginResult, or through updateUser and updateUserBrief. saveUser
 * writes the fields to disk, loadUser reads them back and refreshes the analytics account, and
 * clearUserPrefs writes defaults on logout. The "isLogin" flag decides whether getUser reloads
 * from disk, and setLogin(true) reads the user's id and session right after committing that flag,
 * so the user must be in memory or saved first. The rest stores settings switches, guide flags,
 * traffic totals and per-day markers, plus static helpers that post nickname and follow requests
 * and write the replies back through the same singleton.
 */
package com.cydero.m95xiu.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cj.lib.app.http.HttpClient;
import com.cj.xinhai.show.pay.helper.PayConfig;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.View.ReplaceNickDialog;
import com.cydero.m95xiu.application.LokApp;
import com.cydero.m95xiu.bean.FamilyBean;
import com.cydero.m95xiu.bean.SettingBean;
import com.cydero.m95xiu.bean.User;
import com.cydero.m95xiu.callback.ResponseCallback;
import com.cydero.m95xiu.db.dao.PasswordDao;
import com.cydero.m95xiu.db.bean.ShareBean;
import com.tendcloud.tenddata.TDGAAccount;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

public class AppPreferences {
    /**
     * Assigned only by getInstance, on its first call.
     */
    private static AppPreferences instance;
    /**
     * Every key read or written in this class lives in this one preferences file.
     */
    private String prefsName = "com.cydero.android.gamemarket.mmshow_preferences";
    private SharedPreferences prefs = null;
    /**
     * In-memory copy of the signed-in user. It can hold fields that saveUser never writes, such as
     * the unread news count from parseUser, and those last only until the user is rebuilt from
     * disk.
     */
    private User user = null;
    private SettingBean settings = null;
    /**
     * Kept only in memory and never written to prefs, so it starts empty in each process.
     */
    private Set<String> eggShownUsers = new HashSet<String>();

    private AppPreferences() {
        // The constructor loads the four settings switches at once, but leaves the user empty
        // until getUser or loadUser fills it from disk.
        this.prefs = LokApp.getInstance().getSharedPreferences(this.prefsName, 4);
        this.user = new User();
        this.settings = new SettingBean();
        loadSettings();
    }

    /**
     * Static, so they are shared by every caller; only loadCounts and logout write them.
     */
    private static int playCount = 0;
    private static int weiboCount = 0;

    /**
     * Sets both counters from a server object, with a missing key read as 0. For example,
     * {"isplay_count":3} gives playCount 3 and weiboCount 0, and a null object zeroes both.
     */
    public static void loadCounts(JSONObject object) {
        if (object == null || object.toString().equals("")) {
            playCount = 0;
            weiboCount = 0;
            return;
        }

        try {
            playCount = object.optInt("isplay_count", 0);
            weiboCount = object.optInt("nweibo_count", 0);
        } catch (Exception e) {
            e.printStackTrace();
            playCount = 0;
            weiboCount = 0;
        }
    }

    /**
     * Creates the instance on first use. Later calls return the same object, so the settings and
     * user held in it are shared app-wide.
     */
    public static AppPreferences getInstance() {
        if (instance == null) {
            instance = new AppPreferences();
        }
        return instance;
    }

    /**
     * A non-positive uid returns false before any prefs are read. Otherwise the uid must equal the
     * loaded user's id while the login flag is set.
     */
    public static boolean isCurrentUser(int uid) {
        return uid > 0 && getInstance().isLogin()
                && uid == getInstance().getUser().getuId();
    }

    /**
     * Reloads from disk only while the login flag is set and the in-memory id is 0 or the user is
     * missing. A logged-out caller gets an empty User. Once a non-zero id is in memory, later
     * prefs writes are not read back here.
     */
    public User getUser() {
        if (this.user == null) {
            this.user = new User();
            if (isLogin()) {
                loadUser();
            }
        } else if (isLogin()) {
            if (this.user.getuId() == 0) {
                loadUser();
            }
        }
        return this.user;
    }

    public SharedPreferences getPrefs() {
        return this.prefs;
    }

    /**
     * Recreates the bean if it is missing, so loadSettings can call its setters right after this.
     */
    public SettingBean getSettings() {
        if (this.settings == null) {
            this.settings = new SettingBean();
        }
        return this.settings;
    }

    /**
     * Stores the array as JSON text, and a null array leaves the old value. getLivingTitle returns
     * null until this has run once.
     */
    public void setLivingTitle(JSONArray livingtitle) {
        if (livingtitle != null) {
            SharedPreferences.Editor editor = this.prefs.edit();
            editor.putString("living_title", livingtitle.toString());
            editor.commit();
        }
    }

    public String getLivingTitle() {
        return this.prefs.getString("living_title", null);
    }


    /**
     * Writes all four switches in one commit. The keys must match loadSettings exactly, including
     * the lower-case "set_anchor_living_switch", because prefs keys are case-sensitive.
     */
    public void saveSettings() {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putInt("Set_audio_switch", this.settings.getSet_audio_switch());
        editor.putInt("Set_car_anim_switch", this.settings.getSet_car_anim_switch());
        editor.putInt("Set_gift_anim_switch", this.settings.getSet_gift_anim_switch());
        editor.putInt("set_anchor_living_switch", this.settings.getSet_anchor_living_switch());
        editor.commit();
    }

    /**
     * A missing key defaults to 1, which the isXxxOn checks treat as on, so a fresh install starts
     * with audio and animations enabled.
     */
    public void loadSettings() {
        getSettings();
        this.settings.setSet_audio_switch(this.prefs.getInt("Set_audio_switch", 1));
        this.settings.setSet_car_anim_switch(this.prefs.getInt("Set_car_anim_switch", 1));
        this.settings.setSet_gift_anim_switch(this.prefs.getInt("Set_gift_anim_switch", 1));
        this.settings.setSet_anchor_living_switch(this.prefs.getInt("set_anchor_living_switch", 1));
    }

    /**
     * Writes the "isPush" flag; this class has no getter for it.
     */
    public void setPushEnabled(boolean enabled) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putBoolean("isPush", enabled);
        editor.commit();
    }

    public boolean isCarAnimOn() {
        return getSettings().getSet_car_anim_switch() == 1;
    }

    public boolean isAudioOn() {
        return getSettings().getSet_audio_switch() == 1;
    }

    public boolean isGiftAnimOn() {
        return getSettings().getSet_gift_anim_switch() == 1;
    }

    /**
     * Tests only whether the key exists, so setFirstStart(false) ends the first launch just as
     * setFirstStart(true) does.
     */
    public boolean isFirstLaunch() {
        return !this.prefs.contains("isFirstStart");
    }

    public void setFirstStart(boolean isFirstStart) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putBoolean("isFirstStart", isFirstStart);
        editor.commit();
    }

    /**
     * The array must not be null, because its text form is stored. getBadgeIconInfos returns null
     * until this has been called.
     */
    public void setBadgeIconInfos(JSONArray badge_icon_infos) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putString("badge_icon_infos", badge_icon_infos.toString());
        editor.commit();
    }

    public String getBadgeIconInfos() {
        return this.prefs.getString("badge_icon_infos", null);
    }

    public long getPersonalTime() {
        // The key is spelled "persional_time" and must stay that way for existing saved values to
        // be read.
        return this.prefs.getLong("persional_time", 0l);
    }

    public void setPersonalTime(long time) {
        this.prefs.edit().putLong("persional_time", time).commit();
    }

    /** 开播私聊限制：选项下标，0 为不限制 */
    public int getChatLimitIndex() {
        return this.prefs.getInt("chat_limit_index", 0);
    }

    public void setChatLimitIndex(int index) {
        this.prefs.edit().putInt("chat_limit_index", index).commit();
    }

    /** 开播私聊公告 */
    public String getWhisperAnnounce() {
        return this.prefs.getString("whisper_announ", "");
    }

    public void setWhisperAnnounce(String announce) {
        this.prefs.edit().putString("whisper_announ", announce).commit();
    }

    public boolean isHomeGuideShown() {
        // Returns true on a fresh install. It stays true until setHomeGuideShown(false) is called,
        // so the stored flag means whatever the caller passed in.
        return this.prefs.getBoolean("home_guide", true);
    }

    public void setHomeGuideShown(boolean showGuide) {
        this.prefs.edit().putBoolean("home_guide", showGuide).commit();
    }

    public boolean isLivingRoomGuideShown() {
        // Same default-true rule as the home guide flag, under a separate key.
        return this.prefs.getBoolean("living_room_guide", true);
    }

    public void setLivingRoomGuideShown(boolean showGuide) {
        this.prefs.edit().putBoolean("living_room_guide", showGuide).commit();
    }

    public boolean isHttpOldUser() {
        // Defaults to false until setHttpOldUser writes the flag.
        return this.prefs.getBoolean("http_old_user", false);
    }

    public void setHttpOldUser(boolean flag) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putBoolean("http_old_user", flag);
        editor.commit();
    }

    /**
     * Hour and minute go into one commit, so readers never see one half of a new start time.
     */
    public void setStartTime(int hour, int minute) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putInt("start_hours", hour);
        editor.putInt("start_minute", minute);
        editor.commit();
    }

    public int getStartHours() {
        return this.prefs.getInt("start_hours", 0);
    }

    public int getStartMinute() {
        return this.prefs.getInt("start_minute", 0);
    }

    public void setEndTime(int hour, int minute) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putInt("end_hours", hour);
        editor.putInt("end_minute", minute);
        editor.commit();
    }

    public int getEndHours() {
        // The end hour defaults to 12 and the start hour to 0, so a stored-nothing window runs
        // from 0:00 to 12:00.
        return this.prefs.getInt("end_hours", 12);
    }

    public int getEndMinute() {
        return this.prefs.getInt("end_minute", 0);
    }


    //领取礼包标记
    public boolean isGiftPackClaimed() {
        // The log line does its own prefs read, apart from the returned value.
        AppLog.info("gift_pack", "------是否领取过礼包" + this.prefs.getBoolean("xiu_gift_pack", false));
        return this.prefs.getBoolean("xiu_gift_pack", false);
    }

    public void setGiftPackClaimed(boolean claimed) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putBoolean("xiu_gift_pack", claimed);
        editor.commit();
    }

    /**
     * Only the monthly GPRS and Wi-Fi totals have getters here; the yesterday totals are written
     * but not read in this class.
     */
    public void setGprsYesterday(long total) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putLong("gprs_yesterday", total);
        editor.commit();
    }

    public long getGprsMonth() {
        return this.prefs.getLong("gprs_month", 0l);
    }

    public void setGprsMonth(long total) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putLong("gprs_month", total);
        editor.commit();
    }

    public void setWifiYesterday(long total) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putLong("wifi_yesterday", total);
        editor.commit();
    }

    public long getWifiMonth() {
        return this.prefs.getLong("wifi_month", 0l);
    }

    public void setWifiMonth(long total) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putLong("wifi_month", total);
        editor.commit();
    }


    public void setVipData(String vipdata) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putString("vipdata", vipdata);
        editor.commit();
    }

    public String getVipData() {
        return this.prefs.getString("vipdata", "");
    }


    public boolean isLogin() {
        // Read from prefs on every call, not cached, so a change made by setLogin shows up at
        // once.
        return this.prefs.getBoolean("isLogin", false);
    }


    /**
     * The flag is committed before getUser is called below, so getUser sees the user as logged in
     * and loads from disk when the in-memory id is 0. Logging out hands PayConfig 0 and an empty
     * string.
     */
    public void setLogin(boolean isLogin) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putBoolean("isLogin", isLogin);
        editor.commit();
        if (isLogin) {
            PayConfig.setSdkVersion(AppPreferences.getInstance().getUser().getuId());
            PayConfig.setChannelName(AppPreferences.getInstance().getUser().getuSessionId());
        } else {
            PayConfig.setSdkVersion(0);
            PayConfig.setChannelName("");
        }
    }

    /**
     * Keeps a comma-joined list of ids. An empty argument clears the list. A duplicate, found by a
     * substring search over the joined text, returns without committing. For example, with "7,9"
     * stored, adding "9" writes nothing and adding "10" stores "7,9,10".
     */
    public void addHitEggPlayId(String play) {
        SharedPreferences.Editor editor = this.prefs.edit();
        if (TextUtils.isEmpty(play)) {
            editor.putString("hit_egg_play_ids", "");
        } else {
            String ids = this.prefs.getString("hit_egg_play_ids", "");
            if (!TextUtils.isEmpty(ids)) {
                if (ids.contains(play)) {
                    return;
                } else {
                    play = ids + "," + play;
                }
            }
            editor.putString("hit_egg_play_ids", play);
        }
        editor.commit();
    }

    public String getHitEggPlayIds() {
        return this.prefs.getString("hit_egg_play_ids", "");
    }

    /**
     * Same comma-joined list rule as addHitEggPlayId, under the "hit_egg_request_ids" key: empty
     * input clears it and a substring match is skipped.
     */
    public void addHitEggRequestId(String requestId) {
        SharedPreferences.Editor editor = this.prefs.edit();
        if (TextUtils.isEmpty(requestId)) {
            editor.putString("hit_egg_request_ids", "");
        } else {
            String ids = this.prefs.getString("hit_egg_request_ids", "");
            if (!TextUtils.isEmpty(ids)) {
                if (ids.contains(requestId)) {
                    return;
                } else {
                    requestId = ids + "," + requestId;
                }
            }
            editor.putString("hit_egg_request_ids", requestId);
        }
        editor.commit();
    }

    public String getHitEggRequestIds() {
        return this.prefs.getString("hit_egg_request_ids", "");
    }

    /**
     * Users the egg entry was shown to in the current room; emptied by resetRoomState on entering
     * a room.
     */
    public Set<String> getEggShownUsers() {
        return this.eggShownUsers;
    }

    public void addEggShownUser(String uid) {
        // The backing HashSet drops repeated uids, so adding the same user twice has no effect.
        this.eggShownUsers.add(uid);
    }

    public void resetRoomState() {
        // Clears only the in-memory set; no prefs key is touched.
        this.eggShownUsers.clear();
    }


    public void markHitEggRequestToday() {
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so 5 March gives month 2 and a stored value of 205.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);

        SharedPreferences.Editor editor = this.prefs.edit();
        // month * 100 + day is unique per day of the year and never equals the default 0
        editor.putInt("hit_egg_request_data", month * 100 + day);
        editor.commit();
    }

    /**
     * Returns true only when markHitEggRequestToday last ran on the same month and day. A value
     * never written reads as 0, which no date produces.
     */
    public boolean isHitEggRequestedToday() {
        Calendar calendar = Calendar.getInstance();
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        int beforeData = this.prefs.getInt("hit_egg_request_data", 0);
        AppLog.info("hit_test", "--月--" + month + "---天---" + day);
        AppLog.info("hit_test", "---------上一次访问的时间" + beforeData);
        return beforeData == month * 100 + day;

    }

    /**
     * Stores "slot,dayOfYear" under a key that ends with the uid. Hours 12–13 give slot "12-13",
     * hours 20–21 give "20-21", and any other hour h gives "h-h". For example, 20:30 on day 45
     * stores "20-21,45", and 9:00 stores "9-9,45". A uid of 0 writes nothing.
     */
    public void setHeadlinesGiftStatus(int uid) {
        if (uid != 0) {
            Calendar calendar = Calendar.getInstance();
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int date = calendar.get(Calendar.DAY_OF_YEAR);
            String status = hour >= 12 && hour <= 13 ? "12-13" + "," : hour >= 20 && hour <= 21 ? "20-21" + "," : hour + "-" + hour + ",";

            SharedPreferences.Editor editor = this.prefs.edit();
            editor.putString("headlines_gift_status" + uid, status + date);
            editor.commit();
        }
    }

    /**
     * Returns "noLogin" when the loaded user's id is 0, and null when no status was ever stored
     * for this uid.
     */
    public String getHeadlinesGiftStatus() {
        int uid = getUser().getuId();
        return uid == 0 ? "noLogin" : this.prefs.getString("headlines_gift_status" + uid, null);
    }

    /**
     * The two gift windows are 12:00–13:59 and 20:00–21:59. With no record, or with a record from
     * another day, either window is available. On the same day, a claim in "12-13" leaves only
     * 20–21, a claim in "20-21" leaves only 12–13, and any other slot tag leaves both. For
     * example, "12-13,45" on day 45 gives true at 20:10 and false at 12:30, and on day 46 it gives
     * true at 12:30.
     */
    public Boolean isHeadlinesGiftAvailable() {
        Boolean result;
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int date = calendar.get(Calendar.DAY_OF_YEAR);

        // Returning here for id 0 means getHeadlinesGiftStatus below never yields "noLogin" in
        // this method.
        if (AppPreferences.getInstance().getUser().getuId() == 0) {
            result = false;
            return result;
        }

        String status = getHeadlinesGiftStatus();
        if (status == null) {
            if (hour >= 20 && hour <= 21) {
                return true;
            } else if (hour >= 12 && hour <= 13) {
                return true;
            } else {
                return false;
            }
        } else {
            // A status with no comma splits to a single element, so the day check is skipped and
            // only the slot tag in temp[0] decides.
            String[] temp = status.split(",");
            if (temp != null) {
                if (temp.length >= 2) {
                    try {
                        // If the day part is not a number, the exception is logged and the slot
                        // rules below apply as if the claim were from today.
                        int day = Integer.valueOf(temp[1]);
                        if (day != date) {
                            if (hour >= 12 && hour <= 13) {
                                return true;
                            } else if (hour >= 20 && hour <= 21) {
                                return true;
                            } else {
                                return false;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (temp[0].equals("12-13")) {
                    if (hour >= 20 && hour <= 21) {
                        return true;
                    } else {
                        return false;
                    }
                } else if (temp[0].equals("20-21")) {
                    if (hour >= 12 && hour <= 13) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    if (hour >= 12 && hour <= 13) {
                        return true;
                    } else if (hour >= 20 && hour <= 21) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        }
        return false;
    }

    public boolean isDanmuOn() {
        // Defaults to true. This flag is separate from the SettingBean switches and not covered by
        // saveSettings.
        AppLog.info("danmu", "------弹幕状态 " + this.prefs.getBoolean("danmu", true));
        return this.prefs.getBoolean("danmu", true);
    }

    public void setDanmuOn(boolean isOn) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putBoolean("danmu", isOn);
        editor.commit();
    }


    public boolean isAnimOn() {
        // A separate effects flag, also default true; it is unrelated to the car and gift switches
        // held in SettingBean.
        AppLog.info("yxh", "------特效" + this.prefs.getBoolean("anim_status", true));
        return this.prefs.getBoolean("anim_status", true);
    }

    public void setAnimOn(boolean isOn) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putBoolean("anim_status", isOn);
        editor.commit();
    }


    public void setPayDiscount(String discount) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putString("pay_discount", discount);
        editor.commit();
    }

    public String getPayDiscount() {
        // Returns null until setPayDiscount stores a value.
        return this.prefs.getString("pay_discount", null);
    }


    /**
     * Reloads the user from disk only while the login flag is set. The context argument is not
     * used in the body.
     */
    public void refreshUserOnStart(Context context) {
        if (isLogin()) {
            loadUser();
        }
    }

    /**
     * clearUserPrefs also resets the session cache and the in-memory user. Tools and counters are
     * cleared after that. The "isLogin" flag is not written here; setLogin changes it.
     */
    public void logout(Context context) {
        clearUserPrefs();

        LiveDataCache.resetVisit();

        ToolManager.getInstance().userTools.clear();
        playCount = 0;
        weiboCount = 0;

    }

    public void resetUserState() {
        // Keeps the existing instance when there is one, so references that getUser returned
        // earlier still point to the current user object.
        if (this.user == null) {
            this.user = new User();
        } else {
            this.user.init();
        }
    }

    //保存登录用户信息
    public void saveUser() {
        // Does nothing when no user is in memory. Every field goes into a single commit. The keys
        // must match loadUser and clearUserPrefs, or saved values will load as defaults.
        if (this.user != null) {
            SharedPreferences.Editor editor = this.prefs.edit();
            editor.putInt("sid", this.user.getSid());
            editor.putString("is_liang", this.user.getIs_liang());
            editor.putString("openup_liang", this.user.getOpenup_liang());
            editor.putString("openup_price", this.user.getOpenup_price());
            editor.putInt("uId", this.user.getuId());
            editor.putInt("uIsLiving", this.user.getuIsLiving());
            editor.putInt("uType", this.user.getuType());
            editor.putString("uName", this.user.getuName());
            editor.putString("uNickName", this.user.getuNickName());
            editor.putString("uPhone", this.user.getuPhone());
            editor.putString("uQQ", this.user.getuQQ());
            editor.putInt("free_gift", this.user.getuFreeGift());
            // the password is kept in memory only, never written to the phone
            editor.remove("uPassword");
            editor.putInt("uSex", this.user.getuSex());
            editor.putString("uAvatarUrl", this.user.getuAvatarUrl());
            editor.putInt("uStarLev", this.user.getuStarLev());
            editor.putInt("uWealthLev", this.user.getuWealthLev());
            editor.putInt("uVipType", this.user.getVipType());
            editor.putInt("uVipExpires", this.user.getVipExpires());
            editor.putInt("uRegisterType", this.user.getuRegisterType());
            editor.putString("uSignature", this.user.getuSignature());
            editor.putInt("uCoin", this.user.getuCoin());
            editor.putString("uAttnTags", this.user.getuAttnTags());
            editor.putInt("uAttnedCount", this.user.getuAttnedCount());
            editor.putInt("uAttnOthersCount", this.user.getuAttnOthersCount());
            editor.putString("uCarTime", this.user.getuCarTime());
            editor.putInt("uCarId", this.user.getuCarId());
            editor.putString("uAllCars", this.user.getuAllCars());
            editor.putLong("uCurStarExps", this.user.getuCurStarExps());
            editor.putLong("uStarLevNextExps", this.user.getuStarLevNextExps());
            editor.putLong("uCurWealthExps", this.user.getuCurWealthExps());
            editor.putLong("uWealthLevNextExps", this.user.getuWealthLevNextExps());
            editor.putString("uSessionId", this.user.getuSessionId());
            editor.putString("uAttnOthersIds", this.user.getuAttnOthersIds());
            editor.putString("uLivingIds", this.user.getuLivingIds());
            editor.putBoolean("uIsBindPhone", this.user.getuIsBindPhone());
            editor.putBoolean("uIsBuyTC", this.user.getuIsBuyTC());
            editor.putString("Third_uid", this.user.getThird_uid());
            editor.putString("Third_token", this.user.getThird_token());
            editor.putLong("Third_expires", this.user.getThird_expires());
            //首冲信息
            editor.putInt("chargeStatus", this.user.getChargeStatus());
            //各种界面保存的JSON
            editor.putString("dynamicJson", this.user.getuDynamicJSON());
            editor.putString("albumJson", this.user.getuAlbumJSON());
            //礼包信息
            editor.putString("giftPackage", this.user.getGiftPack());
            //钻石
            editor.putInt("userDiamond", this.user.getDiamond());
            //保存家族信息
            if (this.user.getUserFamily() != null) {
                editor.putString("familyString", this.user.getUserFamily().getJsonString());
            } else {
                editor.putString("familyString", "");
            }
            editor.putString("userBadgeIds", this.user.getBadgeIds());
            editor.putString("userBadgeTimes", this.user.getBadgeTimes());
            editor.putInt("userHideStatus", this.user.getHideStatus());
            editor.commit();
        }
    }


    /**
     * Pushes the uid and session into SessionCache, then into the analytics account. Sex 0 maps to
     * MALE and any other value to FEMALE, so the default sex of 1 reports as female.
     */
    public void updateAnalyticsAccount() {
        if (this.user != null) {
            SessionCache.getInstance().setSession("" + this.user.getuId(), this.user.getuSessionId());
            setAnalyticsAccount(String.valueOf(this.user.getuId()), this.user.getuNickName(), this.user.getuWealthLev(), this.user.getuRegisterType(), this.user.getuSex() == 0 ? TDGAAccount.Gender.MALE : TDGAAccount.Gender.FEMALE);
        }
    }


    /**
     * Writes default values instead of removing keys. These match loadUser's fallbacks, such as
     * sex 1, register type 4 and gift package "[]", so a reload after logout yields the same empty
     * user. Settings, guide flags and the login flag are left alone.
     */
    public void clearUserPrefs() {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putInt("sid", 0);
        editor.putString("is_liang", "");
        editor.putString("openup_liang", "");
        editor.putString("openup_price", "");
        // These extra keys, from login_old_user here to uMsgLenType below, are reset but not read
        // by loadUser or written by saveUser.
        editor.putBoolean("login_old_user", false);
        editor.putInt("uId", 0);
        editor.putInt("uIsLiving", 0);
        editor.putInt("uType", 0);
        editor.putString("uName", "");
        editor.putString("uPassword", "");
        editor.putString("uNickName", "");
        editor.putString("uPhone", "");
        editor.putString("uQQ", "");
        editor.putInt("free_gift", 0);
        editor.putInt("uSex", 1);
        editor.putString("uAvatarUrl", "");
        editor.putInt("uStarLev", 0);
        editor.putInt("uWealthLev", 0);
        editor.putInt("uVipType", 0);
        editor.putInt("uVipExpires", 0);
        editor.putInt("uRegisterType", 4);
        editor.putString("uSignature", "");
        editor.putInt("uCoin", 0);
        editor.putString("uAttnTags", "");
        editor.putString("uTags", "");
        editor.putBoolean("uIsCanGag", false);
        editor.putBoolean("uIsCanKick", false);
        editor.putBoolean("uIsCanWhisper", false);
        editor.putInt("uMsgLenType", 0);
        editor.putInt("uAttnedCount", 0);
        editor.putInt("uAttnOthersCount", 0);
        editor.putString("uCarTime", "");
        editor.putInt("uCarId", 0);
        editor.putString("uAllCars", "");
        editor.putLong("uCurStarExps", 0);
        editor.putLong("uStarLevNextExps", 0);
        editor.putLong("uCurWealthExps", 0);
        editor.putLong("uWealthLevNextExps", 0);
        editor.putString("uSessionId", "");
        editor.putString("uAttnOthersIds", "");
        editor.putString("uLivingIds", "");
        editor.putBoolean("uIsBindPhone", false);
        editor.putBoolean("uIsBuyTC", false);
        editor.putString("Third_uid", "");
        editor.putString("Third_token", "");
        editor.putLong("Third_expires", 0);
        //首冲信息
        editor.putInt("chargeStatus", 0);
        //各种界面保存的JSON
        editor.putString("dynamicJson", "");
        editor.putString("albumJson", "");
        //礼包信息
        editor.putString("giftPackage", "[]");
        //钻石
        editor.putInt("userDiamond", 0);
        //家族信息
        editor.putString("familyString", "");
        //徽章
        editor.putString("userBadgeIds", "");
        editor.putString("userBadgeTimes", "");
        editor.putInt("userHideStatus", 0);
        editor.commit();
        // The session cache and the in-memory user are reset only after the commit, so nothing can
        // reload stale values from disk in between.
        SessionCache.getInstance().setSession("", "");
        this.resetUserState();
    }

    /**
     * Fills the same User instance from prefs, using defaults that match clearUserPrefs. With no
     * saved user it yields id 0, sex 1 and register type 4. It then reports the result to the
     * analytics account.
     */
    public User loadUser() {
        if (this.user == null) {
            this.user = new User();
        }
        this.user.setSid(this.prefs.getInt("sid", 0));
        this.user.setIs_liang(this.prefs.getString("is_liang", ""));
        this.user.setOpenup_liang(this.prefs.getString("openup_liang", ""));
        this.user.setOpenup_price(this.prefs.getString("openup_price", ""));
        this.user.setuId(this.prefs.getInt("uId", 0));
        this.user.setuIsLiving(this.prefs.getInt("uIsLiving", 0));
        this.user.setuType(this.prefs.getInt("uType", 0));
        this.user.setuName(this.prefs.getString("uName", ""));
        this.user.setuNickName(this.prefs.getString("uNickName", ""));
        this.user.setuPhone(this.prefs.getString("uPhone", ""));
        this.user.setuQQ(this.prefs.getString("uQQ", ""));
        this.user.setuFreeGift(this.prefs.getInt("free_gift", 0));
        this.user.setuSex(this.prefs.getInt("uSex", 1));
        // saveUser removes this key and clearUserPrefs writes an empty string, so this normally
        // yields an empty password.
        this.user.setuPassword(this.prefs.getString("uPassword", ""));
        this.user.setuAvatarUrl(this.prefs.getString("uAvatarUrl", ""));
        this.user.setuStarLev(this.prefs.getInt("uStarLev", 0));
        this.user.setuWealthLev(this.prefs.getInt("uWealthLev", 0));
        this.user.setVipType(this.prefs.getInt("uVipType", 0));
        this.user.setVipExpires(this.prefs.getInt("uVipExpires", 0));
        this.user.setuRegisterType(this.prefs.getInt("uRegisterType", 4));
        this.user.setuSignature(this.prefs.getString("uSignature", ""));
        this.user.setuCoin(this.prefs.getInt("uCoin", 0));
        this.user.setuAttnTags(this.prefs.getString("uAttnTags", ""));
        this.user.setuAttnedCount(this.prefs.getInt("uAttnedCount", 0));
        this.user.setuAttnOthersCount(this.prefs.getInt("uAttnOthersCount", 0));
        this.user.setuCarTime(this.prefs.getString("uCarTime", ""));
        this.user.setuCarId(this.prefs.getInt("uCarId", 0));
        this.user.setuAllCars(this.prefs.getString("uAllCars", ""));
        this.user.setuCurStarExps(this.prefs.getLong("uCurStarExps", 0));
        this.user.setuStarLevNextExps(this.prefs.getLong("uStarLevNextExps", 0));
        this.user.setuCurWealthExps(this.prefs.getLong("uCurWealthExps", 0));
        this.user.setuWealthLevNextExps(this.prefs.getLong("uWealthLevNextExps", 0));
        this.user.setuSessionId(this.prefs.getString("uSessionId", ""));
        this.user.setuAttnOthersIds(this.prefs.getString("uAttnOthersIds", ""));
        this.user.setuLivingIds(this.prefs.getString("uLivingIds", ""));
        this.user.setuIsBindPhone(this.prefs.getBoolean("uIsBindPhone", false));
        this.user.setuIsBuyTC(this.prefs.getBoolean("uIsBuyTC", false));
        this.user.setThird_uid(this.prefs.getString("Third_uid", ""));
        this.user.setThird_token(this.prefs.getString("Third_token", ""));
        this.user.setThird_expires(this.prefs.getLong("Third_expires", 0));
        this.user.setChargeStatus(this.prefs.getInt("chargeStatus", 0));
        this.user.setuDynamicJSON(this.prefs.getString("dynamicJson", ""));
        this.user.setuAlbumJSON(this.prefs.getString("albumJson", ""));
        this.user.setGiftPack(this.prefs.getString("giftPackage", "[]"));
        this.user.setDiamond(this.prefs.getInt("userDiamond", 0));
        this.user.setBadgeIds(this.prefs.getString("userBadgeIds", ""));
        this.user.setBadgeTimes(this.prefs.getString("userBadgeTimes", ""));
        this.user.setHideStatus(this.prefs.getInt("userHideStatus", 0));
        //获取用户家族信息
        String userFamilyString = this.prefs.getString("familyString", "");
        // Stored family text that does not parse as JSON leaves the family null instead of failing
        // the whole load.
        if (userFamilyString != null && !userFamilyString.equals("")) {
            try {
                FamilyBean familyBean = FamilyBean.parseFromJson(new JSONObject(userFamilyString));
                this.user.setUserFamily(familyBean);
            } catch (JSONException e) {
                this.user.setUserFamily(null);
                e.printStackTrace();
            }

        } else {
            this.user.setUserFamily(null);
        }
        // Runs on every load, even for a logged-out id of 0, which is reported as account "0" with
        // account type TYPE2 from the default register type 4.
        setAnalyticsAccount(String.valueOf(this.user.getuId()), this.user.getuNickName(), this.user.getuWealthLev(), this.user.getuRegisterType(), this.user.getuSex() == 0 ? TDGAAccount.Gender.MALE : TDGAAccount.Gender.FEMALE);
        return this.user;
    }


    /**
     * Returns null for a null or "{}" object. Profile fields come from the nested "msg" object,
     * VIP and car from "userown", and the dynamic object and album array are kept as JSON text.
     * For example, {"msg":{"id":5,"is_binding":1}} gives uid 5, a bound phone, sex 1 and register
     * type 4.
     */
    public static User parseUser(JSONObject object) {
        if (object != null && !object.toString().equals("{}")) {
            User user = new User();
            // 从身份信息中获取
            user.setVipExpires(object.optInt("viptime", 0));
            user.setuAllCars(object.optString("allcar", ""));
            user.setuCarTime(object.optString("allcar_time", ""));
            user.updateBackPkgGiftsHashMap(object.optJSONArray("backpack_gifts"));
            user.updateMineToolBeans(object.optJSONArray("myvip_list"));

            // 从用户信息中获取
            JSONObject msgObj = object.optJSONObject("msg");
            if (msgObj != null) {
                user.setuAttnOthersIds(msgObj.optString("follow_list", ""));
                user.setuLivingIds(msgObj.optString("playremind_list", ""));
                user.setSid(msgObj.optInt("sid", 0));
                user.setIs_liang(msgObj.optString("is_liang", ""));
                user.setOpenup_liang(msgObj.optString("openup_liang", ""));
                user.setOpenup_price(msgObj.optString("openup_price", ""));
                user.setuId(msgObj.optInt("id", 0));
                user.setuIsLiving(msgObj.optInt("is_play", 0));
                user.setuType(msgObj.optInt("user_type", 0));
                user.setuName(msgObj.optString("username", ""));
                user.setuNickName(msgObj.optString("nickname", ""));
                user.setuPhone(msgObj.optString("phone", ""));
                user.setuQQ(msgObj.optString("qq", ""));
                user.setuSex(msgObj.optInt("sex", 1));
                user.setuAvatarUrl(msgObj.optString("head_image", ""));
                user.setuStarLev(msgObj.optInt("star_level", 0));
                user.setuWealthLev(msgObj.optInt("wealth_level", 0));
                user.setuRegisterType(msgObj.optInt("register_type", 4));
                user.setuSignature(msgObj.optString("signature", ""));
                user.setuCoin(msgObj.optInt("gold", 0));
                user.setuFreeGift(msgObj.optInt("free_gift", 0));
                // The server sends these as integers, and any non-zero value counts as true.
                user.setuIsBindPhone(msgObj.optInt("is_binding", 0) != 0);
                user.setuIsBuyTC(msgObj.optInt("tc_buy", 0) != 0);
                user.setuSessionId(msgObj.optString("session_id", ""));
                user.setuAttnTags(msgObj.optString("tags", ""));
                user.setuAttnedCount(msgObj.optInt("at_follow_num", 0));
                user.setuAttnOthersCount(msgObj.optInt("follow_num", 0));
                user.setuCurStarExps(msgObj.optLong("star_integral", 0L));
                user.setuStarLevNextExps(msgObj.optLong("star_next_integral", 0L));
                user.setuCurWealthExps(msgObj.optLong("wealth_integral", 0L));
                user.setuWealthLevNextExps(msgObj.optLong("wealth_next_integral", 0L));
                user.setChargeStatus(msgObj.optInt("firstPay", 0));
                user.setuUnreadNewsCount(msgObj.optInt("news_count", 0));
                user.setDiamond(msgObj.optInt("diamond", 0));
                // This optInt has no explicit default and falls back to 0 when the key is missing.
                user.setHideStatus(msgObj.optInt("dvip_hidden"));
            }
            //用户身份信息
            JSONObject vipObj = object.optJSONObject("userown");
            if (vipObj != null) {
                user.setVipType(vipObj.optInt("vip", 0));
                user.setuCarId(vipObj.optInt("car", 0));
            }
            //用户动态信息
            JSONObject dyObj = object.optJSONObject("dynamic");
            user.setuDynamicJSON(dyObj == null ? "" : dyObj.toString());

            //用户个人相册信息
            JSONArray abArray = object.optJSONArray("albums");
            user.setuAlbumJSON(abArray == null ? "" : abArray.toString());

            // Third-party login fields are never taken from the reply; a parsed user starts with
            // them empty.
            user.setThird_uid("");
            user.setThird_token("");
            user.setThird_expires(0L);
            // When "msg" is missing the gift pack falls back to "[]", the same default that
            // loadUser and clearUserPrefs use.
            user.setGiftPack(msgObj == null ? "[]" : msgObj.optString("giftPackage95MM", "[]"));
            user.setUserFamily(FamilyBean.parseFromJson(object.optJSONObject("family_info")));
            return user;
        } else {
            return null;
        }
    }


    /**
     * Login, registration and purchase replies replace the user object outright, so references
     * returned earlier by getUser go stale, and an empty reply leaves the field null until getUser
     * recreates it. Recharge and other types leave the user as it is. Nothing is saved here;
     * saveUser must run for the change to reach disk.
     */
    public void applyLoginResult(LoginType type, JSONObject msg) {
        if (this.user == null) {
            this.user = new User();
        }
        switch (type) {
            case pt_normalLogin:
            case pt_thirdLogin:
            case pt_oneKeyReg:
            case pt_phoneReg:
            case pt_buy_goods:
                this.user = parseUser(msg);
                break;
            case pt_recharge:
            default:
                break;
        }
    }


    // 登录方式
    public static enum LoginType {
        pt_thirdLogin, pt_normalLogin, pt_oneKeyReg, pt_phoneReg, pt_recharge, pt_buy_goods
    }

    /**
     * Missing keys reset their fields to 0 or "" instead of keeping the old values. getUser runs
     * first so the fields are applied to a loaded user. When "userown" is missing, getJSONObject
     * throws, and the VIP type and car keep their previous values. The result is saved at the end.
     */
    public void updateUser(JSONObject value) {
        if (value != null && !value.toString().equals("{}")) {
            getUser();
            // optInt with no default gives 0 when "sid" is absent.
            this.user.setSid(value.optInt("sid"));
            this.user.setIs_liang(value.optString("is_liang", ""));
            this.user.setOpenup_liang(value.optString("openup_liang", ""));
            this.user.setOpenup_price(value.optString("openup_price", ""));
            this.user.setChargeStatus(value.optInt("firstPay", 0));
            this.user.setuStarLev(value.optInt("star_level", 0));
            this.user.setuWealthLev(value.optInt("wealth_level", 0));
            this.user.setuCoin(value.optInt("gold", 0));
            this.user.setuFreeGift(value.optInt("free_gift", 0));
            this.user.setuNickName(value.optString("nickname", ""));
            this.user.setuCurStarExps(value.optLong("star_integral", 0l));
            this.user.setuStarLevNextExps(value.optLong("star_next_integral", 0l));
            this.user.setuCurWealthExps(value.optLong("wealth_integral", 0l));
            this.user.setuWealthLevNextExps(value.optLong("wealth_next_integral", 0l));
            this.user.setVipExpires(value.optInt("viptime", 0));
            this.user.setuAllCars(value.optString("allcar", ""));
            this.user.setuCarTime(value.optString("allcar_time", ""));
            this.user.setGiftPack(value.optString("giftPackage95MM", "[]"));
            this.user.setDiamond(value.optInt("diamond", 0));
            try {
                JSONObject vipObj = value.getJSONObject("userown");
                this.user.setVipType(vipObj.optInt("vip", 0));
                this.user.setuCarId(vipObj.optInt("car", 0));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            this.user.updateMyDynamicNickName();
            saveUser();
        }
    }


    /**
     * A narrower version of updateUser. It leaves sid, charge status, free gifts, gift pack and
     * diamonds untouched, and uses the same missing-key and "userown" rules before saving.
     */
    public void updateUserBrief(JSONObject value) {
        if (value != null && !value.toString().equals("{}")) {
            getUser();
            this.user.setuStarLev(value.optInt("star_level", 0));
            this.user.setuWealthLev(value.optInt("wealth_level", 0));
            this.user.setuCoin(value.optInt("gold", 0));
            this.user.setuNickName(value.optString("nickname", ""));
            this.user.setuCurStarExps(value.optLong("star_integral", 0l));
            this.user.setuStarLevNextExps(value.optLong("star_next_integral", 0l));
            this.user.setuCurWealthExps(value.optLong("wealth_integral", 0l));
            this.user.setuWealthLevNextExps(value.optLong("wealth_next_integral", 0l));
            this.user.setVipExpires(value.optInt("viptime", 0));
            this.user.setuAllCars(value.optString("allcar", ""));
            this.user.setuCarTime(value.optString("allcar_time", ""));
            try {
                JSONObject vipObj = value.getJSONObject("userown");
                this.user.setVipType(vipObj.optInt("vip", 0));
                this.user.setuCarId(vipObj.optInt("car", 0));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            this.user.updateMyDynamicNickName();
            saveUser();
        }
    }


    /**
     * If setAccount returns null, nothing is set. Register types 1 to 5 map to their own account
     * types, and any other value, such as 0, becomes TYPE3.
     */
    public static void setAnalyticsAccount(String uid, String nick_name, int level, int registerType, TDGAAccount.Gender gender) {
        TDGAAccount account = TDGAAccount.setAccount(uid);
        if (account != null) {
            account.setLevel(level);
            account.setAccountName(nick_name);
            account.setGender(gender);
            switch (registerType) {
                case 1:
                    account.setAccountType(TDGAAccount.AccountType.TYPE1);
                    break;
                case 2:
                    account.setAccountType(TDGAAccount.AccountType.QQ_WEIBO);
                    break;
                case 3:
                    account.setAccountType(TDGAAccount.AccountType.SINA_WEIBO);
                    break;
                case 4:
                    account.setAccountType(TDGAAccount.AccountType.TYPE2);
                    break;
                case 5:
                    account.setAccountType(TDGAAccount.AccountType.QQ);
                    break;
                default:
                    account.setAccountType(TDGAAccount.AccountType.TYPE3);
                    break;
            }
        }
    }


    /**
     * A logged-out user gets a toast and no request is sent. The progress dialog is shown before
     * the post and dismissed first thing in the reply. A result of 1 opens the nickname dialog
     * with false; any other result, including a missing one read as 0, opens it with true. A
     * failed or null reply shows a generic error toast.
     */
    public static void checkNickname(final Context context, final ResponseCallback callback) {
        if (!AppPreferences.getInstance().isLogin()) {
            AndroidUtils.showToast(context, "请先登录");
            return;
        }
        ProgressDialogHelper.showProgressDialog(context, "", "请求中...", false, null);
        HttpClient.RequestParams params = new HttpClient.RequestParams();
        params.putString("uid", "" + AppPreferences.getInstance().getUser().getuId());
        ApiRequest.postJson("/user/check_nickname.php", params, new HttpClient.HttpListener() {
            @Override
            public void onHttpListener(boolean ok, Object data) {
                handleResponse(ok, (JSONObject) data);
            }

            public void handleResponse(boolean ok, JSONObject json) {
                ProgressDialogHelper.dismissProgressDialog();
                AppLog.verbose("ffff", "nick_name_ state-->" + (json == null ? "null" : json.toString()));
                if (ok && json != null) {
                    int result = json.optInt("result", 0);
                    if (result == 1) {
                        ReplaceNickDialog dialog = new ReplaceNickDialog(context,
                                false, callback);
                        dialog.show();
                    } else {
                        ReplaceNickDialog dialog = new ReplaceNickDialog(context,
                                true, callback);
                        dialog.show();
                    }
                } else {
                    AndroidUtils.showToast(context, R.string.unknow_err);
                }
            }
        });
    }

    /**
     * There is no login check here, so the uid sent is whatever the current user holds, 0 when
     * logged out. The callback gets the server result code, or null when the request failed or
     * returned nothing.
     */
    public static void editNickname(Context context, final String nickname, final ResponseCallback callback) {
        HttpClient.RequestParams params = new HttpClient.RequestParams();
        params.putString("uid", "" + AppPreferences.getInstance().getUser().getuId());
        params.putString("nickname", nickname);
        ApiRequest.postJson("/user/edit_nickname.php", params, new HttpClient.HttpListener() {
            @Override
            public void onHttpListener(boolean ok, Object data) {
                handleResponse(ok, (JSONObject) data);
            }

            public void handleResponse(boolean ok, JSONObject json) {
                AppLog.verbose("ffff", "nick_name_ state-->" + (json == null ? "null" : json.toString()));
                if (ok && json != null) {
                    int result = json.optInt("result", 0);
                    if (result == 1) {
                        // The nickname changes in memory and in the user's dynamic data before
                        // saveUser persists it, so all three agree once the callback reports
                        // success.
                        AppPreferences.getInstance().getUser().setuNickName(nickname);
                        AppPreferences.getInstance().getUser().updateMyDynamicNickName();
                        AppPreferences.getInstance().saveUser();

                        if (callback != null) {
                            callback.onResponse(true, "昵称修改成功", result);
                        }
                    } else if (result == 2) {
                        if (callback != null) {
                            callback.onResponse(false, "昵称重复,请重新修改", result);
                        }
                    } else {
                        if (callback != null) {
                            callback.onResponse(false, "昵称修改失败", result);
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onResponse(false, "网络异常,昵称修改失败", null);
                    }
                }
            }
        });
    }


    /**
     * Requests the first page of the follow list and uses only its "user_info" block. If the reply
     * has result 1 and the login flag is still set, the balances, levels, VIP, cars and badges are
     * copied into the current user and saved.
     */
    public static void refreshFollowInfo() {
        HttpClient.RequestParams params = new HttpClient.RequestParams();
        params.putInt("uid", AppPreferences.getInstance().getUser().getuId());
        params.putString("act", "follow");
        params.putInt("page_index", 0);
        params.putInt("isAnchor", 0);
        ApiRequest.postJson("/myprofile/person_followdynamics.php", params, new HttpClient.HttpListener() {
            @Override
            public void onHttpListener(boolean ok, Object data) {
                handleResponse(ok, (JSONObject) data);
            }

            public void handleResponse(boolean ok, JSONObject json) {
                if (ok && json.optInt("result") == 1) {
                    JSONObject user = json.optJSONObject("user_info");
                    if (AppPreferences.getInstance().isLogin() && user != null) {
                        AppPreferences.getInstance().getUser().setDiamond(user.optInt("diamond"));
                        AppPreferences.getInstance().getUser().setuCoin(user.optInt("gold"));
                        AppPreferences.getInstance().getUser().setuStarLev(user.optInt("star_level"));
                        AppPreferences.getInstance().getUser().setuWealthLev(user.optInt("wealth_level"));
                        AppPreferences.getInstance().getUser().setuUnreadNewsCount(user.optInt("news_count"));
                        AppPreferences.getInstance().getUser().setuAllCars(user.optString("allcar", ""));
                        AppPreferences.getInstance().getUser().setVipExpires(user.optInt("viptime", 0));
                        AppPreferences.getInstance().getUser().setuCarTime(user.optString("allcar_time", ""));
                        JSONObject vipInfo = user.optJSONObject("userown");
                        if (vipInfo != null) {
                            AppPreferences.getInstance().getUser().setVipType(vipInfo.optInt("vip", 0));
                            AppPreferences.getInstance().getUser().setuCarId(vipInfo.optInt("car", 0));
                        }
                        JSONObject objBadge = user.optJSONObject("user_badge");
                        // When the reply has no badge object, the previously saved badge ids and
                        // times are kept.
                        if (objBadge != null) {
                            AppPreferences.getInstance().getUser().setBadgeIds(objBadge.optString("badge"));
                            AppPreferences.getInstance().getUser().setBadgeTimes(objBadge.optString("badge_time"));
                        }

                        AppPreferences.getInstance().saveUser();
                    }
                }
            }
        });
    }

    /**
     * Inserts one row for the current user only if no row exists for that uid. The uid goes in the
     * title, the username in the content, the charge status in the type and the avatar URL in the
     * url. The DAO is released whether or not a row was inserted.
     */
    public static void saveLocalUserToDb(Context context, boolean isReLogin) {
        PasswordDao dao = new PasswordDao();
        if (dao.findByUid("" + AppPreferences.getInstance().getUser().getuId()) == null) {
            ShareBean bean = new ShareBean();
            bean.setShareTitle("" + AppPreferences.getInstance().getUser().getuId());
            bean.setShareContent(AppPreferences.getInstance().getUser().getuName());
            bean.setShareType(AppPreferences.getInstance().getUser().getChargeStatus());
            bean.setShareFlag(0);
            bean.setShareUrl(AppPreferences.getInstance().getUser().getuAvatarUrl());
            bean.setShareImage("");
            dao.insert(bean);
        }
        dao.release();
    }
}
