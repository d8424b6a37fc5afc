/*
 * Lets the signed-in user bind a phone number. The number is prefilled from the "phone" intent
 * extra. sendSmsCode requests an SMS code and, on success, starts a resend countdown driven by
 * handler. bindPhone posts the code, phone and uid; on success it updates the cached user in
 * AppPreferences, returns RESULT_OK and closes the screen. onClick routes each button to one of
 * these steps. countdownSeconds is static, so it is shared by every instance; onCreate and each
 * successful send reset it. finish clears handler, which ends any running countdown.
 */
package com.cydero.m95xiu.login;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cj.lib.app.http.HttpClient;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.BaseActivity;
import com.cydero.m95xiu.View.CustomEditText;
import com.cydero.m95xiu.View.TitleBar;
import com.cydero.m95xiu.util.ApiRequest;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.AppPreferences;
import com.cydero.m95xiu.util.ProgressDialogHelper;
import com.cydero.m95xiu.util.ValidateUtil;

import org.json.JSONObject;

/***
 *   绑定手机号页面
 */
public class BindPhoneActivity extends BaseActivity implements View.OnClickListener {
    /** 手机号码输入框 */
    private CustomEditText phoneEdit;
    /** 验证码输入框 */
    private EditText checkCodeEdit;
    private TextView cancelView, repeatView, commitView;
    private ImageView cleanView;
    //手机号
    private String phone;
    /**
     * Static, so a new instance would see the old value; that is why onCreate and
     * startCountdown(true) both set it back to 120.
     */
    private static int countdownSeconds = 120;//倒计时 秒为单位
    /**
     * Created in initViews before anything posts to it. finish sets it to null, and the countdown
     * runnable checks for that before scheduling the next tick.
     */
    private Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        pageName = "绑定手机";
        super.onCreate(savedInstanceState);
        phone = getIntent().getStringExtra("phone");
        countdownSeconds = 120;
        initViews();
    }

    private void initViews() {
        handler = new Handler();
        setContentView(R.layout.activity_bind_phone);
        TitleBar titleBar = new TitleBar(this);
        titleBar.setTitles("返回", "绑定手机");
        checkCodeEdit = (EditText) findViewById(R.id.et_check);
        phoneEdit = (CustomEditText) findViewById(R.id.edt_phone);
        commitView = (TextView) findViewById(R.id.tv_commit);
        cancelView = (TextView) findViewById(R.id.tv_cancle);
        repeatView = (TextView) findViewById(R.id.tv_get_repeat);
        cleanView = (ImageView) findViewById(R.id.iv_clean_text);

        // The clear icon follows the code field: VISIBLE while it has text and INVISIBLE when it
        // is empty, so the icon keeps its space in the layout.
        checkCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null && !s.toString().equals("")) {
                    cleanView.setVisibility(View.VISIBLE);
                } else {
                    cleanView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // With a phone extra, the number is filled in and the cursor is moved to its end.
        // Otherwise only the hint is shown.
        if (null != phone && !phone.equals("")) {
            phoneEdit.getEditText().setText(phone);
            phoneEdit.getEditText().setSelection(phoneEdit.getEditText().getText().length());
        } else {
            phoneEdit.getEditText().setHint("请输入手机号");
        }

        commitView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        repeatView.setOnClickListener(this);
        cleanView.setOnClickListener(this);
    }


    /***
     * 获取验证码
     */
    private void sendSmsCode() {
        // All spaces are removed, not just the outer ones; for example "138 0013 8000" becomes
        // "13800138000". The result is also kept in the phone field.
        phone = phoneEdit.getEditText().getText().toString().trim().replaceAll(" ", "");
        // An invalid number clears the input and returns before the progress dialog appears, so
        // nothing is left to dismiss.
        if (!ValidateUtil.isValidPhone(phone)) {
            AndroidUtils.showToast(this, "输入的手机号码格式不正确");
            phoneEdit.getEditText().setText("");
            return;
        }
        // The dialog shown here is dismissed in handleSmsResult on every path, whether the request
        // succeeds, fails, or returns a non-1 result.
        ProgressDialogHelper.showProgressDialog(this, null, "请求中...", false, null);
        HttpClient.RequestParams params = new HttpClient.RequestParams();
        params.putInt("type", 3);//发送验证码消息的类型
        params.putInt("uid", AppPreferences.getInstance().getUser().getuId());
        params.putString("session_id", AppPreferences.getInstance().getUser().getuSessionId());
        params.putString("phone", phone);
        ApiRequest.postJson("/myprofile/sendsmsv2.php", params, new HttpClient.HttpListener() {
            @Override
            public void onHttpListener(boolean success, Object data) {
                handleSmsResult(success, (JSONObject) data);
            }
            public void handleSmsResult(boolean success, JSONObject data) {
                Log.i("result", "注册码请求：" + data.toString());
                ProgressDialogHelper.dismissProgressDialog();
                // Only result 1 counts as sent. The resend button stays disabled until
                // startCountdown re-enables it at zero. Other results show the server's msg, or
                // the default text when msg is absent.
                if (success) {
                    if (data.optInt("result") == 1) {
                        //验证码获取成功
                        AndroidUtils.showToast(BindPhoneActivity.this, "验证码已经发送，请注意查收");
                        repeatView.setEnabled(false);
                        startCountdown(true);
                    } else{
                        AndroidUtils.showToast(BindPhoneActivity.this, data.optString("msg","获取验证码失败"));
                    }
                } else {
                    AndroidUtils.showToast(BindPhoneActivity.this, R.string.unknow_err);
                }
            }
        });
    }

    /***
     * 绑定手机
     */
    public void bindPhone() {
        // Unlike sendSmsCode, this only trims the ends of the number, so inner spaces go to
        // ValidateUtil unchanged.
        String checkCode = checkCodeEdit.getText().toString().trim();
        phone = phoneEdit.getEditText().getText().toString().trim();
        // Checks run in order: empty code, code length, then phone format. The first failure shows
        // a toast and returns. For example, "12345" fails the length test, and only the length is
        // checked, not whether the code is digits.
        if (checkCode == null || checkCode.trim().equals("")) {
            AndroidUtils.showToast(BindPhoneActivity.this, "请输入验证码", Toast.LENGTH_SHORT);
            return;
        } else if (checkCode.trim().length() != 6) {
            AndroidUtils.showToast(BindPhoneActivity.this, "验证码为6位的数字", Toast.LENGTH_SHORT);
            return;
        } else if (!ValidateUtil.isValidPhone(phone)) {
            AndroidUtils.showToast(this, "输入的手机号码格式不正确");
            phoneEdit.getEditText().setText("");
            return;
        }
        HttpClient.RequestParams params = new HttpClient.RequestParams();
        params.putString("code", checkCode);
        params.putString("phone", phone);
        params.putString("uid", String.valueOf(AppPreferences.getInstance().getUser().getuId()));
        ProgressDialogHelper.showProgressDialog(this, null, "绑定中...", false, null);

        ApiRequest.postJson("/user/binding.php", params, new HttpClient.HttpListener() {
            @Override
            public void onHttpListener(boolean success, Object data) {
                handleBindResult(success, (JSONObject) data);
            }
            public void handleBindResult(boolean success, JSONObject data) {
                ProgressDialogHelper.dismissProgressDialog();
                if (success) {
                    if (data.optInt("result") == 1) {
                        // The cached user gets the new phone and the bound flag before RESULT_OK
                        // is set, so the caller sees the updated profile when it resumes.
                        AppPreferences.getInstance().getUser().setuPhone(phone);
                        AppPreferences.getInstance().getUser().setuIsBindPhone(true);
                        AndroidUtils.showToast(BindPhoneActivity.this, "手机绑定成功");
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        AndroidUtils.showToast(BindPhoneActivity.this, data.optString("msg","手机绑定失败"));
                    }
                }else {
                    AndroidUtils.showToast(BindPhoneActivity.this, R.string.unknow_err);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_clean_text:
                checkCodeEdit.setText("");
                break;
            case R.id.tv_get_repeat:
                sendSmsCode();
                break;
            case R.id.tv_commit:
				bindPhone();
                break;
            case R.id.tv_cancle:
                finish();
                break;
        }
    }

    @Override
    public void finish() {
        // Removing all callbacks drops the next scheduled tick. Setting handler to null also stops
        // a tick that is already running from scheduling another.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.finish();
    }


    /**
     * 重新获取验证码的倒计时
     * @param bSent 验证码刚发送时重置倒计时
     */
    private void startCountdown(final boolean bSent) {
        // true restarts at 120; false resumes from the current static value.
        if(bSent) {
            countdownSeconds = 120;
        }
        // At zero or below no tick is posted, and the button is restored at once.
        if(countdownSeconds > 0) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Each tick shows the current value, then decrements it. Starting at 120, the
                    // tick that shows "1秒后重试" drops the count to 0 and then takes the else branch
                    // in the same pass. So "重新获取" replaces "1" at once, after about 119 seconds.
                    repeatView.setText(countdownSeconds + "秒后重试");
                    countdownSeconds--;
                    // If finish has nulled handler, the else branch runs once and re-enables the
                    // button instead of scheduling another tick.
                    if(handler != null && countdownSeconds > 0) {
                        handler.postDelayed(this, 1000);
                    } else {
                        repeatView.setText("重新获取");
                        repeatView.setEnabled(true);
                    }
                }
            });
        } else {
            repeatView.setText("重新获取");
            repeatView.setEnabled(true);
        }
    }
}
