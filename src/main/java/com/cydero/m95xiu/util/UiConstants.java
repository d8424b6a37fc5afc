/*
 * The values come from Resources.getSystem rather than from an activity, so they follow the
 * device, and they are fixed when the class loads.
 */
package com.cydero.m95xiu.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Pixel sizes of the icons drawn inside chat text and of the gift panel, worked out once from the
 * screen density (the dp values below), and the scale applied to level icons in chat, which
 * follows the user's font scale.
 */
public class UiConstants {

    /**
     * Declared before the sizes because static fields initialise in text order and dp reads
     * metrics. If moved below them, the dp calls would see null.
     */
    private static final DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();

    /** 聊天表情 */
    public static int emojiWidth = dp(24);
    public static int emojiHeight = dp(24);
    public static int smallEmojiSize = dp(20);
    public static int largeEmojiSize = dp(32);
    /** 聊天里的礼物图标 */
    public static int giftIconSize = dp(24);
    /** 送礼消息里的礼物图标, without and with the sender's level */
    public static int giftMessageIconSize = dp(30);
    public static int levelGiftMessageIconSize = dp(30);
    /** 聊天里的主播/等级/身份图标 */
    public static int ANCHOR_ICON_WIDTH = dp(30);
    public static int ANCHOR_ICON_HEIGHT = dp(15);
    /** 聊天里的座驾, 勋章, 排名和水果图标 */
    public static int carIconWidth = dp(40);
    public static int carIconHeight = dp(20);
    public static int badgeIconSize = dp(18);
    public static int rankIconWidth = dp(22);
    public static int rankIconHeight = dp(15);
    public static int fruitIconSize = dp(20);
    /** 礼物分类标签宽度 */
    public static int giftCategoryItemWidth = dp(70);
    /** 礼物面板高度 */
    public static int giftPanelHeight = dp(200);
    /** 聊天等级图标的缩放 */
    public static float scaleX = Resources.getSystem().getConfiguration().fontScale;
    public static float scaleY = Resources.getSystem().getConfiguration().fontScale;
    /** 财富等级图标比明星等级图标宽, drawn a little smaller */
    public static float wealthIconWidthScale = 0.8f;
    public static float wealthIconHeightScale = 0.8f;

    private static int dp(int value) {
        // Rounds to the nearest pixel: 24 dp at density 1.5 gives 36, and 30 dp at 1.33 gives 39.9
        // + 0.5, which becomes 40.
        return (int) (value * metrics.density + 0.5f);
    }
}
