// Stand-in for the ShareSDK platform class: no network, no vendor app; showUser reports failure
// through the PlatformActionListener's onError on the calling thread and never signs anyone in.
package cn.sharesdk.framework;

import android.content.Context;

public abstract class Platform {

    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    protected Platform(Context context) {
    }

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void showUser(String account) {
        if (listener != null) {
            listener.onError(this, 0, new Exception("third-party sign-in is not available in this build"));
        }
    }
}
