/*
 * Single-method callback carrying a success flag, a message and the params involved.
 */
package com.cj.xinhai.show.pay.callback;

import com.cj.xinhai.show.pay.params.PayParams;

/**
 * 账号升级结果回调
 */
public interface UpdateListener {
    void onUpdateListener(boolean success, String msg, PayParams params);
}
