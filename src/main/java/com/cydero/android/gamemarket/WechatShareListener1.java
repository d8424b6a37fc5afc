/*
 * Turns ShareSDK callbacks into one status code for a WechatShare.OnShareStateListener: 0 when the
 * share completes, 1 when it is cancelled and 2 on error. The platform, action code and result map
 * are ignored, so only the kind of outcome reaches the listener.
 */
package com.cydero.android.gamemarket;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

class WechatShareListener1 implements PlatformActionListener {
    private final WechatShare.OnShareStateListener shareStateListener;

    WechatShareListener1(WechatShare.OnShareStateListener listener) {
        super();
        this.shareStateListener = listener;
    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        this.shareStateListener.isSuccess(2);
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap result) {
        this.shareStateListener.isSuccess(0);
    }

    @Override
    public void onCancel(Platform platform, int action) {
        this.shareStateListener.isSuccess(1);
    }
}
