// Stand-in for the native live-stream player (originally JNI). It decodes and renders nothing; it
// keeps the state it is given (package-visible fields) and, when playing starts, tells the state
// handler. getLiveViewStatus2 answers speed 0 KB/s in the high 16 bits and, in the low 12, player
// state 6 ("playing") between playVideo and stopVideo, else 0 ("NULL").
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
        if (stateHandler != null) {
            stateHandler.sendEmptyMessage(0);
        }
    }

    public static void stopVideo() {
        playing = false;
    }

    public static void free() {
        playing = false;
        surface = null;
    }

    public static int getLiveViewStatus2() {
        return playing ? 6 : 0;
    }
}
