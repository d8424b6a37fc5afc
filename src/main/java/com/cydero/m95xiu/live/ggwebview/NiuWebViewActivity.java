/*
 * Full-screen activity that shows a web game page, passing the user's id and session key in the
 * query string and exposing a bridge under the same "android" name. The URL is built in onCreate,
 * and the page is loaded again on every onResume. Back presses and screen-off events are forwarded
 * to the page through onAndroidMsg rather than handled natively. The page closes the activity by
 * calling exit(), and finish then releases the screen receiver and the WebView.
 */
package com.cydero.m95xiu.live.ggwebview;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.reciver.ScreenBroadcastReceiver;
import com.cydero.m95xiu.util.AppPreferences;

import org.json.JSONObject;

public class NiuWebViewActivity extends Activity implements  ScreenBroadcastReceiver.ScreenStateListener {

	private WebView mWebView;

	private FrameLayout fl_parent;

	public static String URL = "https://bull.95you.com/FreeOXClient/index.html";

	private String mUrl;

	/**
	 * Only code 1 is handled. Codes 2–4, posted by gameInit, recharge and exchange, fall to the
	 * default branch and do nothing here.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					// 退出
					finish();
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_niu_game);

		fl_parent = (FrameLayout) findViewById(R.id.fl_parent);

		mWebView = (WebView) findViewById(R.id.guess_game_wb);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		// Registered here and unregistered in finish.
		screenBroadcastReceiver = new ScreenBroadcastReceiver(this);
		screenBroadcastReceiver.register();
		screenBroadcastReceiver.setScreenStateListener(this);

		// For uid 7 and session s1 this gives URL + "?xcid=7&key=s1".
		mUrl = URL + "?xcid=" + AppPreferences.getInstance().getUser().getuId() + "&key=" + AppPreferences.getInstance().getUser().getuSessionId();
		Log.i("web_view_test", "-----------url--" + URL);
	}


	private void loadingWebView() {
		mWebView.loadUrl(mUrl);

		mWebView.getSettings().setJavaScriptEnabled(true);

		mWebView.getSettings().setDefaultTextEncodingName("GBK");
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Uses LiveGGWebView's host check against URL, so links that leave its scheme,
				// host or port are not loaded here.
				return !LiveGGWebView.isSameHost(URL, url);
			}
		});
		mWebView.addJavascriptInterface(new WebAppinterface(NiuWebViewActivity.this), "android");
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

				return super.onJsAlert(view, url, message, result);
			}
		});
	}


	/**
	 * 供Web页面调用的JS接口
	 * <p/>
	 */
	public class WebAppinterface {

		private Activity mActivity;

		public WebAppinterface(Activity context) {
			this.mActivity = context;
		}

		@JavascriptInterface
		public void exit() {
			if (mHandler != null) {
				Log.e("rrrr", "exit");
				mHandler.sendEmptyMessage(1);
			}
		}

		@JavascriptInterface
		public void gameInit() {
			if (mHandler != null) {
				Log.e("rrrr", "gameInit...");
				mHandler.sendEmptyMessage(2);
			}
		}

		@JavascriptInterface
		public void recharge() {
			if (mHandler != null) {
				Log.e("rrrr", "recharge...");
				mHandler.sendEmptyMessage(3);
			}
		}

		@JavascriptInterface
		public void exchange() {
			if (mHandler != null) {
				Log.e("rrrr", "exchange...");
				mHandler.sendEmptyMessage(4);
			}
		}

		@JavascriptInterface
		public void gameRequest(String requestClientString) {
		}
	}

	@Override
	protected void onResume() {

		// mUrl is set in onCreate, so the page reloads on every resume, including a return from
		// the background.
		if (!TextUtils.isEmpty(mUrl)) {
			Log.i("web_view_test", "-----------onResume");
			loadingWebView();
		}

		super.onResume();
	}

	private ScreenBroadcastReceiver screenBroadcastReceiver;

	@Override
	public void onBackPressed() {
		// Does not call super: the page receives type "1", and the activity closes only if the
		// page answers by calling exit().
		SendGGGameRequestToWeb("1", "");
	}

	@Override
	public void finish() {
		// Runs before super.finish, so the receiver and the WebView are released whenever finish
		// is called.
		screenBroadcastReceiver.unregister();

		if (fl_parent != null) {
			fl_parent.removeAllViews();
		}

		if (mWebView != null) {
			mWebView.destroy();
			mWebView = null;
		}


		super.finish();
	}

	/**
	 * Passes the JSON as an object literal, not a quoted string: ("1", "") loads
	 * javascript:onAndroidMsg({"type":"1","data":""}). Any exception is caught, and then the page
	 * receives nothing.
	 */
	public void SendGGGameRequestToWeb(String id, String id2) {
		if (mWebView == null || id == null) {
			return;
		}
		JSONObject param = new JSONObject();
		try {
			param.put("type", id);
			param.put("data", id2);
			Log.i("web_view_test", "onAndroidMsg("+ param.toString() +")");
			mWebView.loadUrl("javascript:onAndroidMsg("+ param.toString() +")");
		} catch (Exception e) {
		}
	}


	@Override
	public void onScreenOn() {
		Log.i("web_view_test", "-----------开屏");
	}

	@Override
	public void onScreenOff() {
		Log.i("web_view_test", "-----------锁屏");
		// Type "2" tells the page that the screen has turned off.
		SendGGGameRequestToWeb("2", "");
	}

	public void onUserPresent() {
	}

}
