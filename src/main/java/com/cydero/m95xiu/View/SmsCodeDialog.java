/*
 * Builds the captcha dialog in code and loads the picture code from a captcha URL that carries the
 * device id. On confirm it posts the phone, the type, the typed picture code and the same device
 * id to the SMS endpoint. One onClick handles three views: the picture reloads the captcha, cancel
 * dismisses, and confirm checks for an empty entry before sending. The HTTP callback decides the
 * outcome from the result field: on success the dialog closes and the listener gets the picture
 * code; on any failure the server message is shown, the entry is cleared and a fresh captcha is
 * loaded.
 */
package com.cydero.m95xiu.View;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cj.lib.app.http.HttpClient;
import com.cj.xinhai.show.pay.helper.ImageLoader;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.ApiRequest;
import com.cydero.m95xiu.util.ProgressDialogHelper;

import org.json.JSONObject;

/**
 * 获取短信验证码: asks for the picture code (tap the picture for a new one), then has the server
 * send the SMS code to the phone. type is the SMS purpose the server expects (1 注册, 2 找回密码).
 * On success the dialog closes and the listener gets the picture code, which goes to the server
 * again with the SMS code.
 */
public class SmsCodeDialog extends Dialog implements View.OnClickListener {

	private Activity activity;
	private String phone;
	private int type;
	private String captchaUrl;
	private ImageView captchaImage;
	private EditText codeInput;
	private TextView confirmText;
	private TextView cancelText;
	private SmsCodeListener listener;

	public SmsCodeDialog(Activity activity, String phone, int type) {
		super(activity, R.style.DialogTheme);
		this.activity = activity;
		this.phone = phone;
		this.type = type;
		// The same device id also goes with the send request in sendSmsCode, so both requests name
		// the same device.
		captchaUrl = ApiRequest.buildApiUrl("/app/captcha/captcha.php?imei=" + AndroidUtils.getDeviceId4(activity));
		int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);

		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		root.setPadding(padding, padding, padding, padding);

		TextView titleText = new TextView(activity);
		titleText.setText("请输入图形验证码");
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		titleText.setTextColor(Color.BLACK);
		root.addView(titleText);

		LinearLayout codeRow = new LinearLayout(activity);
		codeRow.setGravity(Gravity.CENTER_VERTICAL);
		codeInput = new EditText(activity);
		codeInput.setSingleLine(true);
		codeRow.addView(codeInput, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		captchaImage = new ImageView(activity);
		captchaImage.setOnClickListener(this);
		codeRow.addView(captchaImage);
		root.addView(codeRow);

		LinearLayout buttonRow = new LinearLayout(activity);
		cancelText = new TextView(activity);
		cancelText.setText("取消");
		cancelText.setGravity(Gravity.CENTER);
		cancelText.setPadding(padding, padding, padding, padding);
		cancelText.setOnClickListener(this);
		buttonRow.addView(cancelText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		confirmText = new TextView(activity);
		confirmText.setText("确定");
		confirmText.setGravity(Gravity.CENTER);
		confirmText.setPadding(padding, padding, padding, padding);
		confirmText.setOnClickListener(this);
		buttonRow.addView(confirmText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttonRow);

		setContentView(root, new ViewGroup.LayoutParams(activity.getResources().getDisplayMetrics().widthPixels * 4 / 5,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// The first captcha is loaded while the dialog is built, before it is shown.
		loadCaptcha();
	}

	public void setListener(SmsCodeListener listener) {
		this.listener = listener;
	}

	private void loadCaptcha() {
		// The URL is the same on every call, so a new picture depends on the no-cache loader
		// fetching it again.
		ImageLoader.loadImageNoCache(activity, captchaUrl, captchaImage, R.drawable.yzm_defaults);
	}

	@Override
	public void onClick(View v) {
		if (v == captchaImage) {
			loadCaptcha();
		} else if (v == cancelText) {
			dismiss();
		} else if (v == confirmText) {
			// The entry is trimmed, so one made only of spaces counts as empty and no request is
			// sent.
			String imageCode = codeInput.getText().toString().trim();
			if (imageCode.equals("")) {
				AndroidUtils.showToast(activity, "请输入图形验证码");
				return;
			}
			sendSmsCode(imageCode);
		}
	}

	private void sendSmsCode(final String imageCode) {
		// Shown before the request goes out; the callback dismisses it first, whatever the
		// outcome.
		ProgressDialogHelper.showProgressDialog(activity, null, "请求中...", false, null);
		HttpClient.RequestParams params = new HttpClient.RequestParams();
		params.putString("phone", phone);
		params.putInt("type", type);
		params.putString("image_code", imageCode);
		params.putString("imei", AndroidUtils.getDeviceId4(activity));
		ApiRequest.postJson("/myprofile/sendsmsv2.php", params, new HttpClient.HttpListener<JSONObject>() {
			@Override
			public void onHttpListener(boolean success, JSONObject data) {
				ProgressDialogHelper.dismissProgressDialog();
				// Only a result of 1 counts as sent; a failed request, a null body or any other
				// result takes the failure branch.
				if (success && data != null && data.optInt("result") == 1) {
					AndroidUtils.showToast(activity, "验证码已经发送，请注意查收");
					// The dialog is dismissed before the listener runs, so the listener finds it
					// closed; the listener is called only on success, and always with true.
					dismiss();
					if (listener != null) {
						listener.onSmsCodeResult(true, imageCode);
					}
				} else {
					// When a body came back, its msg is shown, with the generic text as a fallback
					// if the body has no msg.
					AndroidUtils.showToast(activity, data == null ? "获取验证码失败" : data.optString("msg", "获取验证码失败"));
					// After any failure the entry is cleared and a new captcha is loaded before
					// the next try.
					codeInput.setText("");
					loadCaptcha();
				}
			}
		});
	}

	public interface SmsCodeListener {
		/**
		 * success: the SMS code was sent; imageCode is the picture code it was sent with.
		 */
		void onSmsCodeResult(boolean success, String imageCode);
	}
}
