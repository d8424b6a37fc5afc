package com.cydero.m95xiu.util;

public class AppConfig {
    public static String serverHost = "";
    public static int maxHistorySize = 40;
    public static int pageSize = 20;
    public static int retryCount = 10;
    public static long timeoutMillis = 120000;
    public static String userAgent;
    public static String channelId;
    public static float scaleFactor;
    public static String deviceName;
    public static int deviceTier;
    public static int screenWidth;
    public static int screenHeight;
    public static boolean isLowEndDevice() {
        // Either a tier of 2 or below or a screen width of at most 512 is enough to count as low
        // end.
        return deviceTier <= 2 || screenWidth <= 512;
    }
    public static int netType;
    public static String appVersion;
    /** Horizontal and vertical padding in px of the mall buy buttons */
    public static int buttonPaddingH;
    public static int buttonPaddingV;
}
