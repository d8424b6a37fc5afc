/*
 * Adds a "分享给好友" bar to the bottom of the activity's content frame and shows or hides it on
 * request. The bar starts hidden. handleAction with AE_VISIABLE shows it, and any other state
 * hides it. A tap builds a one-key share from the anchor's nickname, the site URL string and the
 * anchor's image, opens it over the activity, and hides the bar again.
 */
package com.cydero.m95xiu.phive;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.bean.AnchorBean;
import com.cydero.m95xiu.live.level.LevelConfig.ViewVisibilityState;
import com.cydero.m95xiu.phive.anchor.DanmuSettings.PhiveEventType;
import com.cydero.m95xiu.phive.studio.PhiveStudioDeployActivity;
import com.cydero.m95xiu.util.AppLog;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

/**
 * 开播分享面板: a bar at the bottom of the go-live screen; its button shares the anchor's show.
 */
public class PhiveManager implements View.OnClickListener {

    private PhiveStudioDeployActivity activity;
    /**
     * The only view this class owns; its visibility is the bar's whole state, and isShowing reads
     * it back.
     */
    private TextView contentView;

    public PhiveManager(PhiveStudioDeployActivity activity) {
        this.activity = activity;
        contentView = new TextView(activity);
        contentView.setText("分享给好友");
        contentView.setTextColor(Color.WHITE);
        contentView.setBackgroundColor(0x99000000);
        contentView.setGravity(Gravity.CENTER);
        contentView.setPadding(20, 40, 20, 40);
        contentView.setOnClickListener(this);
        // Starts GONE, so the bar appears only after a handleAction call with AE_VISIABLE.
        contentView.setVisibility(View.GONE);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(contentView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    /**
     * eventType and delay are ignored and the change takes effect at once; every state other than
     * AE_VISIABLE, AE_IN_VISIABLE included, hides the bar.
     */
    public void handleAction(ViewVisibilityState state, PhiveEventType eventType, long delay) {
        contentView.setVisibility(state == ViewVisibilityState.AE_VISIABLE ? View.VISIBLE : View.GONE);
    }

    public boolean isShowing() {
        return contentView.getVisibility() == View.VISIBLE;
    }

    public View getContentView() {
        return contentView;
    }

    @Override
    public void onClick(View v) {
        AnchorBean anchor = activity.getAnchor();
        // The title is the anchor's nickname placed between the live_share_msg1 and
        // live_share_msg2 strings, and it goes to both a and b below.
        String title = activity.getString(R.string.live_share_msg1) + anchor.anr_nick_name + activity.getString(R.string.live_share_msg2);
        ShareSDK.initSDK(activity);
        OnekeyShare oks = new OnekeyShare();
        oks.a();
        oks.a(title);
        oks.b(title);
        oks.d(activity.getString(R.string.url_95xiu));
        oks.c(anchor.anr_imageUrl);
        // Every outcome is only logged; neither a finished nor a cancelled share changes the bar
        // or the activity.
        oks.setCallback(new PlatformActionListener() {

            @Override
            public void onError(Platform platform, int action, Throwable t) {
                AppLog.info("PhiveManager", "OnekeyShare error");
            }

            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
                AppLog.info("PhiveManager", "OnekeyShare onComplete");
            }

            @Override
            public void onCancel(Platform platform, int action) {
                AppLog.info("PhiveManager", "OnekeyShare onCancel");
            }
        });
        oks.show(activity);
        // Hidden as soon as the share panel is shown, before the callback reports any result.
        handleAction(ViewVisibilityState.AE_IN_VISIABLE, null, 0L);
    }
}
