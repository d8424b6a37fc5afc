// Stand-in for the UnionPay payment plug-in entry (no public artifact). No bank, no network: it
// starts the given pay activity for a result (on the UI thread), and the stand-in PayActivity
// answers "pay_result" = "cancel", which the caller's onActivityResult reads as user cancel.
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {

    /**
     * Ignores spId, sysProvide, tn and mode, which the real plug-in uses for the order.
     */
    public static int startPayByJAR(final Activity activity, final Class<?> payActivity, String spId,
            String sysProvide, String tn, String mode) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                activity.startActivityForResult(new Intent(activity, payActivity), 10);
            }
        });
        return 0;
    }
}
