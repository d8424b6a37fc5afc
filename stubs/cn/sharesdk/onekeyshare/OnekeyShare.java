// Stand-in for ShareSDK's one-key share panel (obfuscated setters as the app calls them: a() and
// a..e(String) configure title, text, image, url and hidden platforms). No UI, no network: show
// reports cancel to the callback on the calling thread, with no platform chosen (null).
package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.PlatformActionListener;

public class OnekeyShare {

    private PlatformActionListener callback;

    public void a() {
    }

    public void a(String title) {
    }

    public void b(String text) {
    }

    public void c(String imageUrl) {
    }

    public void d(String url) {
    }

    public void e(String hiddenPlatform) {
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void show(Context context) {
        if (callback != null) {
            callback.onCancel(null, 0);
        }
    }
}
