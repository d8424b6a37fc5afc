/*
 * Controls the login panel inside an activity's layout: it shows or hides the panel with an
 * animation and routes clicks on its two login entries. setLoginState is the only path that
 * changes visibility. It ignores a state equal to the current one, so a running animation is not
 * restarted.
 */
package com.cydero.m95xiu.View;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.live.level.LevelConfig;
import com.cydero.m95xiu.util.LiveUtil;

public class LoginViewHolder implements View.OnClickListener {

  private RelativeLayout qqLoginLayout;
  private RelativeLayout loginLayout;
  private TextView accountLoginText;
  private Activity activity;
  private LevelConfig.ViewVisibilityState loginState;
  /**
   * Tracks the requested state, and can differ from isLoginLayoutVisible: during the hide
   * animation this is false while the layout is still VISIBLE.
   */
  boolean visible;

  private TextView titleText;

  public LoginViewHolder(Activity context) {
    this.activity = context;
    // The activity's content view must already be set, because every view is looked up here.
    loginLayout = (RelativeLayout) this.activity.findViewById(R.id.rl_login);
    qqLoginLayout = (RelativeLayout) loginLayout.findViewById(R.id.rl_qqLogin);
    accountLoginText = (TextView) loginLayout
        .findViewById(R.id.ll_accountLogin);
    titleText = (TextView) loginLayout.findViewById(R.id.tv_title);
    qqLoginLayout.setOnClickListener(this);
    accountLoginText.setOnClickListener(this);
    // Starting from AE_INIT means the first call with AE_VISIABLE or AE_IN_VISIABLE always
    // animates.
    loginState = LevelConfig.ViewVisibilityState.AE_INIT;
  }

  public RelativeLayout getLoginLayout() {
    return loginLayout;
  }

  public boolean isLoginLayoutVisible() {
    return loginLayout.getVisibility() == View.VISIBLE;
  }

  public boolean isVisible() {
    return visible;
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
    case R.id.rl_qqLogin:
      onQqLoginClick(v);
      break;
    case R.id.ll_accountLogin:
      onAccountLoginClick(v);
      break;
    default:
      break;
    }
  }

  /**
   * Called for clicks on rl_qqLogin and does nothing here. A subclass can override it, as it can
   * onAccountLoginClick.
   */
  public void onQqLoginClick(View v) {

  }

  public void onAccountLoginClick(View v) {

  }

  public void setLoginState(LevelConfig.ViewVisibilityState state) {
    if (loginState == state) {
      return;
    }
    loginState = state;
    switch (loginState) {
    case AE_VISIABLE:
      visible = true;
      // The layout is made visible before the animation starts, so it can be seen while it
      // animates.
      loginLayout.setVisibility(View.VISIBLE);
      LiveUtil.startCollapseAnimation(loginLayout,
          new LevelConfig.AnimationClearListener(loginLayout));
      break;
    case AE_IN_VISIABLE:
      visible = false;
      LiveUtil.startExpandAnimation(loginLayout, new LevelConfig.AnimationClearListener(
          loginLayout) {
        @Override
        public void onAnimationEnd(Animation animation) {
          super.onAnimationEnd(animation);
          // The layout is set to GONE only once the animation ends, so it stays visible while the
          // animation runs.
          LoginViewHolder.this.loginLayout.setVisibility(View.GONE);
        }
      });
      break;
    default:
      break;
    }
  }

}
