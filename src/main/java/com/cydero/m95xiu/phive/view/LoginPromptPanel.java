/*
 * Hosts the login prompt over the live room. A LoginViewHolder supplies the login layout, and its
 * QQ and account callbacks open LoginActivity with the current anchor's JSON, then refresh the
 * activity; the QQ path also adds a qqLogin flag. The layout starts hidden. A back press while it
 * is visible switches the panel state through setLiveState and signals the activity instead of
 * going back.
 */
package com.cydero.m95xiu.phive.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.PhiveBaseActivity;
import com.cydero.m95xiu.View.LoginViewHolder;
import com.cydero.m95xiu.live.level.LevelConfig;
import com.cydero.m95xiu.login.LoginActivity;
import com.cydero.m95xiu.phive.PhiveOverlayPanel;
import com.cydero.m95xiu.phive.anchor.DanmuSettings;

public class LoginPromptPanel extends PhiveOverlayPanel implements View.OnClickListener {
    private LoginViewHolder loginViewHolder;

    public LoginPromptPanel(final PhiveBaseActivity activity) {
        super(activity, null);
        // Each override runs the holder's own handling first, then starts LoginActivity and calls
        // refresh on the activity.
        loginViewHolder = new LoginViewHolder(activity) {

            @Override
            public void onQqLoginClick(View v) {
                super.onQqLoginClick(v);
                Intent intent = new Intent(activity, LoginActivity.class);
                Bundle mBundle = new Bundle();
                mBundle.putBoolean("qqLogin", true);
                mBundle.putString("anchor_msg", activity.getAnchorInfo().json_Obj);
                intent.putExtras(mBundle);
                activity.startActivity(intent);
                activity.refresh();
            }

            @Override
            public void onAccountLoginClick(View v) {
                super.onAccountLoginClick(v);
                Intent intent = new Intent(activity, LoginActivity.class);
                Bundle mBundle = new Bundle();
                mBundle.putString("anchor_msg", activity.getAnchorInfo().json_Obj);
                intent.putExtras(mBundle);
                activity.startActivity(intent);
                activity.refresh();
            }
        };
        // The login layout starts hidden.
        loginViewHolder.getLoginLayout().setVisibility(View.GONE);
    }

    @Override
    public void unbindListeners() {

    }

    @Override
    public boolean handleBack() {
        boolean handled = false;
        // While the login layout is visible, the back press is consumed: the state becomes
        // AE_IN_VISIABLE and the activity is sent PAE_VIDEO.
        if (loginViewHolder.isLoginLayoutVisible()) {
            setLiveState(LevelConfig.ViewVisibilityState.AE_IN_VISIABLE);
            activity.onLiveEvent(DanmuSettings.PhiveEventType.PAE_VIDEO
);
            handled = true;
        } else {
            handled = super.handleBack();
        }
        return handled;
    }

    public boolean isLoginShown() {
        return loginViewHolder.isVisible();
    }

    public RelativeLayout getLoginLayout() {
        return loginViewHolder.getLoginLayout();
    }


    @Override
    public void onClick(View view) {
        // Routes the two login views by id to this panel's onQqLoginClick and onAccountLoginClick;
        // other ids are ignored.
        switch (view.getId()) {
            case R.id.rl_qqLogin:
                onQqLoginClick(view);
                break;
            case R.id.ll_accountLogin:
                onAccountLoginClick(view);
                break;
        }
    }

    public void setLiveState(LevelConfig.ViewVisibilityState state) {
        // The same state goes first to the panel's visibility handling, with no view and a zero
        // value, and then to the holder.
        onVisibilityChanged2(state, null, 0L);
        loginViewHolder.setLoginState(state);
    }

    public void onQqLoginClick(View v) {

    }

    public void onAccountLoginClick(View v) {

    }


}
