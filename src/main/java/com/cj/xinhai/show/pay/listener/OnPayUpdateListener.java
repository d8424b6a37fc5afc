package com.cj.xinhai.show.pay.listener;

import com.cj.xinhai.show.pay.callback.UpdateListener;

/**
 * Same listener as callback.UpdateListener, under the name the game screens use.
 */
public interface OnPayUpdateListener extends UpdateListener {
}
