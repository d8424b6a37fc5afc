/*
 * Relays ShareSDK share callbacks to a WechatShare.OnShareStateListener as codes 0 (complete), 1
 * (cancelled) and 2 (error). Only the kind of callback matters; the platform, action number,
 * throwable and result map never reach the listener.
 */
package com.cydero.android.gamemarket;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

class WechatShareListener5 implements PlatformActionListener {
    private final WechatShare.OnShareStateListener shareStateListener;

    WechatShareListener5(WechatShare.OnShareStateListener listener) {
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
