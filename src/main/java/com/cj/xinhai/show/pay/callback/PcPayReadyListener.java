/*
 * The Context passed in is the PcPayActivity itself, whose getters return the two text views.
 */
package com.cj.xinhai.show.pay.callback;

import android.content.Context;

/**
 * Called by PcPayActivity once its views exist, so the app can fill in the texts.
 */
public interface PcPayReadyListener {
    void attachPcPay(Context context);
}
