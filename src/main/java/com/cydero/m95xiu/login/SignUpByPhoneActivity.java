/*
 * Phone-number registration screen: the user enters a phone number, an image captcha, an SMS code
 * and a password twice, then submits them to the registration endpoint. Tapping the resend button
 * validates the phone and opens SmsCodeDialog. Only when that dialog reports success does the
 * activity keep the image code it hands back and start a 120-second countdown on the resend
 * button, driven by a Handler. Every text change in the phone, password and SMS fields calls
 * onAction, which dims or brightens the commit button. submitRegister runs its own checks, posts
 * the form, and on a result of 1 stores the login through AppPreferences and closes the screen.
 */
package com.cydero.m95xiu.login;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cj.lib.app.http.HttpClient;
import com.cj.lib.app.device.PhoneInfo;
import com.cj.xinhai.show.pay.helper.ImageLoader;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.BaseActivity;
import com.cydero.m95xiu.View.CustomEditText;
import com.cydero.m95xiu.View.SmsCodeDialog;
import com.cydero.m95xiu.callback.ActionCallback;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.ApiRequest;
import com.cydero.m95xiu.util.AppPreferences;
import com.cydero.m95xiu.util.ProgressDialogHelper;
import com.cydero.m95xiu.util.ValidateUtil;

import org.json.JSONObject;

public class SignUpByPhoneActivity extends BaseActivity implements View.OnClickListener, SmsCodeDialog.SmsCodeListener, ActionCallback {


    /**
     * CustomEditText wrappers; their text is always read through getEditText().
     */
    private CustomEditText phoneInput, passwordInput, passwordRepeatInput, imageCodeInput;
    private EditText smsCodeInput;
    private TextView resendButton, loginButton, commitButton, oneKeySignupButton;
    /**
     * Static, so the value is shared by every instance of this activity; onCreate and
     * startCountdown(true) put it back to 120.
     */
    private static int countdownSeconds = 120;
    private ImageView clearCodeButton, closeButton, captchaImage;
    /**
     * Created in initViews and set to null in finish; the countdown runnable checks for null
     * before posting itself again.
     */
    private Handler handler;
    /**
     * phone is recomputed from the input by showVerifyDialog, submitRegister and onAction;
     * captchaUrl is built once in initViews and reused when the captcha image is tapped.
     */
    private String phone, captchaUrl;
    /**
     * Set only by onSmsCodeResult on success and sent as image_code by submitRegister, so it is
     * null until an SMS code has been sent successfully.
     */
    private String imageCode;
    /**
     * Read only by onAction and a log line; while false the commit button is drawn dimmed.
     */
    private boolean submitEnabled = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageName = "手机注册";
        // Resets the shared static so a new screen does not start from a count left by an earlier
        // instance.
        countdownSeconds = 120;
        initViews();
    }


    /**
     * 初始化界面控件等
     */
    private void initViews() {
        // The layout must be set before any findViewById call below, or they would return null.
        setContentView(R.layout.activity_signup_phone);

        commitButton = (TextView) findViewById(R.id.tv_commit);
        smsCodeInput = (EditText) findViewById(R.id.et_check);
        // mobile register
        imageCodeInput = (CustomEditText) findViewById(R.id.et_yzm_pic);
        imageCodeInput.getEditText().setHint("请输入图形验证码");
        phoneInput = (CustomEditText) findViewById(R.id.et_phone);
        phoneInput.getEditText().setHint("请输入您要注册的手机号");
        passwordInput = (CustomEditText) findViewById(R.id.et_pass);
        passwordInput.getEditText().setHint("请输入新密码");
        passwordInput.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordRepeatInput = (CustomEditText) findViewById(R.id.et_pass_repeat);
        passwordRepeatInput.getEditText().setHint("请再次输入新密码");
        passwordRepeatInput.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        resendButton = (TextView) findViewById(R.id.tv_get_repeat);
        loginButton = (TextView) findViewById(R.id.tv_login);

        smsCodeInput = (EditText) findViewById(R.id.et_check);
        resendButton = (TextView) findViewById(R.id.tv_get_repeat);
        resendButton.setText("获取验证码");
        oneKeySignupButton = (TextView) findViewById(R.id.tv_onekey_signup);
        clearCodeButton = (ImageView) findViewById(R.id.iv_clean_text);
        closeButton = (ImageView) findViewById(R.id.iv_close);
        captchaImage = (ImageView) findViewById(R.id.iv_yzm_pic);

        // These three fields call this.onAction on every text change, so the commit button colour
        // follows the input.
        phoneInput.setTextChangeListener(this);
        passwordInput.setTextChangeListener(this);
        passwordRepeatInput.setTextChangeListener(this);

        resendButton.setText("获取验证码");
        // The SMS field is a plain EditText, so it needs its own TextWatcher to toggle the clear
        // button and refresh the commit colour.
        smsCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // INVISIBLE rather than GONE keeps the clear button's space in the layout when the
                // field is empty.
                if (s != null && !s.toString().equals("")) {
                    clearCodeButton.setVisibility(View.VISIBLE);
                } else {
                    clearCodeButton.setVisibility(View.INVISIBLE);
                }
                onAction();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        commitButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        oneKeySignupButton.setOnClickListener(this);
        clearCodeButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        resendButton.setOnClickListener(this);
        // The no-argument Handler binds to the thread running onCreate, the UI thread, so
        // countdown runnables may update resendButton directly.
        handler = new Handler();
        phoneInput.getEditText().setGravity(Gravity.CENTER_VERTICAL);
        // The same 16 dp horizontal and 14 dp vertical padding, converted to pixels, is applied to
        // all four inputs.
        phoneInput.getEditText().setPadding(AndroidUtils.dpToPx(16.0F), AndroidUtils.dpToPx(14.0F), AndroidUtils.dpToPx(16.0F), AndroidUtils.dpToPx(14.0F));

        passwordInput.getEditText().setGravity(Gravity.CENTER_VERTICAL);
        passwordInput.getEditText().setPadding(AndroidUtils.dpToPx(16.0F), AndroidUtils.dpToPx(14.0F), AndroidUtils.dpToPx(16.0F), AndroidUtils.dpToPx(14.0F));

        passwordRepeatInput.getEditText().setGravity(Gravity.CENTER_VERTICAL);
        passwordRepeatInput.getEditText().setPadding(AndroidUtils.dpToPx(16.0F), AndroidUtils.dpToPx(14.0F), AndroidUtils.dpToPx(16.0F), AndroidUtils.dpToPx(14.0F));


        imageCodeInput.getEditText().setGravity(Gravity.CENTER_VERTICAL);
        imageCodeInput.getEditText().setPadding(AndroidUtils.dpToPx(16.0F), AndroidUtils.dpToPx(14.0F), AndroidUtils.dpToPx(16.0F), AndroidUtils.dpToPx(14.0F));

        resendButton.setEnabled(true);
        // A no-op callback, so typing the image captcha never changes the commit button colour.
        imageCodeInput.setTextChangeListener(new ActionCallback() {
            @Override
            public void onAction() {
            }
        });
        imageCodeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                Log.i("kpx", "++++++" + submitEnabled);
            }
        });

        captchaImage.setOnClickListener(this);
        // The device id from getDeviceId4 goes in the captcha query; the same id is sent as imei
        // when registering.
        captchaUrl = ApiRequest.buildApiUrl("/app/captcha/captcha.php?imei=" + AndroidUtils.getDeviceId4(this));
        ImageLoader.loadImageNoCache(this, captchaUrl, captchaImage, R.drawable.yzm_defaults);
    }

    @Override
    public void onClick(View v) {
        // The login and one-key links start their screen and then finish this one, so the two are
        // not stacked.
        switch (v.getId()) {
            case R.id.iv_close:
                finish();
                break;
            case R.id.iv_clean_text:
                smsCodeInput.setText("");
                break;
            case R.id.tv_get_repeat:
                // show sms verify dialog
                showVerifyDialog();
                break;
            case R.id.tv_commit:
                submitRegister();
                break;
            case R.id.iv_yzm_pic:
                // Loads the captcha from the same URL again and clears the typed answer, which
                // belonged to the old image.
                ImageLoader.loadImageNoCache(this, captchaUrl, captchaImage, R.drawable.yzm_defaults);
                imageCodeInput.getEditText().setText("");
                break;
            case R.id.tv_login:
                AndroidUtils.startActivityWithExtras(this, LoginActivity.class, null);
                finish();
                break;
            case R.id.tv_onekey_signup:
                AndroidUtils.startActivityWithExtras(this, SignUpOneKeyActivity.class, null);
                finish();
                break;
            default:
                break;
        }
    }

    /*
 * 手机注册
 */
    private void submitRegister() {
        // All spaces are removed, not only the ends: "138 0000 0000" becomes "13800000000".
        phone = phoneInput.getEditText().getText().toString().trim().replaceAll(" ", "");
        final String password = passwordInput.getEditText().getText().toString();
        String passwordRepeat = passwordRepeatInput.getEditText().getText().toString();

        String smsCode = smsCodeInput.getText().toString().trim();
        // Checks run in order: valid phone, SMS code present, both passwords non-empty, SMS code
        // of length 6, passwords equal, then length 6–20 and isValidPassword; the first failure
        // shows a toast and returns before any request.
        if (phone == null || !ValidateUtil.isValidPhone(phone)) {
            AndroidUtils.showToast(this, "请输入正确的手机号", Toast.LENGTH_SHORT);
            return;
        }
        if (smsCode == null || smsCode.trim().equals("")) {
            AndroidUtils.showToast(this, "请输入验证码", Toast.LENGTH_SHORT);
            return;
        }
        if (password == null || passwordRepeat == null || password.equals("") || passwordRepeat.equals("")) {
            AndroidUtils.showToast(this, "密码不能为空", Toast.LENGTH_SHORT);
            return;
        }
        if (smsCode.trim().length() != 6) {
            AndroidUtils.showToast(this, "验证码为6位的数字", Toast.LENGTH_SHORT);
            return;
        }
        if (!password.equals(passwordRepeat)) {
            AndroidUtils.showToast(this, "两次输入密码不一致", Toast.LENGTH_SHORT);
            return;
        } else if (password.length() < 6 || password.length() > 20 || !ValidateUtil.isValidPassword(password)) {
            AndroidUtils.showToast(this, R.string.t_pass, Toast.LENGTH_SHORT);
            return;
        }
        // The password is sent untrimmed, so leading or trailing spaces are part of it, while
        // phone and SMS code are trimmed.
        HttpClient.RequestParams params = new HttpClient.RequestParams();
        params.putString("code", smsCode);
        params.putString("phone", phone);
        params.putString("password", password + "");
        params.putInt("register_type", 1);
        params.putString("imsi", PhoneInfo.getImsi(this));
        params.putString("imei", AndroidUtils.getDeviceId4(this));
        params.putString("image_code", imageCode);

        // The progress dialog is dismissed first thing in the callback, whatever the outcome.
        ProgressDialogHelper.showProgressDialog(this, null, "提交中...", false, null);
        ApiRequest.postJson("/user/registerv4.php", params, new HttpClient.HttpListener() {
            @Override
            public void onHttpListener(boolean success, Object o) {
                JSONObject json = (JSONObject) o;
                ProgressDialogHelper.dismissProgressDialog();
                Log.v("jdoe", "手机注册返回信息：" + json.toString());
                if (success) {
                    int result = json.optInt("result");
                    // On result 1, applyLoginResult runs in a try block, so the steps after it
                    // still run if it throws; the typed password is set on the user before
                    // saveUser so it is saved with it.
                    if (result == 1) {
                        try {
                            AppPreferences.getInstance().applyLoginResult(AppPreferences.LoginType.pt_phoneReg, json);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        AppPreferences.getInstance().getUser().setuPassword(password);
                        AndroidUtils.showToast(SignUpByPhoneActivity.this, "注册成功");
                        AppPreferences.getInstance().saveUser();
                        AppPreferences.getInstance().updateAnalyticsAccount();
                        AppPreferences.getInstance().setLogin(true);
                        AppPreferences.getInstance().refreshUserOnStart(SignUpByPhoneActivity.this);
                        AppPreferences.saveLocalUserToDb(SignUpByPhoneActivity.this, true);
                        finish();
                    } else {
                        // An absent or empty msg falls back to the default failure text.
                        String errorMsg = json.optString("msg");
                        if (errorMsg == null || errorMsg.equals("")) {
                            errorMsg = "注册失败";
                        }
                        AndroidUtils.showToast(SignUpByPhoneActivity.this, errorMsg, Toast.LENGTH_LONG);
                    }
                }
            }
        });
    }


    /**
     * ::显示手机验证码对话框
     */
    private void showVerifyDialog() {
        // Same normalisation as submitRegister: an empty number and an invalid one get different
        // toasts, and the dialog opens only for a valid number.
        phone = phoneInput.getEditText().getText().toString().trim().replaceAll(" ", "");
        if (phone.length() == 0) {
            AndroidUtils.showToast(this, "请输入手机号", Toast.LENGTH_SHORT);

        } else if (!ValidateUtil.isValidPhone(phone)) {
            AndroidUtils.showToast(this, R.string.t_user_phone, Toast.LENGTH_SHORT);

        } else {
            SmsCodeDialog dialog = new SmsCodeDialog(this, phone, 1);
            // Registers this activity so the dialog's outcome comes back through onSmsCodeResult.
            dialog.setListener(this);
            dialog.show();
        }
    }

    @Override
    public void finish() {
        if (handler != null) {
            // A null token removes every pending callback, so no countdown tick runs after finish;
            // nulling the handler also stops any rescheduling.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.finish();
    }

    /**
     * ::开始倒计时，120s后重新获取验证码
     */
    private void startCountdown(boolean resetTime) {
        // Trace with reset: the first tick shows "120秒后重发" and drops to 119, then reposts every
        // 1000 ms; the tick that shows "1秒后重发" drops to 0, does not repost, and restores "重新获取"
        // with the button enabled.
        if (resetTime) {
            countdownSeconds = 120;
        }
        // If the count is already 0 or below and no reset was asked for, the button is re-enabled
        // at once.
        if (countdownSeconds > 0) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    resendButton.setText(countdownSeconds + "秒后重发");
                    countdownSeconds--;
                    if (handler != null && countdownSeconds > 0) {
                        handler.postDelayed(this, 1000);
                    } else {
                        resendButton.setText("重新获取");
                        resendButton.setEnabled(true);
                    }
                }
            });
        } else {
            resendButton.setText("重新获取");
            resendButton.setEnabled(true);
        }
    }

    @Override
    public void onAction() {

        // Looser than submitRegister: phone exactly 11 characters, each password 6–20 long, SMS
        // code non-empty, with no equality or ValidateUtil checks. It only changes colour; taps
        // still reach submitRegister. A 10-digit phone such as "1380000000" keeps the button
        // dimmed.
        phone = phoneInput.getEditText().getText().toString().trim().replaceAll(" ", "");
        String password = passwordInput.getEditText().getText().toString();
        String passwordRepeat = passwordRepeatInput.getEditText().getText().toString();
        String smsCode = smsCodeInput.getText().toString().trim();
        boolean valid_phone = (phone != null && phone.length() == 11);
        boolean valid_password = (password != null && password.length() >= 6 && password.length() <= 20);
        boolean valid_passwordRepeat = (passwordRepeat != null && passwordRepeat.length() >= 6 && passwordRepeat.length() <= 20);
        boolean valid_smsCode = !(smsCode == null || smsCode.equals(""));
        if (!valid_phone || !valid_password || !valid_passwordRepeat || !valid_smsCode || !submitEnabled) {
            commitButton.setTextColor(getResources().getColor(R.color.white_alph_50));
        } else {
            // The bright colour comes from another package's R, the dimmed one from this app's R.
            commitButton.setTextColor(getResources().getColor(com.cj.xinhai.show.pay.R.color.white));
        }
    }

    @Override
    public void onSmsCodeResult(boolean success, String imageCode) {
        // On failure nothing changes, so the resend button stays enabled; on success it stays
        // disabled until the countdown ends.
        if (success) {
            resendButton.setEnabled(false);
            this.imageCode = imageCode;
            startCountdown(true);
        }
    }


}
