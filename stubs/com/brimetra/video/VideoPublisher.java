// Stand-in for the native stream publisher of the "pushserver" library (com.brimetra.video), which
// encodes the camera frames it is handed, applies the beauty filter and sends the stream to the
// live server. This one encodes and sends nothing and posts no VideoEvent; it only keeps the state
// it is given (package-visible fields).
package com.brimetra.video;

public class VideoPublisher {

    static int domain;
    static String stream;
    static boolean publishing;
    static int beautyLevel;

    public static void start(int domainIdx, String streamName) {
        domain = domainIdx;
        stream = streamName;
        publishing = true;
    }

    public static void pushVideoFrame(byte[] data, int width, int height) {
    }

    public static void stop() {
        publishing = false;
    }

    public static boolean isPublishing() {
        return publishing;
    }

    public static void setBeautyLevel(int level) {
        beautyLevel = level;
    }
}
