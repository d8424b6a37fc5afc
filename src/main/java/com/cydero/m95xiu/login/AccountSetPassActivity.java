/*
 * Resets the password for the account tied to the phone number passed in the Intent extras. submit
 * checks that both fields are filled, equal, 6 to 20 characters long and accepted by ValidateUtil.
 * It then shows a blocking progress dialog and posts the phone number and password. The response
 * becomes a Handler message, whose handler dismisses the dialog and then either finishes after a
 * success toast or shows the error text.
 */
package com.cydero.m95xiu.login;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.cj.lib.app.http.HttpClient;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.BaseActivity;
import com.cydero.m95xiu.View.TitleBar;
import com.cydero.m95xiu.util.ApiRequest;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.AppLog;
import com.cydero.m95xiu.util.ProgressDialogHelper;
import com.cydero.m95xiu.util.ValidateUtil;

import org.json.JSONObject;

/**
 * 找回密码，重置密码页面
 */
public class AccountSetPassActivity extends BaseActivity implements View.OnClickListener{
private Button confirmButton;
private TitleBar titleBar;
private EditText passwordEdit;
private EditText confirmEdit;
private String phone;
/**
 * what 1 shows a fixed success toast and closes the page; any other what requires obj to carry the
 * message text.
 */
private Handler handler=new Handler(){
	@Override
	public void handleMessage(Message msg) {
		ProgressDialogHelper.dismissProgressDialog();
		if (1 == msg.what) {
			AndroidUtils.showToast(AccountSetPassActivity.this, "保存成功",
					Toast.LENGTH_SHORT);
			finish();
		} else {
			AndroidUtils.showToast(AccountSetPassActivity.this, msg.obj.toString(),
					Toast.LENGTH_SHORT);
		}
	}
};
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	this.setContentView(R.layout.activity_setpass);
	this.pageName="找回密码-重置密码";
	// getExtras must be non-null, so the starting Intent has to carry the phone extra.
	this.phone=this.getIntent().getExtras().getString("phone");
	titleBar=new TitleBar(this);
	titleBar.setTitles("返回", "重置密码");
	this.confirmButton=(Button) this.findViewById(R.id.btn_ok);
	this.passwordEdit=(EditText) this.findViewById(R.id.edt_pw);
	this.confirmEdit=(EditText) this.findViewById(R.id.edt_pw_confirm);
	this.confirmButton.setOnClickListener(this);
}
@Override
public void onClick(View v) {
	switch(v.getId()){
	case R.id.btn_ok:
		submit();
		break;
	}
}

private void submit(){
	String password=this.passwordEdit.getText().toString().trim();
	String confirmPass=this.confirmEdit.getText().toString().trim();
	if (("").equals(password.trim())) {
		AndroidUtils.showToast(this, R.string.t_pass_empty,
				Toast.LENGTH_SHORT);
		return;
	}
	if (("").equals(confirmPass.trim())) {
		AndroidUtils.showToast(this, "请重复密码", Toast.LENGTH_SHORT);
		return;
	}
	// Equality is checked after trimming, so "abc123 " and "abc123" count as the same password.
	if(!password.equals(confirmPass)){
		AndroidUtils.showToast(this, "两次密码不一致", Toast.LENGTH_SHORT);
		return;
	}
	if (confirmPass.length() < 6
			|| confirmPass.length() > 20
			|| ("").equals(confirmPass)
			|| !ValidateUtil.isValidPassword(confirmPass)) {
		AndroidUtils.showToast(this, R.string.t_pass,
				Toast.LENGTH_SHORT);
		return;
	}
	ProgressDialogHelper.showProgressDialog(this, null,
			getString(R.string.requesting), false, null);
	HttpClient.RequestParams requestParams=new HttpClient.RequestParams();
	requestParams.putString("phone", phone);
	requestParams.putString("pass", password);
	// A result of 1 means success, and any other value shows the server's msg. JSON errors or a
	// failed request show unknow_err. Each case goes through the handler, so the dialog always
	// closes.
	ApiRequest.postJson("/user/resetpass.php",
			requestParams, new HttpClient.HttpListener() {
		@Override
		public void onHttpListener(boolean isSuccess, Object data) {
			handleResult(isSuccess, (JSONObject) data);
		}

		public void handleResult(boolean succ,
				JSONObject object) {
			if (succ) {
				try {
					int ret = object.getInt("result");
					if (ret == 1) {
						handler.sendMessage(handler.obtainMessage(1));
					} else {
						handler.sendMessage(handler
								.obtainMessage(0, object.getString("msg")));
					}
				} catch (Exception e) {
					handler.sendMessage(handler.obtainMessage(
							0,
							AccountSetPassActivity.this
									.getString(R.string.unknow_err)));
					AppLog.error("Exception", "SZMMException: "
							+ e.getMessage());
					e.printStackTrace();
				}
			} else {
				AppLog.error("Exception", "SZMMException: "
						+ "false");
				handler.sendMessage(handler.obtainMessage(
						0,
						AccountSetPassActivity.this
								.getString(R.string.unknow_err)));
			}
		};
	});
}

}
