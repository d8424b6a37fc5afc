/*
 * Reports a user, whose rid and name come from the intent. Three icons toggle the porn, political
 * and marketing reasons, and a text box holds a free-text reason. On send, the selected reasons
 * become a comma-separated list of codes: 1 to 3 for the icons and 4 when the text box is
 * non-empty. That list and the raw text are posted with the reporter's uid and the target's rid.
 * The page closes only when the server returns result 1.
 */
package com.cydero.m95xiu;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cj.lib.app.http.HttpClient.HttpListener;
import com.cj.lib.app.http.HttpClient.RequestParams;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.View.TitleBar;
import com.cydero.m95xiu.util.ApiRequest;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.AppPreferences;
import com.cydero.m95xiu.util.ProgressDialogHelper;

import org.json.JSONObject;

/**
 * 举报界面
 * 
 */
public class InformActivity extends BaseActivity implements OnClickListener {
	private TitleBar titleBar;

	private TextView nameText;// 被举报人名字
	private ImageView pornIcon;// 涉黄类型
	private ImageView politicalIcon;// 涉政类型
	private ImageView marketingIcon;// 恶意营销
	private EditText otherReasonInput;// 其他原因
	private TextView sendButton;// 发送按钮

	/**
	 * Each flag tracks whether its icon is selected; the flag and the icon image are always
	 * changed together in onClick.
	 */
	private boolean pornSelected = false;
	private boolean politicalSelected = false;
	private boolean marketingSelected = false;

	/**
	 * Id of the reported user; it is 0 if the intent has no "rid".
	 */
	private int rid;
	private String name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pageName = "举报";
		setContentView(R.layout.inform_layout);

		titleBar = new TitleBar(this);
		titleBar.setTitles("返回", "举报原因");

		nameText = (TextView) findViewById(R.id.tv_by_inform_name);

		pornIcon = (ImageView) findViewById(R.id.iv_inform_porn);
		politicalIcon = (ImageView) findViewById(R.id.iv_inform_polity);
		marketingIcon = (ImageView) findViewById(R.id.iv_inform_marketing);

		otherReasonInput = (EditText) findViewById(R.id.et_other_reason);

		sendButton = (TextView) findViewById(R.id.tv_send_inform_info);

		pornIcon.setOnClickListener(this);
		politicalIcon.setOnClickListener(this);
		marketingIcon.setOnClickListener(this);
		sendButton.setOnClickListener(this);

		Intent intent = getIntent();
		rid = intent.getIntExtra("rid", 0);
		name = intent.getStringExtra("name");
		nameText.setText(name);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_inform_porn:
			// Each tap toggles the flag and swaps between the selected and unselected icon.
			if (!pornSelected) {
				pornSelected = true;
				pornIcon.setImageResource(R.drawable.inform_type_select_icon);
			} else {
				pornSelected = false;
				pornIcon.setImageResource(R.drawable.inform_type_icon);
			}
			break;
		case R.id.iv_inform_polity:
			if (!politicalSelected) {
				politicalSelected = true;
				politicalIcon
						.setImageResource(R.drawable.inform_type_select_icon);
			} else {
				politicalSelected = false;
				politicalIcon.setImageResource(R.drawable.inform_type_icon);
			}
			break;
		case R.id.iv_inform_marketing:
			if (!marketingSelected) {
				marketingSelected = true;
				marketingIcon
						.setImageResource(R.drawable.inform_type_select_icon);
			} else {
				marketingSelected = false;
				marketingIcon.setImageResource(R.drawable.inform_type_icon);
			}
			break;
		case R.id.tv_send_inform_info:
			submitReport();
			break;
		default:
			break;
		}
	}

	// 提交举报
	private void submitReport() {
		// The text is not trimmed, so input that is only spaces still counts as a reason and adds
		// code 4.
		String otherReason = otherReasonInput.getText().toString();
		// Codes are added in the fixed order 1, 2, 3, 4, with commas only between them. For
		// example, porn and marketing plus some text give "1,3,4"; with nothing chosen, an empty
		// type is sent.
		String type = "";

		if (pornSelected) { // 涉黄
			// Adding an int to a String gives the text "1", not a number.
			type = type + 1;
		}

		if (politicalSelected) { // 涉政
			if (!type.equals("")) {
				type = type + "," + 2;
			} else {
				type = type + 2;
			}
		}

		if (marketingSelected) { // 恶意营销
			if (!type.equals("")) {
				type = type + "," + 3;
			} else {
				type = type + 3;
			}
		}

		if (!otherReason.equals("")) { // 其他原因
			if (!type.equals("")) {
				type = type + "," + 4;
			} else {
				type = type + 4;
			}
		}

		sendReport(type, otherReason);
	}

	// 发送举报
	private void sendReport(String type, String otherReason) {
		RequestParams params = new RequestParams();
		params.putInt("uid", AppPreferences.getInstance().getUser()
				.getuId());
		params.putInt("rid", rid);
		params.putString("type", type);
		params.putString("content", otherReason);
		Log.i("result", "uid:+"
				+ AppPreferences.getInstance().getUser().getuId() + ";rid:+"
				+ rid + ";type:" + type + ";content:" + otherReason);
		// The progress dialog is shown before posting and is dismissed when the response arrives.
		ProgressDialogHelper.showProgressDialog(InformActivity.this, "",
				"提交中", true, null);
		ApiRequest.postJson("/report/put_report.php", params,
				new HttpListener() {

					@Override
					public void onHttpListener(boolean isSuccess, Object obj) {
						onResponse(isSuccess, (JSONObject) obj);
					}

					public void onResponse(boolean isSuccess,
							JSONObject obj) {
						Log.i("result", "httpSuccessed:+" + isSuccess + ";obj:+"
								+ obj.toString());
						ProgressDialogHelper.dismissProgressDialog();
						if (isSuccess && obj != null) {
							try {
								// A missing result is read as 0, so only an explicit 1 closes the
								// page; any other value keeps the page open for another try.
								if (obj.optInt("result", 0) == 1) {
									AndroidUtils.showToast(InformActivity.this,
											"提交成功");
									InformActivity.this.finish();
								} else {
									AndroidUtils.showToast(InformActivity.this,
											"提交失败");
								}
							} catch (Exception e) {
								e.printStackTrace();
								AndroidUtils.showToast(InformActivity.this,
										"网络异常");
							}
						} else {
							AndroidUtils.showToast(InformActivity.this,
									"网络不给力");
						}
					}
				});
	}
}
