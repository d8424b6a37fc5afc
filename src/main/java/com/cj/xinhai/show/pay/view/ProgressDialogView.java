/*
 * Progress dialog that spins without a percentage, because it is made indeterminate on creation.
 */
package com.cj.xinhai.show.pay.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 支付进度框
 */
public class ProgressDialogView extends ProgressDialog {

    public ProgressDialogView(Context context) {
        super(context);
        setIndeterminate(true);
    }
}
