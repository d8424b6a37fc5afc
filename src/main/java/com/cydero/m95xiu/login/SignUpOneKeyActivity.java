/*
 * One-key registration screen: on creation it fetches a server-suggested temporary user id and
 * fills the account field with it, then lets the user choose a password and register under that
 * account name. registerOneKey validates both fields, logs out any current session, posts to the
 * registration endpoint and, on result 1, stores the login via AppPreferences and adds it to the
 * saved accounts. If the screen was launched with an anchor_msg extra, it then opens
 * LiveRoomActivity with it. onAction recolours the sign-up button as the fields change, and
 * onClick routes to login, phone registration or closing.
 */
package com.cydero.m95xiu.login;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cj.lib.app.http.HttpClient;
import com.cj.lib.app.device.PhoneInfo;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.BaseActivity;
import com.cydero.m95xiu.LiveRoomActivity;
import com.cydero.m95xiu.MyAccountsActivity;
import com.cydero.m95xiu.View.CustomEditText;
import com.cydero.m95xiu.callback.ActionCallback;
import com.cydero.m95xiu.util.ApiRequest;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.AppLog;
import com.cydero.m95xiu.util.AppPreferences;
import com.cydero.m95xiu.util.ProgressDialogHelper;
import com.cydero.m95xiu.util.ValidateUtil;

import org.json.JSONObject;

public class SignUpOneKeyActivity extends BaseActivity implements View.OnClickListener, ActionCallback {

    private CustomEditText accountInput, passwordInput;
    private TextView signupButton, loginButton, phoneSignupButton;
    private ImageView closeButton;
    /**
     * Taken from the launching intent; when non-empty it is passed on to LiveRoomActivity under
     * the same key after a successful registration.
     */
    private String anchorMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageName = "一键注册";
        initViews();
    }


    /**
     * 初始化界面控件等
     */
    private void initViews() {
        // getExtras returns null when the intent carries no extras, leaving anchorMsg null.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            anchorMsg = extras.getString("anchor_msg");
        }
        setContentView(R.layout.activity_signup);
        accountInput = (CustomEditText) findViewById(R.id.et_account);
        passwordInput = (CustomEditText) findViewById(R.id.et_pass);
        passwordInput.getEditText().setHint("请输入密码");
        passwordInput.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Both fields call this.onAction on each text change, keeping the sign-up button colour
        // current.
        accountInput.setTextChangeListener(this);
        passwordInput.setTextChangeListener(this);

        signupButton = (TextView) findViewById(R.id.tv_signup);
        loginButton = (TextView) findViewById(R.id.tv_login);
        phoneSignupButton = (TextView) findViewById(R.id.tv_phone_signup);
        closeButton = (ImageView) findViewById(R.id.iv_close);

        signupButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        phoneSignupButton.setOnClickListener(this);
        loadTempUserName();
    }

    protected void loadTempUserName() {
        ProgressDialogHelper.showProgressDialog(this, null, "请求中...", false, null);
        // A GET with no parameters, started as soon as the views exist; the progress dialog is
        // dismissed whatever the outcome.
        ApiRequest.getJson("/user/getuser.php", null, new HttpClient.HttpListener() {
            @Override
            public void onHttpListener(boolean success, Object o) {
                JSONObject json = (JSONObject) o;
                ProgressDialogHelper.dismissProgressDialog();
                if (success) {
                    // temp_user_id is stored on the current user and read back through
                    // getuTempName to fill the account field; setSelection puts the cursor after
                    // the text.
                    AppPreferences.getInstance().getUser().setuTempName(json.optString("temp_user_id"));
                    if (AppPreferences.getInstance().getUser().getuTempName() != null) {
                        EditText accountEdt = accountInput.getEditText();
                        accountEdt.setText("" + AppPreferences.getInstance().getUser().getuTempName());
                        accountEdt.setSelection(accountEdt.length());
                    }
                }
            }
        });
    }

    /*
     * 一键注册
     */
    private void registerOneKey() {
        // Account spaces are stripped and the password is trimmed. Order: account non-empty, then
        // 6–12 characters plus isValidAccount; password non-empty, then 6–20 plus isValidPassword.
        // A 5-character account such as "abc12" gets the t_user toast.
        String account = accountInput.getEditText().getText().toString().trim().replaceAll(" ", "");
        final String password = passwordInput.getEditText().getText().toString().trim();

        if (account.trim().length() == 0) {
            AndroidUtils.showToast(this, "请输账号", Toast.LENGTH_SHORT);
            return;
        } else if (account.length() < 6 || account.length() > 12 || !ValidateUtil.isValidAccount(account)) {
            AndroidUtils.showToast(this, R.string.t_user, Toast.LENGTH_SHORT);
            return;
        }

        if (password.trim().equals("")) {
            AndroidUtils.showToast(this, "请输入密码", Toast.LENGTH_SHORT);
            return;
        } else if (password.length() < 6 || password.length() > 20 || !ValidateUtil.isValidPassword(password)) {
            AndroidUtils.showToast(this, R.string.t_pass, Toast.LENGTH_SHORT);
            return;
        }

        ProgressDialogHelper.showProgressDialog(this, null, "提交中...", false, null);
        HttpClient.RequestParams params = new HttpClient.RequestParams();
        params.putString("username", account);
        params.putString("password", password);
        params.putInt("register_type", 4);
        params.putString("imsi", PhoneInfo.getImsi(this));
        // Login state is cleared and logout called before the request is sent, so this happens
        // whether or not registration then succeeds.
        AppPreferences.getInstance().setLogin(false);
        AppPreferences.getInstance().logout(this);
        ApiRequest.postJson("/user/registerv4.php", params, new HttpClient.HttpListener() {
            @Override
            public void onHttpListener(boolean success, Object o) {
                final JSONObject json = (JSONObject) o;
                ProgressDialogHelper.dismissProgressDialog();
                if (success) {
                    AppLog.info("mrw", "一键注册-------" + ">" + json.toString());
                    // 1 is success, 2 shows the already-registered toast, any other result shows
                    // the server msg (empty if absent), and a failed request shows unknow_err.
                    int result = json.optInt("result");
                    if (result == 1) {
                        try {
                            AppPreferences.getInstance().applyLoginResult(AppPreferences.LoginType.pt_oneKeyReg, json);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The password is set on the user before saveUser so it is saved with it.
                        AppPreferences.getInstance().getUser().setuPassword(password);
                        AppPreferences.getInstance().saveUser();
                        AppPreferences.getInstance().updateAnalyticsAccount();
                        AppPreferences.getInstance().setLogin(true);
                        AppPreferences.getInstance().refreshUserOnStart(SignUpOneKeyActivity.this);
                        AppPreferences.saveLocalUserToDb(SignUpOneKeyActivity.this, true);
                        AndroidUtils.showToast(SignUpOneKeyActivity.this, "登录成功");
                        // RESULT_OK reaches a caller that started this screen for a result.
                        setResult(Activity.RESULT_OK);

                        // The account list is loaded first, then the newly logged-in account is
                        // added to it.
                        MyAccountsActivity.loadAccounts();
                        MyAccountsActivity.addCurrentAccount(false);
                        // Only a non-empty anchorMsg opens the live room; the screen finishes
                        // either way.
                        if (anchorMsg != null && !anchorMsg.equals("")) {
                            Bundle data = new Bundle();
                            data.putString("anchor_msg", anchorMsg);
                            AndroidUtils.startActivityWithExtras(SignUpOneKeyActivity.this, LiveRoomActivity.class, data);
                        }
                        finish();
                    } else if (result == 2) {
                        AndroidUtils.showToast(SignUpOneKeyActivity.this, "该账号已注册");
                    } else {
                        AndroidUtils.showToast(SignUpOneKeyActivity.this, json.optString("msg", ""));
                    }
                } else {
                    AndroidUtils.showToast(SignUpOneKeyActivity.this, R.string.unknow_err);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                finish();
                break;
            case R.id.tv_login:
                AndroidUtils.startActivityWithExtras(this, LoginActivity.class, null);
                finish();
                break;
            case R.id.tv_signup:
                registerOneKey();
                break;
            case R.id.tv_phone_signup:
                AndroidUtils.startActivityWithExtras(this, SignUpByPhoneActivity.class, null);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onAction() {
        // Length checks only, on trimmed text: account 6–12 and password 6–20. For example
        // "user01" with "abc123" turns the button white.
        String account = accountInput.getEditText().getText().toString().trim();
        String password = passwordInput.getEditText().getText().toString().trim();
        boolean valid_account = (account != null && account.length() >= 6 && account.length() <= 12);
        boolean valid_password = (password != null && password.length() >= 6 && password.length() <= 20);
        if (!valid_account || !valid_password) {
            signupButton.setTextColor(getResources().getColor(R.color.white_alph_50));
        } else {
            signupButton.setTextColor(getResources().getColor(com.cj.xinhai.show.pay.R.color.white));
        }
    }
}
