/*
 * Callback that BannerView fires after its close button has cleared the banner.
 */
package com.cj.xinhai.show.pay.callback;

/**
 * Called by BannerView when the banner shown changes.
 */
public interface BannerChangeListener {
    void onBannarChangeListener();
}
