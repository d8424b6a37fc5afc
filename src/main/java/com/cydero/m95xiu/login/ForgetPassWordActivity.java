/*
 * Runs the password-reset screen: the user enters a bound phone number, asks for an SMS code
 * through SmsCodeDialog, types the six-digit code and a new password twice, and submits them to
 * the find-password endpoint. A captcha image, loaded from a URL built with the device id, sits
 * next to its own input and reloads on tap. When the dialog reports success, the image code it
 * returns is kept for the later submit, and a one-second Handler loop counts the get-code button
 * down from 120 before enabling it again. finish() clears that Handler so no tick runs after the
 * screen closes.
 */
package com.cydero.m95xiu.login;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cj.lib.app.http.HttpClient;
import com.cj.xinhai.show.pay.helper.ImageLoader;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.BaseActivity;
import com.cydero.m95xiu.View.CustomEditText;
import com.cydero.m95xiu.View.SmsCodeDialog;
import com.cydero.m95xiu.callback.ActionCallback;
import com.cydero.m95xiu.util.ValidateUtil;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.ApiRequest;
import com.cydero.m95xiu.util.ProgressDialogHelper;
import com.cydero.m95xiu.util.AppLog;

import org.json.JSONObject;

/**
 * 描述: 忘记密码
 */
public class ForgetPassWordActivity extends BaseActivity implements View.OnClickListener, SmsCodeDialog.SmsCodeListener {


  private TextView commitButton;
  private TextView getCodeButton;
  private TextView loginButton;
  private TextView signUpButton;
  /**
   * CustomEditText wraps an inner EditText reached through getEditText(); hints, input type,
   * gravity, padding and text are all read from or set on that inner field.
   */
  private CustomEditText phoneInput;
  /**
   * Plain EditText for the SMS code; whether it holds text decides if cleanTextButton is shown.
   */
  private EditText checkCodeInput;
  private CustomEditText passwordInput;
  private CustomEditText repeatPasswordInput;
  private ImageView cleanTextButton;
  private ImageView closeButton;
  private CustomEditText picCodeInput;
  private ImageView picCodeImage;  //图形验证码图片
  private String captchaUrl;   //图形验证码图片地址
  private boolean picCodeVerified = true; //图形验证码是否验证通过，默认为通过
  private String imageCode;   //验证码图片对应的验证码值，需与短信里面的6位数字验证码一起传给服务端验证

  /**
   * Static, so one counter is shared by every instance of this class; startCountdown(true) resets
   * it to 120 before each run.
   */
  private static int countdownSeconds = 120;
  /**
   * Written by both sendSmsCode and submit from the phone field, with spaces removed.
   */
  private String phoneNumber;
  /**
   * Carries the countdown ticks; finish() cancels its pending posts and sets it to null, which
   * also stops the tick chain.
   */
  private Handler handler;

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_forget_pass);
    pageName = "找回密码-身份验证";
    initViews();
  }

  /**
   * Binds the views, sets hints and password masking, points every clickable view at onClick and
   * starts the first captcha load.
   */
  private void initViews() {
    commitButton = (TextView) findViewById(R.id.tv_commit);
    checkCodeInput = (EditText) findViewById(R.id.et_check);
    picCodeInput = (CustomEditText) this.findViewById(R.id.et_yzm_pic);
    picCodeInput.getEditText().setHint("请输入图形验证码");
    phoneInput = (CustomEditText) findViewById(R.id.et_phone);
    phoneInput.getEditText().setHint("请输入已绑定的手机号码");
    passwordInput = (CustomEditText) findViewById(R.id.et_pass);
    passwordInput.getEditText().setHint("请输入新的6-12位字母和数字组合密码");
    repeatPasswordInput = (CustomEditText) findViewById(R.id.et_pass_repeat);
    repeatPasswordInput.getEditText().setHint("请再次输入新密码");
    getCodeButton = (TextView) findViewById(R.id.tv_get_repeat);
    loginButton = (TextView) findViewById(R.id.tv_login);
    checkCodeInput = (EditText) findViewById(R.id.et_check);
    getCodeButton = (TextView) findViewById(R.id.tv_get_repeat);
    getCodeButton.setText("获取验证码");
    signUpButton = (TextView) findViewById(R.id.tv_signup);
    cleanTextButton = (ImageView) findViewById(R.id.iv_clean_text);
    closeButton = (ImageView) findViewById(R.id.iv_close);
    picCodeImage = (ImageView) this.findViewById(R.id.iv_yzm_pic);

    passwordInput.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    repeatPasswordInput.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    // Shows the clear button only while the code field has text; INVISIBLE rather than GONE keeps
    // its space in the layout.
    checkCodeInput.addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s == null || s.toString().equals("")) {
          cleanTextButton.setVisibility(View.INVISIBLE);
        } else {
          cleanTextButton.setVisibility(View.VISIBLE);
        }
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });

    commitButton.setOnClickListener(this);
    loginButton.setOnClickListener(this);
    signUpButton.setOnClickListener(this);
    cleanTextButton.setOnClickListener(this);
    closeButton.setOnClickListener(this);
    getCodeButton.setOnClickListener(this);
    handler = new Handler();
    phoneInput.getEditText().setGravity(Gravity.CENTER_VERTICAL);
    // Padding of 16 dp left and right and 14 dp top and bottom, converted to pixels for the
    // current screen density.
    phoneInput.getEditText().setPadding(AndroidUtils.dpToPx(16.0F), AndroidUtils.dpToPx(14.0F), AndroidUtils.dpToPx(16.0F), AndroidUtils.dpToPx(14.0F));
    passwordInput.getEditText().setGravity(Gravity.CENTER_VERTICAL);
    passwordInput.getEditText().setPadding(AndroidUtils.dpToPx(16.0F), AndroidUtils.dpToPx(14.0F), AndroidUtils.dpToPx(16.0F), AndroidUtils.dpToPx(14.0F));
    repeatPasswordInput.getEditText().setGravity(Gravity.CENTER_VERTICAL);
    repeatPasswordInput.getEditText().setPadding(AndroidUtils.dpToPx(16.0F), AndroidUtils.dpToPx(14.0F), AndroidUtils.dpToPx(16.0F), AndroidUtils.dpToPx(14.0F));
    picCodeInput.getEditText().setGravity(Gravity.CENTER_VERTICAL);
    picCodeInput.getEditText().setPadding(AndroidUtils.dpToPx(16.0F), AndroidUtils.dpToPx(14.0F), AndroidUtils.dpToPx(16.0F), AndroidUtils.dpToPx(14.0F));

    getCodeButton.setEnabled(true);//启用获取验证码按钮


    picCodeInput.setTextChangeListener(new ActionCallback() {
      @Override
      public void onAction() {
      }
    });

    picCodeImage.setOnClickListener(this);
    // The same device id is sent again as imei with the reset request in submit.
    captchaUrl = ApiRequest.buildApiUrl("/app/captcha/captcha.php?imei=" + AndroidUtils.getDeviceId4(this));
    ImageLoader.loadImageNoCache(this, captchaUrl, picCodeImage, R.drawable.yzm_defaults);  //加载图片验证码
  }

  /**
   * Runs the checks in a fixed order and stops at the first failure with its own toast, so an
   * empty code reports a missing code, while "12345" passes that check and fails the six-digit
   * check.
   */
  private void submit() {
    if(!picCodeVerified) {
      AndroidUtils.showToast(this, "请输入正确的图形验证码", Toast.LENGTH_SHORT);
      return;
    }

    // Inner spaces are removed as well as trimmed, so "138 0000 0000" becomes "13800000000"; both
    // password fields drop their spaces the same way.
    phoneNumber = phoneInput.getEditText().getText().toString().trim().replaceAll(" ", "");
    String checkCode = checkCodeInput.getText().toString().trim();
    String password = passwordInput.getEditText().getText().toString().trim().replace(" ", "");
    String passwordRepeat = repeatPasswordInput.getEditText().getText().toString().trim().replace(" ", "");

    if (phoneNumber == null || !ValidateUtil.isValidPhone(phoneNumber)) {
      AndroidUtils.showToast(this, "请输入正确的手机号", Toast.LENGTH_SHORT);
      return;
    }

    if (checkCode.trim().equals("")) {
      AndroidUtils.showToast(this, "请输入验证码", Toast.LENGTH_SHORT);
      return;
    }

    if (password == null || passwordRepeat == null || password.equals("") || passwordRepeat.equals("")) {
      AndroidUtils.showToast(this, "密码不能为空", Toast.LENGTH_SHORT);
      return;
    }

    if (checkCode.trim().length() != 6) {
      AndroidUtils.showToast(this, "验证码为6位的数字", Toast.LENGTH_SHORT);
      return;
    }

    if (!password.equals(passwordRepeat)) {
      AndroidUtils.showToast(this, "两次输入密码不一致", Toast.LENGTH_SHORT);
      return;
    }

    // Accepts 6 to 20 characters that also pass ValidateUtil.isValidPassword; a 5-character
    // password is rejected by the length test alone.
    if (password.length() < 6 || password.length() > 20 || !ValidateUtil.isValidPassword(password)) {
      AndroidUtils.showToast(this, R.string.t_pass, Toast.LENGTH_SHORT);
      return;
    }

    ProgressDialogHelper.showProgressDialog(this,
        null,
        "正在验证...", false, null);

    HttpClient.RequestParams params = new HttpClient.RequestParams();
    params.putString("phone", phoneNumber);
    params.putString("code", checkCode);
    params.putString("password", password);
    params.putString("imei", AndroidUtils.getDeviceId4(this));
    // imageCode stays null until onSmsCodeResult stores the value from a successful dialog.
    params.putString("image_code", imageCode);

    ApiRequest.postJson("/myprofile/findpasswordv2.php", params, new HttpClient.HttpListener() {
      @Override
      public void onHttpListener(boolean isSuccess, Object data) {
        handleResult(isSuccess, (JSONObject) data);
      }

      // Dismisses the progress dialog before anything else so it closes on every outcome; success
      // needs both isSuccess and result == 1, a server failure shows its msg or a fallback text,
      // and a failed request only closes the dialog.
      public void handleResult(boolean isSuccess, JSONObject result) {
        ProgressDialogHelper.dismissProgressDialog();
        AppLog.info("flyer", "取回密码---" + result.toString());
        if (isSuccess) {
          if (1 == result.optInt("result")) {
            AndroidUtils.showToast(ForgetPassWordActivity.this, "密码修改成功", Toast.LENGTH_LONG);
            finish();
          } else {
            String msg = result.optString("msg");
            if (msg != null && !msg.equals("")) {
              AndroidUtils.showToast(ForgetPassWordActivity.this, msg, Toast.LENGTH_LONG);
            } else {
              AndroidUtils.showToast(ForgetPassWordActivity.this, "取回密码失败", Toast.LENGTH_LONG);
            }
          }
        }
      }
    });
  }

  /**
   * Removes queued ticks and clears the handler first; run() checks handler for null, so a tick
   * that is already running does not post another one.
   */
  @Override
  public void finish() {
    if (handler != null) {
      handler.removeCallbacksAndMessages(null);
      handler = null;
    }
    super.finish();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.iv_close:
        finish();
        break;
      case R.id.iv_clean_text:
        checkCodeInput.setText("");
        break;
      case R.id.tv_get_repeat:
        sendSmsCode();
        break;
      case R.id.tv_commit:
        submit();
        break;
      // A new captcha image is fetched without cache and the old input is cleared, so no answer
      // typed for the previous image remains.
      case R.id.iv_yzm_pic:
        ImageLoader.loadImageNoCache(this, captchaUrl, picCodeImage, R.drawable.yzm_defaults);  //加载图片验证码
        picCodeInput.getEditText().setText("");
        break;
      // Opening login closes this screen, while opening sign-up below leaves it on the back stack.
      case R.id.tv_login: //登录
        AndroidUtils.startActivityWithExtras(ForgetPassWordActivity.this, LoginActivity.class,null);
        finish();
        break;
      case R.id.tv_signup: //注册
        AndroidUtils.startActivityWithExtras(ForgetPassWordActivity.this, SignUpOneKeyActivity.class,null);
        break;
      default:
        break;
    }
  }

  /**
   * An empty number gets its own message before the format check; only a valid number opens
   * SmsCodeDialog, which calls back onSmsCodeResult because this activity is set as its listener.
   */
  private void sendSmsCode() {
    phoneNumber = phoneInput.getEditText().getText().toString().trim().replaceAll(" ", "");
    if (phoneNumber.length() == 0) {
      AndroidUtils.showToast(this, "请输入手机号", Toast.LENGTH_SHORT);
      return;
    }

    if (!ValidateUtil.isValidPhone(phoneNumber)) {
      AndroidUtils.showToast(this, R.string.t_user_phone, Toast.LENGTH_SHORT);
      return;
    }

    SmsCodeDialog dialog = new SmsCodeDialog(this, phoneNumber, 2);
    dialog.setListener(this);
    dialog.show();
  }

  @Override
  public void onSmsCodeResult(boolean isSuccess, String imageCode) {
    if (isSuccess) {
      getCodeButton.setEnabled(false); //倒计时期间不可点击
      this.imageCode = imageCode;
      startCountdown(true);
    }
  }

  /**
   * Example: after a reset to 120 the first tick shows "120秒后重发" and drops the counter to 119,
   * then ticks repeat every 1000 ms until the label has shown 1, when the counter reaches 0 and
   * the button is reset and enabled.
   */
  private void startCountdown(boolean isStart) {
    if (isStart) {
      countdownSeconds = 120;
    }

    if (countdownSeconds > 0) {
      handler.post(new Runnable() {
        @Override
        public void run() {

          getCodeButton.setText(countdownSeconds + "秒后重发");
          countdownSeconds--;
          // The repost stops once finish() has nulled the handler or the counter has run out.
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
