/*
 * Collects a family name and a QQ number, checks that both are filled in, then posts them with the
 * session user's uid to the family creation endpoint. A progress dialog opens before the request,
 * and CreateGroupCallback, which holds this activity, handles the response. The close icon
 * finishes the activity without sending anything.
 */
package com.cydero.m95xiu;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cj.lib.app.http.HttpClient.RequestParams;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.util.ApiRequest;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.ProgressDialogHelper;
import com.cydero.m95xiu.util.AppPreferences;

public class GroupCreateActivity extends BaseActivity implements View.OnClickListener {
    private ImageView closeIcon;
    RelativeLayout createLayout;
    RelativeLayout statusLayout;
    private EditText groupNameInput;
    private EditText qqInput;
    private TextView commitText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageName =  "创建帮会";
        setContentView(R.layout.activity_group_create);
        groupNameInput = (EditText) findViewById(R.id.et_group_name);
        qqInput = (EditText) findViewById(R.id.et_qq);
        commitText = (TextView) findViewById(R.id.tv_commit);
        createLayout = (RelativeLayout) findViewById(R.id.rl_create);
        statusLayout = (RelativeLayout) findViewById(R.id.rl_status);
        closeIcon = (ImageView) findViewById(R.id.iv_close);

        commitText.setOnClickListener(this);
        closeIcon.setOnClickListener(this);
    }


    private void submitCreate() {
        // Both inputs are trimmed first, so text made only of spaces counts as empty and is
        // rejected below.
        String groupNameStr = groupNameInput.getText().toString().trim();
        String qqStr = qqInput.getText().toString().trim();
        // The name is checked before the QQ number, and each failure returns at once. For example,
        // when both are blank, only the name toast appears.
        if (groupNameStr == null || groupNameStr.equals("")) {
            AndroidUtils.showToast(this, "帮会昵称不能为空");
            return;
        }
        if (qqStr == null || qqStr.equals("")) {
            AndroidUtils.showToast(this, "QQ号码不能为空");
            return;
        }
        // The progress dialog opens only once both checks have passed, so a rejected form never
        // leaves a dialog on screen.
        ProgressDialogHelper.showProgressDialog(this, "提交中...", null, false, null);

        RequestParams params = new RequestParams();
        // The uid goes in as an int taken from AppPreferences, while the name and QQ number go in
        // as the trimmed strings.
        params.putInt("uid", AppPreferences.getInstance().getUser().getuId());
        params.putString("bang_name", groupNameStr);
        params.putString("qq", qqStr);
        ApiRequest.postJson("/app/log/user_bang.php", params, new CreateGroupCallback(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                finish();
                break;
            case R.id.tv_commit:
                submitCreate();
                break;
        }
    }
}
