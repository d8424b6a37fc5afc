package com.cydero.m95xiu.util;

public class AppConfig {
    public static String serverHost = "";
    public static int weekendAppleLimit = 40;
    public static int weekdayAppleLimit = 20;
    public static int retryCount = 10;
    public static long timeoutMillis = 120000;
    public static String userAgent;
    public static String versionCode;
    public static float scaleFactor;
    public static String deviceName;
    public static int cpuCount;
    public static int totalMemoryMb;
    public static int screenHeight;
    public static boolean isLowEndDevice() {
        // Either 2 CPU cores or fewer or at most 512 MB of memory is enough to count as low end.
        return cpuCount <= 2 || totalMemoryMb <= 512;
    }
    public static int netType;
    public static String appVersion;
    /** Horizontal and vertical padding in px of the mall buy buttons */
    public static int buttonPaddingH;
    public static int buttonPaddingV;
}
