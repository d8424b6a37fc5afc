/*
 * Keeps recharge discount settings keyed by wealth level. applyDiscount stores a JSON array string
 * in preferences. Every call to getDiscountMap rebuilds a map from the current user's wealth level
 * plus each parsed array element, keyed by level. getCurrentDiscount reads the entry for the
 * user's current level from that map. The single instance is created lazily under a class lock.
 */
package com.cydero.m95xiu.util;

import android.text.TextUtils;

import com.cj.xinhai.show.pay.bean.RechargeConfig;
import com.cydero.m95xiu.bean.WealthAndStarBean;
import com.cydero.m95xiu.live.level.LevelConfig;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PayDiscountManager {


    private static PayDiscountManager instance;

    public static PayDiscountManager getInstance() {
        if (instance == null) {
            synchronized (PayDiscountManager.class) {
                if (instance == null) {
                    instance = new PayDiscountManager();
                }
            }
        }
        return instance;
    }

    private Map<Integer, RechargeConfig> discountMap;

    private PayDiscountManager() {
    }

    /**
     * Stores the raw string without parsing it, so malformed JSON only surfaces later when the map
     * is built; a null argument throws NullPointerException.
     */
    public void applyDiscount(String object) {
        if (object != null) {
            AppPreferences.getInstance().setPayDiscount(object);
        } else {
            throw new NullPointerException("pay disount object is null");
        }
    }

    public Map<Integer, RechargeConfig> getDiscountMap() {
        loadDiscounts();
        return discountMap;
    }

    /**
     * Builds a fresh map on every call. The first entry comes from the builder seeded with the
     * user's wealth level, and parsed elements with the same level overwrite it. Malformed JSON is
     * printed and leaves only the entries put so far.
     */
    private void loadDiscounts() {
        discountMap = new ConcurrentHashMap<Integer, RechargeConfig>();

        RechargeConfig.RechargeConfigBuilder configBuilder = createWealthInfo();
        RechargeConfig config = configBuilder.build();
        discountMap.put(config.getLevel(), config);
        String discounts = AppPreferences.getInstance()
                .getPayDiscount();
        if (!TextUtils.isEmpty(discounts)) {
            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(discounts);
                parseDiscounts(jsonArray, configBuilder);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * The degree string stays empty when LevelConfig has no entry for the level.
     */
    private RechargeConfig.RechargeConfigBuilder createWealthInfo() {
        int wealth = AppPreferences.getInstance().getUser().getuWealthLev();
        String discont = "";
        WealthAndStarBean bean = LevelConfig
                .getWealthLevel(wealth);
        if (bean != null) {
            discont = bean.degreeString;
        }
        return new RechargeConfig.RechargeConfigBuilder(wealth,
                discont);
    }

    /**
     * Returns null when the map is empty; otherwise returns the entry for the user's level, which
     * is null if no entry has that key.
     */
    public RechargeConfig getCurrentDiscount() {
        PayDiscountManager obj = PayDiscountManager.getInstance();
        Map<Integer, RechargeConfig> mapConfig = obj.getDiscountMap();
        if (mapConfig == null || mapConfig.isEmpty()) {
            return null;
        }
        int wealthLev = AppPreferences.getInstance()
                .getUser().getuWealthLev();
        return mapConfig.get(wealthLev);
    }

    private void parseDiscounts(JSONArray jsonArray,
            RechargeConfig.RechargeConfigBuilder configBuilder) {
        try {
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    RechargeConfig config = configBuilder.parseJson(jsonArray.getJSONObject(i))
                            .build();
                    discountMap.put(config.getLevel(), config);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
