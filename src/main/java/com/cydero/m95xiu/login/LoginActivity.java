/*
 * Hosts the login screen; the form itself lives in MineLoginView, which calls onLoginFinished
 * through LoginInterface. Launch extras may hold an anchor JSON string, used to enter that
 * anchor's room after login and passed on to sign-up, and an account name that prefills the
 * account field. Closing, login and sign-up all end in finish(), which can switch the main
 * activity to its Mine tab.
 */
package com.cydero.m95xiu.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.BaseActivity;
import com.cydero.m95xiu.View.MineLoginView;
import com.cydero.m95xiu.application.LokApp;
import com.cydero.m95xiu.bean.AnchorBean;
import com.cydero.m95xiu.bean.BaseUserBean;
import com.cydero.m95xiu.util.AppPreferences;
import com.cydero.m95xiu.util.LiveUtil;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述:登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, MineLoginView.LoginInterface {

  private MineLoginView loginView;
  /**
   * Anchor JSON from the "anchor_msg" extra; null when the screen was opened without it.
   */
  private String anchorMessage;
  private String selectedAccount;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    pageName = "登录";
    setContentView(R.layout.activity_login);
    loginView = (MineLoginView) findViewById(R.id.login_view);
    loginView.setLoginInterface(this);
    loginView.getIv_close().setVisibility(View.VISIBLE);
    loginView.getIv_close().setOnClickListener(this);
    loginView.getTv_signup().setOnClickListener(this);

    Bundle bundle = getIntent().getExtras();
    AppLog.info("bqt", "++++++登录");
    if (bundle != null) {
      anchorMessage = bundle.getString("anchor_msg");
      selectedAccount = bundle.getString("selectAccount");
      if (selectedAccount != null) {
        loginView.getEtAccount().getEditText().setText(selectedAccount);
      }
    }
  }

  @Override
  public void onLoginFinished() {
    //登录成功后，若带有主播信息则进入该主播的房间
    AppLog.info("bqt", "loginSuccess++++++");
    if (anchorMessage != null && !anchorMessage.equals("")) {
      try {
        BaseUserBean anchorBean = new AnchorBean(new JSONObject(anchorMessage));
        LiveUtil.enterRoom((Context) this, anchorBean);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    finish();
  }

  @Override
  public void onClick(View view) {
    int viewId = view.getId();
    switch (viewId) {
      case R.id.iv_close:
        finish();
        break;
      case R.id.tv_signup:
        // Stays null when there is no anchor message, so sign-up then starts with no extras.
        Bundle extras = null;
        if (anchorMessage != null) {
          extras = new Bundle();
          extras.putString("anchor_msg", anchorMessage);
        }
        AndroidUtils.startActivityWithExtras(this, SignUpOneKeyActivity.class, extras);
        finish();
        break;
      default:
        break;
    }
  }

  @Override
  public void finish() {
    super.finish();
    //从“我的”页进入且未登录时，回到主界面的“我的”页
    Intent intent = getIntent();
    if (intent != null) {
      String string = intent.getStringExtra("mine");
      if (string != null && string.equals("mine")) {
        if (!AppPreferences.getInstance().isLogin()) {
          Log.i("bbb", "++++++1111111111");
          LokApp.getInstance().getMainActivity().onClick(LokApp.getInstance().getMainActivity().getMineTab());
        }
      }
    }
  }
}
