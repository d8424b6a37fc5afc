/*
 * Builds an anchor's profile from JSON: super(anrObj) first fills the shared user fields and keeps
 * the raw text, then this constructor reads anchor-specific keys with opt calls, so absent keys
 * fall back to defaults. isAttention is a static check against the stored user's attention ids,
 * not against any field here.
 */
package com.cydero.m95xiu.bean;

import com.cydero.m95xiu.util.AppPreferences;

import org.json.JSONObject;

/***
 *
 * 业务描述: 主播信息Bean
 *
 */
public class AnchorBean extends BaseUserBean {

    private static final long serialVersionUID = 7379747845050551945L;
    public String rankingTyep;                // 榜单类型
    public int rankingLev;                    // 排名
    public String deck_url;                 // 主播挂件图片地址
    public String anr_extra_msg = null;                // 出来红点的标志
    public String roomId;                    // 主播唯一码
    public String anr_signature;                // 直播签名
    public String whisper_announ;             // 私聊公告
    public String[] anr_tags;                // 特殊标签
    public boolean anr_is_attent;                // 是否关注
    public int anr_attned_count;                // 关注人数
    public int anr_audience_count;            // 观众人数
    public String anr_show_img_url;         // 直播封面
    public String anr_otherNum;                // 显示其他数字
    /*
     * 当前用户领先主播多少星币
     */
    public long mCurStarExps;
    /*
     * 下一级主播需要多少星币
     */
    public long mStarNextExps;
    public String anr_showType;                // 显示其他类型
    public int vipType;                        // 用户vip类型
    public int is_play;                        // 是否在播
    public int sid;                            // 主播radio id
    public String gift_image;                  // 礼物的图片
    public String is_liang;                    // 黑名单标志
    /**
     * 守护到期天数
     */
    public int guardDays;
    /**
     * 守护到期描述
     */
    public String guardDaysDes;

    /**
     * A null or empty "{}" object leaves every field declared here at its Java default, while the
     * superclass has already parsed whatever it could from the same object.
     */
    public AnchorBean(JSONObject anrObj) {
        super(anrObj);
        if (anrObj != null && !anrObj.toString().equals("{}")) {
            roomId = anrObj.optString("room_id", "0");
            // Only a value whose string form is "1" counts as followed; "0", "" or an absent key
            // give false.
            anr_is_attent = anrObj.optString("is_follow", "").equals("1");
            anr_attned_count = anrObj.optInt("at_follow_num");
            anr_audience_count = anrObj.optInt("live_num");
            vipType = anrObj.optInt("vip");
            // "a,b" becomes {"a","b"}; an empty or absent value uses a fixed three-tag array, so
            // anr_tags is never null once this block runs.
            if (!anrObj.optString("anchor_tags", "").equals("")) {
                anr_tags = anrObj.optString("anchor_tags", "")
                        .split(",");
            } else {
                anr_tags = new String[]{"可爱", "善良", "美丽"};
            }
            anr_signature = anrObj.optString("signature", "");
            whisper_announ = anrObj.optString("whisper_announ", "");
            anr_showType = anrObj.optString("anr_show_type", "");
            anr_otherNum = anrObj.optString("sp_value", "0");
            mCurStarExps = anrObj.optLong("star_integral", 0L);
            mStarNextExps = anrObj.optLong("star_next_integral", 0L);
            anr_show_img_url = anrObj.optString("anchor_image", "");
            rankingLev = anrObj.optInt("hot_rank");
            deck_url = anrObj.optString("hanging_url");
            // This one defaults to null, so a missing left_days leaves guardDaysDes null rather
            // than empty.
            guardDaysDes = anrObj.optString("left_days", null);
            gift_image = anrObj.optString("gift_image", "");
            // Defaults to 2 when absent; the base anr_is_liveing reads the same key as a "1" test.
            is_play = anrObj.optInt("is_play", 2);
            sid = anrObj.optInt("sid", 0);
            is_liang = anrObj.optString("is_liang", "");
        }
    }

    /**
     * Checks for the decimal string of uid, e.g. 1024 as "1024", among the attention ids of the
     * user held by AppPreferences.
     */
    public static boolean isAttention(int uid) {
        return AppPreferences.getInstance().getUser().getAttentionIDS().contains(String.valueOf(uid));//查看关注中包含当前用户
    }
}
