// Stand-in for the native live-stream player (originally JNI). It decodes and renders nothing and
// posts nothing to the state handler; it only keeps the state it is given (package-visible fields).
// getLiveViewStatus2 answers 0: speed 0 KB/s in the high 16 bits, player state 0 ("NULL") in the low 12.
package com.example.liveview;

import android.os.Handler;

public class livestream {

    static int domain;
    static String url;
    static ViEAndroidGLES20 surface;
    static Handler stateHandler;
    static boolean playing;

    public static void init(int domainIdx, String videoUrl, ViEAndroidGLES20 view) {
        domain = domainIdx;
        url = videoUrl;
        surface = view;
    }

    public static void setVideoPath(int domainIdx, String videoUrl) {
        domain = domainIdx;
        url = videoUrl;
    }

    public static void setSurfaceView(ViEAndroidGLES20 view) {
        surface = view;
    }

    public static void setPlayerStateHandler(Handler handler) {
        stateHandler = handler;
    }

    public static void playVideo() {
        playing = true;
    }

    public static void stopVideo() {
        playing = false;
    }

    public static void free() {
        playing = false;
        surface = null;
    }

    public static int getLiveViewStatus2() {
        return 0;
    }
}
