/*
 * Maps each ShareSDK share outcome to a status code for a WechatShare.OnShareStateListener:
 * onComplete sends 0, onCancel sends 1 and onError sends 2. The callback arguments are dropped, so
 * the listener cannot tell which platform or action finished.
 */
package com.cydero.android.gamemarket;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

class WechatShareListener3 implements PlatformActionListener {
    private final WechatShare.OnShareStateListener shareStateListener;

    WechatShareListener3(WechatShare.OnShareStateListener listener) {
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
