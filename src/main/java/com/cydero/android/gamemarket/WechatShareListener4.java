/*
 * Reports how a ShareSDK share ended to a WechatShare.OnShareStateListener using three codes: 0
 * for complete, 1 for cancel and 2 for error. Platform, action, throwable and result map are not
 * looked at or passed on.
 */
package com.cydero.android.gamemarket;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

class WechatShareListener4 implements PlatformActionListener {
    private final WechatShare.OnShareStateListener shareStateListener;

    WechatShareListener4(WechatShare.OnShareStateListener listener) {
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
