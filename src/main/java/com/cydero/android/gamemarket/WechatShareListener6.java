/*
 * Reports a ShareSDK share outcome to a WechatShare.OnShareStateListener (0 complete, 1 cancelled,
 * 2 error) and then recycles the bitmap passed in at construction. The listener is told first, so
 * during isSuccess the bitmap is still usable; after any callback returns it must not be drawn
 * again.
 */
package com.cydero.android.gamemarket;

import android.graphics.Bitmap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

class WechatShareListener6 implements PlatformActionListener {
    private final Bitmap bitmap;
    private final WechatShare.OnShareStateListener shareStateListener;

    /**
     * The listener takes over sharedBitmap here: whichever callback fires first recycles it, so
     * the caller must not recycle it or reuse it later.
     */
    WechatShareListener6(WechatShare.OnShareStateListener listener, Bitmap sharedBitmap) {
        super();
        this.shareStateListener = listener;
        this.bitmap = sharedBitmap;
    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        this.shareStateListener.isSuccess(2);
        this.bitmap.isRecycled();
        this.bitmap.recycle();
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap result) {
        this.shareStateListener.isSuccess(0);
        this.bitmap.isRecycled();
        this.bitmap.recycle();
    }

    @Override
    public void onCancel(Platform platform, int action) {
        this.shareStateListener.isSuccess(1);
        this.bitmap.isRecycled();
        this.bitmap.recycle();
    }
}
