/*
 * Lets the user edit a personal signature of at most 50 characters and submit it. initViews fills
 * the editor from the stored user and keeps a remaining-count label in step through
 * MaxLengthWatcher. The title bar's right button trims the text, turns newlines into spaces and
 * passes it to submitSignature. That method posts it to /user/edit_signature.php; on result 1 it
 * stores and persists the signature and closes, and UserInfoActivity shows the new text on its
 * next resume.
 */
package com.cydero.m95xiu.login;

import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cj.lib.app.http.HttpClient;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.BaseActivity;
import com.cydero.m95xiu.View.MaxLengthWatcher;
import com.cydero.m95xiu.View.TitleBar;
import com.cydero.m95xiu.util.ApiRequest;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.AppLog;
import com.cydero.m95xiu.util.AppPreferences;
import com.cydero.m95xiu.util.ProgressDialogHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSignatureEditActivity extends BaseActivity {

    private TitleBar titleBar;
    private EditText contentEdit;
    private TextView limitText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_signature_edit);
        pageName = "编辑用户签名";
        initViews();
    }

    private void initViews() {
        titleBar = new TitleBar(this);
        titleBar.setTitles("取消", "编辑个性签名");
        titleBar.getRightButton().setText("提交");
        titleBar.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trim runs before the newline swap, so "hi\nthere\n" becomes "hi there". Text
                // that is empty after trimming is rejected with a toast and nothing is sent.
                String content = contentEdit.getText().toString().trim().replace('\n', ' ');
                if (content == null || content.equals("")) {
                    AndroidUtils.showToast(UserSignatureEditActivity.this, "内容不能为空");
                    return;
                }
                submitSignature(content);
            }
        });
        limitText = (TextView) findViewById(R.id.tv_world_limit);
        contentEdit = (EditText) findViewById(R.id.edit_content);
        contentEdit.setFocusable(true);
        // Caps input at 50 characters, the same limit passed to MaxLengthWatcher and shown in the
        // label.
        contentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        if (AppPreferences.getInstance().getUser().getuSignature() != null && !AppPreferences.getInstance().getUser().getuSignature().equals("")) {
            contentEdit.setText(AppPreferences.getInstance().getUser().getuSignature());
            // The cursor goes to the end, then the whole text is selected, so typing replaces the
            // old signature.
            contentEdit.setSelection(contentEdit.length());
            contentEdit.selectAll();
            // Remaining count is 50 minus the trimmed length: a 12-character signature shows 38.
            updateRemainCount(50 - contentEdit.getText().toString().trim().length());
        } else {
            updateRemainCount(50);
        }
        contentEdit.addTextChangedListener(new MaxLengthWatcher(contentEdit, 50) {

            @Override
            public void onRemainingChanged(int remainCount) {
                updateRemainCount(remainCount);
            }

        });
        contentEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // An editor action arriving with an Enter key event is reported as handled; any
                // other action, including one with no event, falls through to default handling.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }
                return false;
            }
        });
    }

    private void updateRemainCount(int count) {
        limitText.setText("您还能输入" + count + " 个字");
    }

    /**
     * Sends uid and the signature as sig_data. The progress dialog shown first is dismissed in the
     * callback on every path.
     */
    public void submitSignature(final String content) {

        ProgressDialogHelper.showProgressDialog(UserSignatureEditActivity.this, "", "提交中", false, null);

        HttpClient.RequestParams params = new HttpClient.RequestParams();
        params.putString("uid", "" + AppPreferences.getInstance().getUser().getuId());
        params.putString("sig_data", content);
        Log.i("result", "uid:" + AppPreferences.getInstance().getUser().getuId() + ";sig_data:" + content);
        ApiRequest.postJson("/user/edit_signature.php", params,
                new HttpClient.HttpListener() {
                    @Override
                    public void onHttpListener(boolean isSuccess, Object returnObject) {
                        handleResponse(isSuccess, (JSONObject) returnObject);
                    };

                    // Every failure (transport failure, result other than 1, or a missing or
                    // non-integer "result", which lands in the catch) shows the same retry toast
                    // and leaves the screen open.
                    public void handleResponse(boolean isSuccess, JSONObject jsonObject) {
                        Log.i("result", "个性签名：obj:" + jsonObject.toString());
                        ProgressDialogHelper.dismissProgressDialog();
                        if (isSuccess) {
                            try {
                                int result = jsonObject.getInt("result");
                                if (result == 1) {
                                    AndroidUtils.showToast(UserSignatureEditActivity.this, "提交成功");
                                    AppPreferences.getInstance().getUser().setuSignature(content);
                                    AppPreferences.getInstance().saveUser();
                                    UserSignatureEditActivity.this.finish();
                                } else {
                                    AndroidUtils.showToast(UserSignatureEditActivity.this, "提交失败，请重试");
                                }
                            } catch (JSONException e) {
                                AppLog.error("EXception", "asyncCommitSignature-->" + e.getMessage());
                                AndroidUtils.showToast(UserSignatureEditActivity.this, "提交失败，请重试");
                                e.printStackTrace();
                            }
                        } else {
                            AndroidUtils.showToast(UserSignatureEditActivity.this, "提交失败，请重试");
                        }
                    }
                });
    }
}
