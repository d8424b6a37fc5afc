/*
 * Passes the result of a ShareSDK platform action on to a WechatShare.OnShareStateListener as a
 * number: completion gives 0, cancellation gives 1 and an error gives 2. Nothing else from the
 * callback, such as the platform or result map, is forwarded.
 */
package com.cydero.android.gamemarket;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

class WechatShareListener2 implements PlatformActionListener {
    private final WechatShare.OnShareStateListener shareStateListener;

    WechatShareListener2(WechatShare.OnShareStateListener onShareStateListener) {
        super();
        this.shareStateListener = onShareStateListener;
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
