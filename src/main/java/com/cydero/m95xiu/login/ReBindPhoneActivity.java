/*
 * Checks the currently bound phone before it can be replaced: it shows the stored number, requests
 * an SMS code for it and posts the typed code to the unbind endpoint. On success the stored user
 * is marked as not bound and BindPhoneActivity is opened for a result; a RESULT_OK from it is
 * passed back to this screen's caller and the screen closes. The get-code button is disabled
 * during a 120-second countdown run by a Handler that finish() clears.
 */
package com.cydero.m95xiu.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cj.lib.app.http.HttpClient;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.BaseActivity;
import com.cydero.m95xiu.View.TitleBar;
import com.cydero.m95xiu.util.AppPreferences;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.ApiRequest;
import com.cydero.m95xiu.util.ProgressDialogHelper;
import com.cydero.m95xiu.util.AppLog;

import org.json.JSONObject;

/**
 * 重新绑定手机号验证码页面
 */
public class ReBindPhoneActivity extends BaseActivity implements View.OnClickListener {

  private TextView cancelButton;
  private TextView commitButton;
  private TextView getCodeButton;
  private TextView declareText;
  private EditText checkCodeInput;

  /**
   * Static, so its value outlives an instance; onCreate and startCountdown(true) both reset it to
   * 120.
   */
  private static int countdownSeconds = 120;
  private Handler handler;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_rebinding);
    pageName = "重新绑定手机";
    // Resets the shared counter so a count left over from an earlier opening does not carry into
    // this one.
    countdownSeconds = 120;
    initViews();
  }

  private void initViews() {
    // Created before any listener is set, so a countdown started from a click always has a handler
    // to post to.
    handler = new Handler();
    new TitleBar(this).setTitles("返回", pageName);
    cancelButton = (TextView) findViewById(R.id.tv_cancle);
    commitButton = (TextView) findViewById(R.id.tv_commit);
    getCodeButton = (TextView) findViewById(R.id.tv_get_check);
    declareText = (TextView) findViewById(R.id.tv_declare);
    checkCodeInput = (EditText) findViewById(R.id.edt_checknum);
    // The number shown is the one held by the stored user in AppPreferences.
    declareText.setText("您已绑定手机号" + AppPreferences.getInstance().getUser().getuPhone() + "，为确保账号安全，我们需对此手机进行验证 ");
    getCodeButton.setOnClickListener(this);
    cancelButton.setOnClickListener(this);
    commitButton.setOnClickListener(this);
  }


  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.tv_commit:
        submit();
        break;
      case R.id.tv_cancle:
        finish();
        break;
      case R.id.tv_get_check:
        sendSmsCode();
        break;
      default:
        break;
    }
  }

  /**
   * Posts the stored phone, type "4", uid and session id; result == 1 disables the button and
   * starts the countdown, any other server result shows its msg or "验证码获取失败", and a failed request
   * shows the generic error string.
   */
  private void sendSmsCode() {
    ProgressDialogHelper.showProgressDialog(this,
        null,
        "请求中...", false, null);

    HttpClient.RequestParams params = new HttpClient.RequestParams();
    params.putString("phone", AppPreferences.getInstance().getUser().getuPhone());
    params.putString("type", "4");
    params.putString("uid", "" + AppPreferences.getInstance().getUser().getuId());
    params.putString("session_id", AppPreferences.getInstance().getUser().getuSessionId());
    ApiRequest.postJson("/myprofile/sendsmsv2.php", params, new HttpClient.HttpListener() {

      @Override
      public void onHttpListener(boolean isSuccess, Object data) {
        handleResult(isSuccess, (JSONObject) data);
      }

      public void handleResult(boolean isSuccess, JSONObject result) {
        ProgressDialogHelper.dismissProgressDialog();
        if (isSuccess) {
          Log.v("ql", "原手机验证，获取验证码返回信息:" + result.toString());
          if (1 == result.optInt("result")) {
            AndroidUtils.showToast(ReBindPhoneActivity.this, "验证码已发送，请注意查收");
            getCodeButton.setEnabled(false);
            startCountdown(true);
          } else {
            AndroidUtils.showToast(ReBindPhoneActivity.this, result.optString("msg", "验证码获取失败"));
          }
        } else {
          AndroidUtils.showToast(ReBindPhoneActivity.this, R.string.unknow_err);
        }
      }
    });
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (RESULT_OK == resultCode) {
      setResult(RESULT_OK);
      finish();
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * An empty code is rejected before the length test, so "123" gets the six-digit message only
   * when the field is not empty.
   */
  private void submit() {
    String checkCode = checkCodeInput.getText().toString().trim();

    if (checkCode == null || checkCode.trim().equals("")) {
      AndroidUtils.showToast(this, "请输入验证码", Toast.LENGTH_SHORT);
      return;
    }

    if (checkCode.trim().length() != 6) {
      AndroidUtils.showToast(this, "验证码为6位的数字", Toast.LENGTH_SHORT);
      return;
    }
    ProgressDialogHelper.showProgressDialog(this,
        null,
        "提交中...", false, null);

    HttpClient.RequestParams params = new HttpClient.RequestParams();
    params.putString("code", checkCode);
    params.putString("phone", AppPreferences.getInstance().getUser().getuPhone());
    params.putString("uid", "" + AppPreferences.getInstance().getUser().getuId());
    AppLog.info("flyer", params.toString());
    ApiRequest.postJson("/myprofile/unbin.php", params, new HttpClient.HttpListener() {
      @Override
      public void onHttpListener(boolean isSuccess, Object data) {
        handleResult(isSuccess, (JSONObject) data);
      }

      public void handleResult(boolean isSuccess, JSONObject result) {
        ProgressDialogHelper.dismissProgressDialog();
        if (isSuccess) {
          Log.i("flyer", "解除绑定返回---" + result.toString());
          if (1 == result.optInt("result")) {
            // RESULT_OK is set now, so the caller receives it even if this screen later closes
            // through cancel.
            AppPreferences.getInstance().getUser().setuIsBindPhone(false);
            AndroidUtils.showToast(ReBindPhoneActivity.this, "验证成功");
            setResult(RESULT_OK);
            Intent intent = new Intent(ReBindPhoneActivity.this, BindPhoneActivity.class);
            startActivityForResult(intent, 100);
          } else {
            AndroidUtils.showToast(ReBindPhoneActivity.this, result.optString("msg", "验证失败"));
          }
        } else {
          AndroidUtils.showToast(ReBindPhoneActivity.this, R.string.unknow_err);
        }
      }
    });
  }

  @Override
  public void finish() {
    if (handler != null) {
      handler.removeCallbacksAndMessages(null);
      handler = null;
    }
    super.finish();
  }

  /**
   * Same loop as the get-code countdown elsewhere: the label counts down from "120秒后重试" once per
   * 1000 ms and the button is enabled again when the counter hits 0 or the handler has been
   * cleared.
   */
  private void startCountdown(boolean isStart) {
    if (isStart) {
      countdownSeconds = 120;
    }

    if (countdownSeconds > 0) {
      handler.post(new Runnable() {
        @Override
        public void run() {

          getCodeButton.setText(countdownSeconds + "秒后重试");
          countdownSeconds--;
          if (handler != null && countdownSeconds > 0) {
            handler.postDelayed(this, 1000);
          } else {
            getCodeButton.setText("重新获取");
            getCodeButton.setEnabled(true);//可点击
          }
        }
      });
    } else {
      getCodeButton.setText("重新获取");
      getCodeButton.setEnabled(true);//可点击
    }

  }

}
