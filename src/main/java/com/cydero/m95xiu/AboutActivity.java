/*
 * Shows the app's about page with its version label and a row of contact items, and answers taps
 * on those items. onCreate fills the views through initViews and then reads the installed version
 * name from the package manager. onClick opens the matching browser or mail intent, or finishes
 * the page for the close icon.
 */
package com.cydero.m95xiu;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.cj.xinhai.show.pay.view.MoveItemView;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.util.AppLog;

public class AboutActivity extends BaseActivity implements OnClickListener {

	private TextView versionText;
	private MoveItemView emailItem, weiboItem, qqBlogItem, weChatItem;
	private ImageView closeButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		// The page name is set before onResume runs, so the analytics calls in the base class
		// report this title and not the default.
		this.pageName = "关于我们";
		initViews();

		try {
			PackageManager manager = this.getPackageManager();
			// The label shows "V" followed by versionName; for example a versionName of 1.2 gives
			// "V1.2".
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), PackageManager.GET_CONFIGURATIONS);
			String versionCode = info.versionName;
			versionText.setText("V" + versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			// If the package lookup fails the label is left blank rather than showing a partial
			// prefix; any other exception is swallowed and the label keeps its layout text.
			versionText.setText("");
			e.printStackTrace();
		} catch (Exception e) {
		}
	}


	private void initViews() {
		this.versionText = (TextView) findViewById(R.id.tv_version_code);
		this.emailItem = (MoveItemView) findViewById(R.id.btn_email);
		emailItem.setOnClickListener(this);
		this.weiboItem = (MoveItemView) findViewById(R.id.btn_weibo);
		weiboItem.setOnClickListener(this);
		this.qqBlogItem = (MoveItemView) findViewById(R.id.btn_qqblog);
		qqBlogItem.setOnClickListener(this);
		// The WeChat item only gets its icon and text; no click listener is attached, so tapping
		// it does nothing here.
		this.weChatItem = (MoveItemView) findViewById(R.id.item_we_chat);
		this.closeButton = (ImageView) findViewById(R.id.iv_close);
		closeButton.setOnClickListener(this);

		emailItem.setContent(R.drawable.ic_mail, R.string.mail);
		weiboItem.setContent(R.drawable.ic_microblog, R.string.microblog);
		qqBlogItem.setContent(R.drawable.ic_qqblog, R.string.qqblog);
		weChatItem.setContent(R.drawable.ic_weixin, R.string.weixin);
	}

	@Override
	public void onClick(View v) {
		try {
			if (v.getId() == R.id.btn_weibo) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				Uri content_url = Uri.parse("http://weibo.com/exampleshow");
				intent.setData(content_url);
				// resolveActivity returns null when no installed app can open the web address, and
				// then the tap is only logged instead of calling startActivity, which would throw.
				if (intent.resolveActivity(getPackageManager()) != null) {
					startActivity(intent);
				} else {
					AppLog.verbose("cj", "intent weibo package is null ");
				}
			} else if (v.getId() == R.id.btn_qqblog) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				Uri content_url = Uri.parse("http://t.qq.com/exampleshow");
				intent.setData(content_url);
				if (intent.resolveActivity(getPackageManager()) != null) {
					startActivity(intent);
				} else {
					AppLog.verbose("cj", "intent tqq package is null ");
				}
			} else if (v.getId() == R.id.btn_email) {
				Intent intent = new Intent();
				// ACTION_SENDTO with a mailto address limits the chooser to apps that handle that
				// scheme; as with the links, nothing starts when no such app exists.
				intent.setAction(Intent.ACTION_SENDTO);
				Uri content_url = Uri.parse("mailto:kefu@service.example");
				intent.setData(content_url);
				if (intent.resolveActivity(getPackageManager()) != null) {
					startActivity(intent);
				} else {
					AppLog.verbose("cj", "intent email package is null ");
				}
			} else if (v.getId() == R.id.iv_close) {
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
