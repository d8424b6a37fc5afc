/*
 * Lets a signed-in user change the password: the first field takes the current password and the
 * second the new one. onCreate wires the title bar button, the clear icons and their text
 * watchers, then opens the keyboard after a short delay. onClick either empties a field or calls
 * submit. submit validates the input, shows a progress dialog and posts both passwords with the
 * stored session id and uid. The HTTP callback turns the reply into a Message for handler, which
 * dismisses the dialog and shows the outcome on the main thread.
 */
package com.cydero.m95xiu.login;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cj.lib.app.http.HttpClient;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.BaseActivity;
import com.cydero.m95xiu.View.TitleBar;
import com.cydero.m95xiu.bean.User;
import com.cydero.m95xiu.db.dao.PasswordDao;
import com.cydero.m95xiu.util.ApiRequest;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.AppLog;
import com.cydero.m95xiu.util.AppPreferences;
import com.cydero.m95xiu.util.ProgressDialogHelper;
import com.cydero.m95xiu.util.ValidateUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 修改密码
 */
public class AccountModifyPassActivity extends BaseActivity implements
        View.OnClickListener {
    private TitleBar titleBar;
    private EditText passwordEdit;
    private EditText confirmEdit;
    private TextView saveView;

    /**
     * 清除输入框的按钮
     */
    private ImageView clearPassView;
    private ImageView clearConfirmView;
    /**
     * Created while the activity is constructed on the main thread, so the no-argument Handler
     * binds to the main Looper and the HTTP callback can reach the UI through it. A what of 1
     * means success and closes the screen; any other what carries the text to show in msg.obj.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ProgressDialogHelper.dismissProgressDialog();
            if (1 == msg.what) {
                AndroidUtils.showToast(AccountModifyPassActivity.this,
                        R.string.t_modify_success, Toast.LENGTH_SHORT);
                finish();
            } else {
                AndroidUtils.showToast(AccountModifyPassActivity.this,
                        msg.obj.toString(), Toast.LENGTH_SHORT);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_modify_pass);
        pageName = "修改密码";
        titleBar = new TitleBar(this);
        titleBar.setTitles("设置", pageName);
        titleBar.getRightButton().setText("保存");
        // The title bar's right button shares this activity's onClick, which submits only for a
        // view whose id is tv_send_dynamic.
        this.saveView = titleBar.getRightButton();
        this.saveView.setOnClickListener(this);

        this.passwordEdit = (EditText) this.findViewById(R.id.edt_pw);
        this.confirmEdit = (EditText) this.findViewById(R.id.edt_pw_confirm);
        this.clearPassView = (ImageView) this.findViewById(R.id.iv_clean_pw);
        this.clearConfirmView = (ImageView) this
                .findViewById(R.id.iv_clean_pw_confirm);
        this.clearConfirmView.setOnClickListener(this);
        this.clearPassView.setOnClickListener(this);

        this.passwordEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Shows the clear icon only while the field has text. Setting the text to "" from
                // onClick fires this again and hides the icon.
                if (s.length() > 0) {
                    clearPassView.setVisibility(View.VISIBLE);
                    clearPassView.setImageResource(R.drawable.clean_selector);
                } else {
                    clearPassView.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        this.confirmEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Same rule for the confirm field's clear icon.
                if (s.length() > 0) {
                    clearConfirmView.setVisibility(View.VISIBLE);
                    clearConfirmView.setImageResource(R.drawable.clean_selector);
                } else {
                    clearConfirmView.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Focus goes to the old-password field before the keyboard is toggled, so typing starts
        // there.
        this.passwordEdit.requestFocus();
        // 弹出输入法
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's background thread about 300 ms after onCreate.
                // toggleSoftInput flips the keyboard state, so it shows the keyboard when it is
                // hidden.
                InputMethodManager inputManager = (InputMethodManager) (getSystemService(Context.INPUT_METHOD_SERVICE));
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 300);
    }

    @Override
    public void onClick(View v) {
        // Each clear icon empties only its own field; every other id not listed here is ignored.
        switch (v.getId()) {
            case R.id.iv_clean_pw_confirm:
                this.confirmEdit.setText("");
                break;
            case R.id.iv_clean_pw:
                this.passwordEdit.setText("");
                break;
            case R.id.tv_send_dynamic:
                this.submit();
                break;
        }
    }

    private void submit() {
        // The first field is sent as password_old and the second as password_new. Both are
        // trimmed, so leading or trailing spaces never reach the server.
        String updatePassword = passwordEdit.getText().toString().trim();
        String upadteConfirmPassword = confirmEdit.getText().toString().trim();

        if (("").equals(updatePassword.trim())) {
            AndroidUtils.showToast(this, R.string.t_pass_empty,
                    Toast.LENGTH_SHORT);
            return;
        }
        if (("").equals(upadteConfirmPassword.trim())) {
            AndroidUtils.showToast(this, "请输入新密码", Toast.LENGTH_SHORT);
            return;
        }
        // Only the new password is checked for length and format: for example, 5 or 21 characters
        // are rejected, while 6 to 20 go on to ValidateUtil.isValidPassword. The empty test
        // repeats the check above.
        if (upadteConfirmPassword.length() < 6
                || upadteConfirmPassword.length() > 20
                || ("").equals(upadteConfirmPassword)
                || !ValidateUtil.isValidPassword(upadteConfirmPassword)) {
            AndroidUtils.showToast(this, R.string.t_pass, Toast.LENGTH_SHORT);
            return;
        }
        // handler dismisses this dialog when a result message arrives, whether it reports success
        // or failure.
        ProgressDialogHelper.showProgressDialog(this, null,
                getString(R.string.requesting), false, null);
        // The stored user supplies the session id and uid that identify the account to the server.
        User user=AppPreferences.getInstance().getUser();
        HttpClient.RequestParams requestParams=new HttpClient.RequestParams();
        requestParams.putString("session_id", user.getuSessionId());
        requestParams.putString("uid", Integer.toString(user.getuId()));
        requestParams.putString("password_old", updatePassword);
        requestParams.putString("password_new", upadteConfirmPassword);
        ApiRequest.postJson("/myprofile/editpassword.php",
                requestParams, new HttpClient.HttpListener() {
            @Override
            public void onHttpListener(boolean isSuccess, Object data) {
                handleResult(isSuccess, (JSONObject) data);
            }

            public void handleResult(boolean succ,
                                     JSONObject object) {
                Log.i("ModifyPass","password resc "+object.toString());
                if (succ) {
                    try {
                        // Only result 1 counts as success; any other value shows the server's msg
                        // text. A missing or non-numeric result, or a missing msg, throws into the
                        // catch, which shows the generic error instead.
                        int ret = object.getInt("result");
                        if (ret == 1) {
                            // 存db: the saved login keeps no password, so the old one is cleared
                            new PasswordDao()
                                    .updatePassword(AppPreferences
                                                    .getInstance().getUser()
                                                    .getuId(),
                                            "").commit();
                            // Success is signalled only after the local record is updated. A what
                            // of 1 makes handler show a toast and finish.
                            handler.sendMessage(handler.obtainMessage(1));
                        } else {
                            handler.sendMessage(handler
                                    .obtainMessage(0, object.getString("msg")));
                        }
                    } catch (Exception e) {
                        handler.sendMessage(handler.obtainMessage(
                                0,
                                AccountModifyPassActivity.this
                                        .getString(R.string.unknow_err)));
                        AppLog.error("Exception", "ModifyPassException: "
                                + e.getMessage());
                        e.printStackTrace();
                    }
                } else {
                    // succ false means the request itself failed, so the generic unknown-error
                    // text is shown instead of any server text.
                    AppLog.error("Exception", "ModifyPassException: "
                            + "false");
                    handler.sendMessage(handler.obtainMessage(
                            0,
                            AccountModifyPassActivity.this
                                    .getString(R.string.unknow_err)));
                }
            }
        });

    }
}
