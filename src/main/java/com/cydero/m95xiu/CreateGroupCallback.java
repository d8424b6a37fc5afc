/*
 * Handles the reply to a group creation request for the activity it was built with. It reads the
 * result and msg fields of the JSON reply and switches that activity's createLayout and
 * statusLayout directly.
 */
package com.cydero.m95xiu;

import android.view.View;

import com.cj.lib.app.http.HttpClient;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.ProgressDialogHelper;

import org.json.JSONObject;

/**
 * Answer to GroupCreateActivity's create request (user_bang.php): result 1 swaps the form for the
 * "submitted, under review" status; anything else shows the server's msg.
 */
class CreateGroupCallback implements HttpClient.HttpListener<JSONObject> {

    private final GroupCreateActivity activity;

    CreateGroupCallback(GroupCreateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onHttpListener(boolean success, JSONObject reply) {
        // Dismissed before the finishing check, so the progress dialog is closed even when the
        // screen is already going away.
        ProgressDialogHelper.dismissProgressDialog();
        // A reply that arrives after the screen closed changes no views and shows no toast.
        if (activity.isFinishing()) {
            return;
        }
        if (success && reply != null) {
            // optInt yields 0 for a missing or non-numeric result, which is treated as a failure.
            if (reply.optInt("result") == 1) {
                activity.createLayout.setVisibility(View.GONE);
                activity.statusLayout.setVisibility(View.VISIBLE);
            } else {
                // Without a msg field the fallback text "提交失败" is shown.
                AndroidUtils.showToast(activity, reply.optString("msg", "提交失败"));
            }
        } else {
            AndroidUtils.showToast(activity, R.string.unknow_err);
        }
    }
}
