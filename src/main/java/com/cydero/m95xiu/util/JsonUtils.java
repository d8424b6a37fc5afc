/*
 * Static helpers for the go-live screen. requestAnchorInfo posts a uid and hands the parsed anchor
 * to a listener, the rotate helpers turn an arrow between 0 and 180 degrees, and isTouchInView
 * tests screen coordinates against a view's on-screen bounds.
 */
package com.cydero.m95xiu.util;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import com.cj.lib.app.http.HttpClient.HttpListener;
import com.cj.lib.app.http.HttpClient.RequestParams;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.bean.AnchorBean;

import org.json.JSONObject;

/**
 * 开播页工具: the anchor info request and the small view helpers of the go-live screen.
 */
public class JsonUtils {

    /**
     * 请求主播信息: the listener gets (true, AnchorBean) when the server answers result 1, else
     * (false, null). With showProgress a progress dialog stays up until the answer.
     */
    public static void requestAnchorInfo(final Context context, int uid, final boolean showProgress, final HttpListener listener) {
        // The same showProgress flag decides the dismiss in the callback, so the show and the
        // dismiss stay paired.
        if (showProgress) {
            ProgressDialogHelper.showProgressDialog(context, "", "请求中...", false, null);
        }
        RequestParams params = new RequestParams();
        params.putString("uid", uid + "");
        ApiRequest.postJson("/user/skip_room.php", params, new HttpListener() {

            @Override
            public void onHttpListener(boolean success, Object o) {
                // The reply is cast to JSONObject. handleResult treats a null reply, a failed
                // request and any result other than 1 the same way.
                handleResult(success, (JSONObject) o);
            }

            public void handleResult(boolean success, JSONObject obj) {
                if (showProgress) {
                    ProgressDialogHelper.dismissProgressDialog();
                }
                if (success && obj != null && obj.optInt("result", 0) == 1) {
                    listener.onHttpListener(true, new AnchorBean(obj.optJSONObject("user_info")));
                } else {
                    // Every failure shows the generic error toast before reporting (false, null),
                    // so callers need not show a toast again.
                    AndroidUtils.showToast(context, R.string.unknow_err);
                    listener.onHttpListener(false, null);
                }
            }
        });
    }

    /** 箭头转到展开状态 (180 度) */
    public static void playShowAnimation(View view, boolean fillAfter, Animation.AnimationListener listener) {
        rotate(view, 0, 180, fillAfter, listener);
    }

    /** 箭头转回收起状态 */
    public static void playHideAnimation(View view, boolean fillAfter, Animation.AnimationListener listener) {
        rotate(view, 180, 0, fillAfter, listener);
    }

    private static void rotate(View view, float from, float to, boolean fillAfter, Animation.AnimationListener listener) {
        // The pivot is at half the width and half the height of the view itself, so the arrow
        // spins about its centre.
        RotateAnimation animation = new RotateAnimation(from, to, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(200);
        // With fillAfter the view keeps the end angle after the 200 ms run; without it, the view
        // returns to its laid-out angle.
        animation.setFillAfter(fillAfter);
        animation.setAnimationListener(listener);
        view.startAnimation(animation);
    }

    /** 屏幕坐标 (x, y) 是否落在 view 内 */
    public static boolean isTouchInView(View view, int x, int y) {
        if (view == null) {
            return false;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // The left and top edges count as inside, the right and bottom edges do not: a
        // 100-pixel-wide view at x 50 accepts x from 50 to 149.
        return x >= location[0] && x < location[0] + view.getWidth()
                && y >= location[1] && y < location[1] + view.getHeight();
    }
}
