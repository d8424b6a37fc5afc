/*
 * Holds static lookup tables for live-room level badges, plus two small shared helpers. Two
 * SparseArrays, one for wealth levels and one for star levels, are filled once when the class
 * first loads. They are then read through getWealthLevel and getStarLevel, which return null for
 * any level missing from a table. A shared integer-keyed map of GiftTweenDataBean starts empty and
 * is left for other code to fill. The nested listener clears a view's animation when it ends, and
 * the two enums only declare state constants.
 */
package com.cydero.m95xiu.live.level;

import android.util.SparseArray;
import android.view.View;
import android.view.animation.Animation;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.bean.GiftTweenDataBean;
import com.cydero.m95xiu.bean.WealthAndStarBean;

import java.util.HashMap;
import java.util.Map;

public class LevelConfig {
    /**
     * Declares constants only; nothing in this file reads them or switches on them.
     */
    public enum LiveEntryState {
        LAE_INIT,
        LAE_NULL,
        LAE_ANCHOR_INFO,
        LAE_TALK_OTHERS,
        LAE_GIFT,
        LAE_EXPRESSION,
        LAE_LOGIN,
        LAE_INPUT_TEXT,
        LAE_INPUT_TEXT_V2,
    }
    /**
     * Three constants with no logic attached; nothing in this file refers to them.
     */
    public enum ViewVisibilityState {
        AE_INIT,
        AE_VISIABLE,
        AE_IN_VISIABLE
    }

    /**
     * Attach this to an Animation so that the target view drops the animation once it ends. The
     * view must be non-null, because onAnimationEnd dereferences it without a check.
     */
    public static class AnimationClearListener implements Animation.AnimationListener {
        private View view;

        public AnimationClearListener(View v) {
            this.view = v;
        }

        /**
         * No-op, like onAnimationRepeat; only the end callback does any work.
         */
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // clearAnimation detaches the finished animation from the view, so the view no longer
            // holds it after the run completes.
            this.view.clearAnimation();
        }
    }

    /**
     * Static fields initialize in source order when the class loads, so both tables are complete
     * before any getter can run. The final references cannot be reassigned, but the arrays
     * themselves stay mutable through these public fields.
     */
    public static final SparseArray<WealthAndStarBean> wealthLevels = buildWealthLevels();
    public static final SparseArray<WealthAndStarBean> starLevels = buildStarLevels();
    /**
     * Declared as a Map but built as a HashMap. It starts empty and nothing here adds entries, so
     * every lookup returns null until other code fills it.
     */
    public static final Map<Integer, GiftTweenDataBean> giftTweenCache = createGiftTweenCache();

    /**
     * Builds 28 entries keyed 0 through 27, and each bean repeats its key as the first argument.
     * The fourth argument rises strictly with the level, from 0 at level 0 to 512000000 at level
     * 27, so code comparing it across levels can rely on that order. An empty string in the last
     * argument marks a level with no extra text.
     */
    private static final SparseArray<WealthAndStarBean> buildWealthLevels() {
        SparseArray<WealthAndStarBean> result = new SparseArray<>();
        result.put(0, new WealthAndStarBean(0, R.drawable.wealth_level_0, "游民", 0, "可与主播聊天、交友"));
        result.put(1, new WealthAndStarBean(1, R.drawable.wealth_level_1, "一富", 1000, "开启专属座驾购买特权"));
        result.put(2, new WealthAndStarBean(2, R.drawable.wealth_level_2, "二富", 5000, ""));
        result.put(3, new WealthAndStarBean(3, R.drawable.wealth_level_3, "三富", 15000, "私聊，可购买“高级会员”"));
        result.put(4, new WealthAndStarBean(4, R.drawable.wealth_level_4, "四富", 30000, "开启游戏权限，以小博大"));
        result.put(5, new WealthAndStarBean(5, R.drawable.wealth_level_5, "五富", 50000, ""));
        result.put(6, new WealthAndStarBean(6, R.drawable.wealth_level_6, "六富", 100000, ""));
        result.put(7, new WealthAndStarBean(7, R.drawable.wealth_level_7, "七富", 200000, ""));
        result.put(8, new WealthAndStarBean(8, R.drawable.wealth_level_8, "八富", 400000, "开通帮会，升级全场广播提示"));
        result.put(9, new WealthAndStarBean(9, R.drawable.wealth_level_9, "九富", 650000, ""));
        result.put(10, new WealthAndStarBean(10, R.drawable.wealth_level_10, "十富", 1000000, "全场禁言，可购买“钻石会员”"));
        result.put(11, new WealthAndStarBean(11, R.drawable.wealth_level_11, "秀才", 1500000, ""));
        result.put(12, new WealthAndStarBean(12, R.drawable.wealth_level_12, "举人", 2000000, ""));
        result.put(13, new WealthAndStarBean(13, R.drawable.wealth_level_13, "进士", 2500000, ""));
        result.put(14, new WealthAndStarBean(14, R.drawable.wealth_level_14, "探花", 3500000, "全场踢人"));
        result.put(15, new WealthAndStarBean(15, R.drawable.wealth_level_15, "榜眼", 5000000, ""));
        result.put(16, new WealthAndStarBean(16, R.drawable.wealth_level_16, "状元", 8000000, ""));
        result.put(17, new WealthAndStarBean(17, R.drawable.wealth_level_17, "知府", 12000000, ""));
        result.put(18, new WealthAndStarBean(18, R.drawable.wealth_level_18, "巡抚", 17000000, ""));
        result.put(19, new WealthAndStarBean(19, R.drawable.wealth_level_19, "总督", 23000000, ""));
        result.put(20, new WealthAndStarBean(20, R.drawable.wealth_level_20, "将军", 30000000, ""));
        result.put(21, new WealthAndStarBean(21, R.drawable.wealth_level_21, "尚书", 38000000, ""));
        result.put(22, new WealthAndStarBean(22, R.drawable.wealth_level_22, "丞相", 47000000, ""));
        result.put(23, new WealthAndStarBean(23, R.drawable.wealth_level_23, "王爷", 57000000, ""));
        result.put(24, new WealthAndStarBean(24, R.drawable.wealth_level_24, "皇帝", 68000000, ""));
        // From this level on, the fourth argument doubles at each step: 128000000, then 256000000,
        // then 512000000.
        result.put(25, new WealthAndStarBean(25, R.drawable.wealth_level_25, "天尊", 128000000, ""));
        result.put(26, new WealthAndStarBean(26, R.drawable.wealth_level_26, "天神", 256000000, ""));
        result.put(27, new WealthAndStarBean(27, R.drawable.wealth_level_27, "创世神", 512000000, ""));

        return result;
    }

    /**
     * Builds 50 entries keyed 0 through 49, using the same argument layout as the wealth table;
     * every last argument here is empty. The fourth argument again rises strictly, from 0 up to
     * 770000000.
     */
    private static final SparseArray<WealthAndStarBean> buildStarLevels() {
        SparseArray<WealthAndStarBean> result = new SparseArray<>();
        result.put(0, new WealthAndStarBean(0, R.drawable.star_level_0, "0星", 0, ""));
        result.put(1, new WealthAndStarBean(1, R.drawable.star_level_1, "1星", 1000, ""));
        result.put(2, new WealthAndStarBean(2, R.drawable.star_level_2, "2星", 5000, ""));
        result.put(3, new WealthAndStarBean(3, R.drawable.star_level_3, "3星", 15000, ""));
        result.put(4, new WealthAndStarBean(4, R.drawable.star_level_4, "4星", 30000, ""));
        result.put(5, new WealthAndStarBean(5, R.drawable.star_level_5, "5星", 50000, ""));
        // The label switches to a new tier here and its number restarts at 1 while the key keeps
        // counting. The key, not the number in the label, is therefore the level index; for
        // example, key 20 carries the label number 10.
        result.put(6, new WealthAndStarBean(6, R.drawable.star_level_6, "1钻", 100000, ""));
        result.put(7, new WealthAndStarBean(7, R.drawable.star_level_7, "2钻", 200000, ""));
        result.put(8, new WealthAndStarBean(8, R.drawable.star_level_8, "3钻", 350000, ""));
        result.put(9, new WealthAndStarBean(9, R.drawable.star_level_9, "4钻", 550000, ""));
        result.put(10, new WealthAndStarBean(10, R.drawable.star_level_10, "5钻", 800000, ""));
        result.put(11, new WealthAndStarBean(11, R.drawable.star_level_11, "1冠", 1200000, ""));
        result.put(12, new WealthAndStarBean(12, R.drawable.star_level_12, "2冠", 1500000, ""));
        result.put(13, new WealthAndStarBean(13, R.drawable.star_level_13, "3冠", 2000000, ""));
        result.put(14, new WealthAndStarBean(14, R.drawable.star_level_14, "4冠", 3000000, ""));
        result.put(15, new WealthAndStarBean(15, R.drawable.star_level_15, "5冠", 5000000, ""));
        result.put(16, new WealthAndStarBean(16, R.drawable.star_level_16, "6冠", 8000000, ""));
        result.put(17, new WealthAndStarBean(17, R.drawable.star_level_17, "7冠", 12000000, ""));
        result.put(18, new WealthAndStarBean(18, R.drawable.star_level_18, "8冠", 18000000, ""));
        result.put(19, new WealthAndStarBean(19, R.drawable.star_level_19, "9冠", 25000000, ""));
        result.put(20, new WealthAndStarBean(20, R.drawable.star_level_20, "10紫冠", 33000000, ""));
        result.put(21, new WealthAndStarBean(21, R.drawable.star_level_21, "11紫冠", 41000000, ""));
        result.put(22, new WealthAndStarBean(22, R.drawable.star_level_22, "12紫冠", 50000000, ""));
        result.put(23, new WealthAndStarBean(23, R.drawable.star_level_23, "13紫冠", 60000000, ""));
        result.put(24, new WealthAndStarBean(24, R.drawable.star_level_24, "14紫冠", 70000000, ""));
        result.put(25, new WealthAndStarBean(25, R.drawable.star_level_25, "15皇冠", 80000000, ""));
        result.put(26, new WealthAndStarBean(26, R.drawable.star_level_26, "16皇冠", 90000000, ""));
        result.put(27, new WealthAndStarBean(27, R.drawable.star_level_27, "17皇冠", 100000000, ""));
        result.put(28, new WealthAndStarBean(28, R.drawable.star_level_28, "18皇冠", 110000000, ""));
        result.put(29, new WealthAndStarBean(29, R.drawable.star_level_29, "19皇冠", 125000000, ""));
        result.put(30, new WealthAndStarBean(30, R.drawable.star_level_30, "20皇冠", 150000000, ""));
        result.put(31, new WealthAndStarBean(31, R.drawable.star_level_31, "21钻石彩冠", 175000000, ""));
        result.put(32, new WealthAndStarBean(32, R.drawable.star_level_32, "22钻石彩冠", 200000000, ""));
        result.put(33, new WealthAndStarBean(33, R.drawable.star_level_33, "23钻石彩冠", 230000000, ""));
        result.put(34, new WealthAndStarBean(34, R.drawable.star_level_34, "24钻石彩冠", 260000000, ""));
        result.put(35, new WealthAndStarBean(35, R.drawable.star_level_35, "25钻石彩冠", 290000000, ""));
        result.put(36, new WealthAndStarBean(36, R.drawable.star_level_36, "26钻石彩冠", 330000000, ""));
        result.put(37, new WealthAndStarBean(37, R.drawable.star_level_37, "27钻石彩冠", 370000000, ""));
        result.put(38, new WealthAndStarBean(38, R.drawable.star_level_38, "28钻石彩冠", 420000000, ""));
        result.put(39, new WealthAndStarBean(39, R.drawable.star_level_39, "29钻石彩冠", 470000000, ""));
        result.put(40, new WealthAndStarBean(40, R.drawable.star_level_40, "30钻石彩冠", 500000000, ""));
        result.put(41, new WealthAndStarBean(41, R.drawable.star_level_41, "31黄金彩冠", 530000000, ""));
        result.put(42, new WealthAndStarBean(42, R.drawable.star_level_42, "32黄金彩冠", 560000000, ""));
        result.put(43, new WealthAndStarBean(43, R.drawable.star_level_43, "33黄金彩冠", 590000000, ""));
        result.put(44, new WealthAndStarBean(44, R.drawable.star_level_44, "34黄金彩冠", 620000000, ""));
        result.put(45, new WealthAndStarBean(45, R.drawable.star_level_45, "35黄金彩冠", 650000000, ""));
        result.put(46, new WealthAndStarBean(46, R.drawable.star_level_46, "36女神皇冠", 680000000, ""));
        result.put(47, new WealthAndStarBean(47, R.drawable.star_level_47, "37女神皇冠", 710000000, ""));
        result.put(48, new WealthAndStarBean(48, R.drawable.star_level_48, "38女神皇冠", 740000000, ""));
        result.put(49, new WealthAndStarBean(49, R.drawable.star_level_49, "39女神皇冠", 770000000, ""));

        return result;
    }

    /**
     * SparseArray.get returns null for a missing key, so any level outside 0 to 27, such as 28 or
     * -1, yields null. Callers must handle that case rather than expect the value to be clamped to
     * the top level.
     */
    public static WealthAndStarBean getWealthLevel(int level) {
        return wealthLevels.get(level);
    }

    /**
     * Same lookup as getWealthLevel but over keys 0 to 49, so getStarLevel(50) returns null.
     */
    public static WealthAndStarBean getStarLevel(int level) {
        return starLevels.get(level);
    }

    /**
     * Called once, from the static initializer of giftTweenCache; each call returns a new empty
     * map.
     */
    private static HashMap<Integer, GiftTweenDataBean> createGiftTweenCache() {
        return new HashMap<>();
    }
}
