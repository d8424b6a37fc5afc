/*
 * Immutable recharge tier settings for one level and channel: a price or rate string for each of
 * the 1000, 2000, 5000, 10000 and 50000 tiers. Objects can only be made through
 * RechargeConfigBuilder, which starts with fixed default tiers, can take values from a JSON
 * object, and then copies everything in build().
 */
package com.cj.xinhai.show.pay.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * <pre>
 * 说明：充值挡位配置信息的实体类
 * </pre>
 */
public class RechargeConfig implements Serializable {
    private int level;
    private String channel;
    private String tier1000;
    private String tier2000;
    private String tier5000;
    private String tier10000;
    private String tier50000;

    /**
     * Private, so RechargeConfigBuilder.build() is the only way to create an instance.
     */
    private RechargeConfig(RechargeConfigBuilder builder) {
        this.level = builder.level;
        this.channel = builder.channel;
        this.tier1000 = builder.tier1000;
        this.tier2000 = builder.tier2000;
        this.tier5000 = builder.tier5000;
        this.tier10000 = builder.tier10000;
        this.tier50000 = builder.tier50000;
    }

    public int getLevel() {
        return level;
    }

    public String getChannel() {
        return channel;
    }

    public String getTier1000() {
        return tier1000;
    }

    public String getTier2000() {
        return tier2000;
    }

    public String getTier5000() {
        return tier5000;
    }

    public String getTier10000() {
        return tier10000;
    }

    public String getTier50000() {
        return tier50000;
    }

    /**
     * 构造者，用来构造RechargeConfig
     */
    public static class RechargeConfigBuilder {
        private int level;
        private String channel;
        /**
         * Defaults apply only when parseJson is not called, or is called with null.
         */
        private String tier1000 = "2.0";
        private String tier2000 = "2.5";
        private String tier5000 = "3.5";
        private String tier10000 = "5.0";
        private String tier50000 = "7.0";

        public RechargeConfigBuilder(int level, String channel) {
            this.level = level;
            this.channel = channel;
        }

        /**
         * With a non-null json, level comes from "level" and each tier from the key named after
         * its amount. Every key is read with optInt or optString, so a missing "level" gives 0 and
         * a missing tier key gives an empty string instead of the default. Channel keeps the value
         * passed to the constructor. Returns this so that build() can be chained.
         */
        public RechargeConfigBuilder parseJson(JSONObject json) {
            if (json != null) {
                this.level = json.optInt("level");
                this.tier1000 = json.optString("1000");
                this.tier2000 = json.optString("2000");
                this.tier5000 = json.optString("5000");
                this.tier10000 = json.optString("10000");
                this.tier50000 = json.optString("50000");
            }
            return this;
        }

        public RechargeConfig build() {
            return new RechargeConfig(this);
        }

    }


}
