/*
 * Shows a fixed page titled for creating a family, with a back link and a contact link that opens
 * a chat conversation through an mqqwpa URI.
 */
package com.cydero.m95xiu;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.util.AndroidUtils;

public class FamilyAuditActivity extends BaseActivity implements OnClickListener{

	private TextView titleText;
	private TextView backText;
	private TextView qqText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		pageName = "家族审核";
		setContentView(R.layout.activity_family_audit);

		titleText = (TextView)findViewById(R.id.tv_topbar_title);
		backText = (TextView)findViewById(R.id.back_tv);
		qqText = (TextView)findViewById(R.id.tv_audit_qq);


		backText.setOnClickListener(this);
		qqText.setOnClickListener(this);

		titleText.setText("创建帮会");
		backText.setText("返回");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_tv:
			finish();
			break;

		case R.id.tv_audit_qq:
			// ACTION_VIEW on this custom scheme needs an installed app that handles it. When none
			// does, startActivity throws, and the catch turns that into a toast asking the user to
			// install one.
			try {
				Intent intent = new Intent(
						Intent.ACTION_VIEW,
						Uri
								.parse("mqqwpa://im/chat?chat_type=wpa&uin=10000001&version=1"));
				startActivity(intent);
			} catch (Exception e) {
				AndroidUtils.showToast(this, "请先安装QQ");
			}
			break;
		}
	}
}
