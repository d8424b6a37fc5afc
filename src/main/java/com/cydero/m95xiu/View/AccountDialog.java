/*
 * Lets the user replace their account with a chosen nickname, account name and password. On
 * construction it fills the nickname from the stored user, asks /user/getuser.php for a temporary
 * account id to prefill the account field, and opens the soft keyboard after 200 ms. Tapping OK
 * runs submit(), which validates the fields, posts them to /user/alter_info.php, stores the
 * returned login data and reports back through a MessageCallback. onClick then notifies the
 * optional UpdateListener and closes the dialog. dismiss() cancels the pending keyboard task and
 * hides the keyboard.
 */
package com.cydero.m95xiu.View;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cj.lib.app.http.HttpClient;
import com.cj.xinhai.show.pay.callback.UpdateListener;
import com.cj.xinhai.show.pay.params.PayParams;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.callback.MessageCallback;
import com.cydero.m95xiu.util.ApiRequest;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.AppLog;
import com.cydero.m95xiu.util.AppPreferences;
import com.cydero.m95xiu.util.ProgressDialogHelper;
import com.cydero.m95xiu.util.ValidateUtil;
import org.json.JSONException;
import org.json.JSONObject;

//更换账号
public class AccountDialog extends Dialog implements View.OnClickListener {
    private TextView okButton;
    private TextView tipsText;
    private EditText nickInput, accountInput, passwordInput;
    private Context context;
    private Handler handler;
    private InputMethodManager inputMethodManager;
    private ImageView cancelButton;
    /**
     * Optional; when set, it receives the refreshed account, nickname and session id after a
     * successful change.
     */
    private UpdateListener updateListener;

    /**
     * Trimmed copies of the three inputs, captured again on each submit().
     */
    private String nick, account, password;

    public void setUpdateListener(UpdateListener updateListener) {
        this.updateListener = updateListener;
    }

    public AccountDialog(Context context) {
        super(context, R.style.DialogTheme);
        this.context = context;
        init();
    }

    private void init() {
        setContentView(R.layout.dialog_persional);

        okButton = (TextView) findViewById(R.id.replace_ok);
        tipsText = (TextView) findViewById(R.id.tv_tips);
        nickInput = (EditText) findViewById(R.id.et_new_nick);
        accountInput = (EditText) findViewById(R.id.et_new_accout);
        passwordInput = (EditText) findViewById(R.id.et_new_password);

        // Shared by showKeyboard() and hideKeyboard(), and it must be set before the delayed
        // showKeyboard() runs.
        inputMethodManager = (InputMethodManager) nickInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        cancelButton = (ImageView) findViewById(R.id.iv_cancel);
        nickInput.setText(AppPreferences.getInstance().getUser().getuNickName());
        // Places the cursor after the prefilled nickname.
        nickInput.setSelection(nickInput.getText().length());
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        tipsText.setText("（设置新帐号登录，开始与主播交友）");
        // Runs after the views are found because its asynchronous callback writes into
        // accountInput.
        loadUserInfo();
        // The delayed keyboard task is posted on this handler so dismiss() can cancel it; if the
        // dialog closes within 200 ms the keyboard never opens.
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboard();
            }
        }, 200);
    }

    protected void loadUserInfo() {
        ApiRequest.getJson("/user/getuser.php", null, new HttpClient.HttpListener() {
            @Override
            public void onHttpListener(boolean success, Object obj) {
                JSONObject json = (JSONObject) obj;
                if (success) {
                    // optString returns an empty string when temp_user_id is absent, so a missing
                    // key stores "" rather than null.
                    AppPreferences.getInstance().getUser().setuTempName(json.optString("temp_user_id"));
                    if (AppPreferences.getInstance().getUser().getuTempName() != null) {
                        accountInput.setText("" + AppPreferences.getInstance().getUser().getuTempName());
                    }
                }
            }
        });
    }

    @Override
    public void dismiss() {
        // Removing every pending message stops showKeyboard() from firing after the dialog is
        // gone; the handler is then dropped so a second dismiss() skips this step.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
        hideKeyboard();
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_cancel:
                dismiss();
                break;
            case R.id.replace_ok:
                submit(new MessageCallback() {
                    @Override
                    public void onMessage(boolean isSuccess, String message) {
                        if (isSuccess) {
                            AndroidUtils.showToast(context, "个性化账号设置成功");
                            if (updateListener != null) {
                                PayParams params = new PayParams();
                                params.setAccount(AppPreferences.getInstance().getUser().getuName());
                                params.setNickName(AppPreferences.getInstance().getUser().getuNickName());
                                params.setSession_id(AppPreferences.getInstance().getUser().getuSessionId());
                                updateListener.onUpdateListener(isSuccess, "", params);
                            }
                            dismiss();
                        }else{
                            AndroidUtils.showToast(context,message);
                        }
                    }
                });
                break;
        }
    }

    public void showKeyboard() {
        if (nickInput != null) {
            nickInput.setFocusable(true);
            // toggleSoftInput flips the keyboard state rather than forcing it open, so a keyboard
            // that is already visible would close.
            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void hideKeyboard() {
        if (nickInput != null) {
            inputMethodManager.hideSoftInputFromWindow(nickInput.getWindowToken(), 0);
        }
    }

    /**
     * Checks run in order and stop at the first failure with a toast, and no request is sent
     * unless all of them pass. Example: nickname "abc", account "user01" (6 chars) and password
     * "pass1234" (8 chars) pass the length checks, provided ValidateUtil accepts the account and
     * password formats.
     */
    private void submit(final MessageCallback listener) {
        nick = nickInput.getText().toString().trim();
        account = accountInput.getText().toString().trim();
        password = passwordInput.getText().toString().trim();

        if (nick.length() == 0 || nick.equals("")) {
            AndroidUtils.showToast(context, R.string.t_user_nick, 0);
            return;
        }
        // The limit applies to the trimmed text as counted by length(), which counts UTF-16 code
        // units.
        if (nick.length() > 10) {
            AndroidUtils.showToast(context, "昵称不能超过10个字");
            return;
        }
        // The account must be 6 to 12 characters and pass ValidateUtil; the password below must be
        // 6 to 20 characters and pass its own check.
        if (!ValidateUtil.isValidAccount(account) || account.length() < 6 || account.length() > 12) {
            AndroidUtils.showToast(context, R.string.t_user, 0);
            return;
        }
        if (password.length() < 6 || password.length() > 20 || !ValidateUtil.isValidPassword(password)) {
            AndroidUtils.showToast(context, R.string.t_pass, 0);
            return;
        }
        HttpClient.RequestParams params = new HttpClient.RequestParams();
        params.putString("uid", "" + AppPreferences.getInstance().getUser().getuId());
        params.putString("nickname", nick);
        params.putString("username", account);
        params.putString("password", password);
        // This non-cancelable progress dialog is closed as the first step of the response handler,
        // on success and on failure alike.
        ProgressDialogHelper.showProgressDialog(context, "请求中...", null, false, null);

        ApiRequest.getJson("/user/alter_info.php", params, new HttpClient.HttpListener() {
            @Override
            public void onHttpListener(boolean success, Object obj) {
                JSONObject json = (JSONObject) obj;
                AppLog.info("persional", "mofify_result---->" + json.toString());
                ProgressDialogHelper.dismissProgressDialog();
                if (success) {
                    // result == 1 means the change was accepted; a missing result counts as 0 and
                    // is treated as a rejection.
                    if (json.optInt("result", 0) == 1) {
                        JSONObject userJson = null;
                        try {
                            // The msg object holds the new user data, which is applied as a
                            // one-key-registration login and persisted. If msg is not an object,
                            // the exception is only printed and the caller is still told the
                            // change succeeded.
                            userJson = json.getJSONObject("msg");
                            AppPreferences.getInstance().applyLoginResult(AppPreferences.LoginType.pt_oneKeyReg, userJson);
                            AppPreferences.getInstance().saveUser();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (listener != null) {
                            listener.onMessage(true, "");
                        }
                    } else {
                        if (listener != null) {
                            // On rejection, msg carries the text shown to the user; if it is
                            // missing, the toast is empty.
                            listener.onMessage(false, json.optString("msg", ""));
                        }
                    }
                } else {
                    if (listener != null) {
                        // Covers network or request failure, where no server result is read.
                        listener.onMessage(false, "请求失败");
                    }
                }
            }
        });
    }
}
