/*
 * Hosts the guessing game page in a WebView inside the live room and bridges it to the activity
 * and its socket. initViews sizes the container, starts loading the page and starts a loading
 * label whose dots cycle. When the page calls gameInit through the "android" JavaScript bridge,
 * the label is removed and a reqInit command goes out over the socket. mWebViewLoadingState is
 * shared by the bridge handler, sendGGGameInitToWeb and the disconnect hook, so reqInit is sent
 * only from state 1 and again after a disconnect resets the state. Game results, coin balances and
 * exchange results flow into the page through javascript: URLs, and clear destroys the WebView and
 * stops the label timer.
 */
package com.cydero.m95xiu.live.ggwebview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.LiveGGActivity;
import com.cydero.m95xiu.live.level.LevelConfig;
import com.cydero.m95xiu.util.AndroidUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 竞猜界面
 *
 */
@SuppressLint("HandlerLeak")
public class LiveGGWebView implements OnClickListener, OnTouchListener {

	/**加载提示文字的刷新间隔*/
	private static final long LOADING_GAP = 500;

	private RelativeLayout fl_video;

	private WebView mWebView;

	private LiveGGActivity mActivity;

	private TextView tv_gg_load;

	/**webview初始化状态 0:初始状态,1:已初始化,等待reqInit,2:已reqInit,等待发送命令*/
	private int mWebViewLoadingState = 0;

	private View wb_touch_view;

	/**
	 * Also the reference for isSameHost: a link whose scheme, host or port differs from this one
	 * is not loaded inside the WebView.
	 */
	public static String WEB_URL = "http://image.33wan.com/web/guess_android/index.html";

	public void onResume() {
	}

	public void onPause() {}


	public LiveGGWebView(LiveGGActivity mActivity) {
		this.mActivity = mActivity;
		initViews();
	}

	public void onHomeClick() {}

	private void initViews() {
		int width = AndroidUtils.getDisplayWidth(mActivity);
		// Keeps a 4:3 box and forces an even height: width 1082 gives 3246/4 = 811, which is
		// bumped to 812, while width 1080 gives 810 unchanged.
		int height = width * 3 / 4;
		if ((height & 1) != 0) {
			height++;
		}
		fl_video = (RelativeLayout) mActivity.findViewById(R.id.fl_video);
		fl_video.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
		tv_gg_load = (TextView) mActivity.findViewById(R.id.tv_gg_load);

		wb_touch_view = mActivity.findViewById(R.id.wb_touch_view);
		// The overlay only notifies the activity; onTouch returns false, so the touch is not
		// consumed.
		wb_touch_view.setOnTouchListener(this);

		mWebView = (WebView) mActivity.findViewById(R.id.guess_game_wb);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		Log.i("rrrr", "加载链接--->" + WEB_URL);
		loadingWebView(WEB_URL);

		// Starts the loading-label cycle, which reschedules itself until gameInit arrives or clear
		// runs.
		if (mWVHandler != null) {
			mWVHandler.sendEmptyMessageDelayed(0, LOADING_GAP);
		}
	}

	/**
	 * Cycles the label through three frames, 0 → "..", 1 → "...", 2 → ".", then back to 0, one
	 * step every LOADING_GAP ms. Each step posts the next one, so removing pending messages stops
	 * the loop.
	 */
	private Handler mWVHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					tv_gg_load.setText("加载中..");
					// clear sets this field to null, so a frame already running after clear does
					// not schedule another.
					if (mWVHandler != null) {
						mWVHandler.sendEmptyMessageDelayed(1, LOADING_GAP);
					}
					break;
				case 1:
					tv_gg_load.setText("加载中...");
					if (mWVHandler != null) {
						mWVHandler.sendEmptyMessageDelayed(2, LOADING_GAP);
					}
					break;
				case 2:
					tv_gg_load.setText("加载中.");
					if (mWVHandler != null) {
						mWVHandler.sendEmptyMessageDelayed(0, LOADING_GAP);
					}
					break;
				default:
					break;
			}
		}
	};



	@Override
	public void onClick(View v) {}

	/**
	 * 加载竞猜Web页面
	 *
	 * @param Url
	 * 		页面地址
	 */
	private void loadingWebView(String Url) {
		mWebView.loadUrl(Url);

		mWebView.getSettings().setJavaScriptEnabled(true);

		mWebView.getSettings().setDefaultTextEncodingName("GBK");
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true keeps the WebView from loading the link, so only URLs that match
				// WEB_URL's scheme, host and port navigate inside it.
				return !isSameHost(WEB_URL, url);
			}
		});
		// Page script reaches the WebAppinterface methods below through a global object named
		// android.
		mWebView.addJavascriptInterface(new WebAppinterface(mActivity), "android");
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}
		});
	}

	/** Whether url has the scheme, host and port of pageUrl. */
	public static boolean isSameHost(String pageUrl, String url) {
		if (url == null) {
			return false;
		}
		Uri base = Uri.parse(pageUrl);
		Uri target = Uri.parse(url);
		// Uri.getPort returns -1 when no port is written, so a URL with an explicit default port
		// does not match one without a port. A target without a host also yields false.
		return base.getScheme() != null && base.getScheme().equalsIgnoreCase(target.getScheme())
				&& base.getHost() != null && base.getHost().equalsIgnoreCase(target.getHost())
				&& base.getPort() == target.getPort();
	}

	/**
	 * 给WebView发送竞猜开奖结果数据
	 *
	 * @param response
	 * 		开奖结果数据
	 */
	public void SendGGGameRequestToWeb(final JSONObject response) {
		if (mWebView == null || response == null) {
			return;
		}

		Log.i("rrrr", "javascript--onGameResponse: " + response.toString());
		// 转义反斜杠和单引号，保证数据作为JS字符串原样传入
		String escaped = response.toString().replace("\\", "\\\\").replace("'", "\\'");
		mWebView.loadUrl("javascript:onGameResponse('" + escaped + "')");
	}

	/**
	 * 给WebView发送竞猜秀币数量
	 *
	 * @param nGoldNow
	 * 		秀币
	 */
	public void SendGGGameCooinsToWeb(final int nGoldNow) {
		if (mWebView == null) {
			return;
		}
		Log.i("rrrr", "javascript--SendGGGameCooinsToWeb:秀币：" + nGoldNow);

		JSONObject params = new JSONObject();
		try {
			params.put("gold_now", nGoldNow);
			// The object holds one key and an int, so its text has no single quote or backslash to
			// escape; 120 gives onRecharge('{"gold_now":120}').
			mWebView.loadUrl("javascript:onRecharge('" + params.toString() + "')");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 给WebView发送秀币、积分兑换结果数据
	 *
	 * @param nGoldNow
	 * 		秀币
	 * @param nScoreNow
	 * 		积分
	 */
	public void SendGGGameExchangeInforToWeb(final int nGoldNow, final int nScoreNow) {
		if (mWebView == null) {
			return;
		}
		Log.i("rrrr", "javascript--SendGGGameExchangeInforToWeb:秀币： " + nGoldNow + "-- 积分：" + nScoreNow);

		JSONObject params = new JSONObject();
		try {
			params.put("gold_now", nGoldNow);
			params.put("score_now", nScoreNow);
			// As in SendGGGameCooinsToWeb, only int values are put, so the quoted argument needs
			// no escaping.
			mWebView.loadUrl("javascript:onExchange('" + params.toString() + "')");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 通过Socket发送reqInit命令
	 * <p/>
	 * 发送reqInit命令的条件是: 1.WebView加载完毕且还未发送过reqInit 2.Socket已经连接
	 */
	public void sendGGGameInitToWeb() {
		try {
			// State 1 means the page has reported gameInit and no reqInit has gone out since then.
			// If the socket is not connected, nothing is sent and the state stays 1 for a later
			// call.
			if (mWebViewLoadingState == 1 && mActivity != null && mActivity.getSocketClient() != null && mActivity.getSocketClient().isConnected()) {
				try {
					JSONObject json = new JSONObject();
					json.put("cmd", "reqInit");
					mActivity.getSocketClient().sendGuessGame(json);
					// The state advances only after the send, so a later call cannot send reqInit
					// a second time for this connection.
					mWebViewLoadingState = 2;
					Log.e("rrrr", "reqInit");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Log.e("rrrr", "webview loading not successed or already loaded....." + mWebViewLoadingState);
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Socket断开时，将已发送reqInit的状态退回为1，等待重新发送reqInit
	 */
	public void updateWebViewLoadingStateWhenSocketDisconnet() {
		// Only state 2 rolls back; a page that is still loading stays at 0, so reqInit still waits
		// for gameInit.
		if (mWebViewLoadingState == 2) {
			mWebViewLoadingState = 1;
		}
		Log.i("rrrr", "webview updateWebViewLoadingStateWhenSocketDisconnet....." + mWebViewLoadingState);
	}

	/**
	 * 显示或隐藏竞猜区域
	 *
	 * @param bIvTwistVisibil
	 * 		是否显示
	 */
	public void setExpandAll(boolean bIvTwistVisibil) {
		fl_video.setVisibility(bIvTwistVisibil ? View.VISIBLE : View.GONE);
	}

	/**
	 * 释放WebView并停止加载提示的刷新
	 */
	public void clear() {
		if (fl_video != null && mWebView != null) {
			// The WebView is detached from its container before it is destroyed.
			fl_video.removeView(mWebView);
			mWebView.destroy();
		}

		if (mWVHandler != null) {
			mWVHandler.removeCallbacksAndMessages(null);
		}
		// With the field null, the guards in initViews and in the label handler skip any
		// rescheduling.
		mWVHandler = null;
	}


	/**
	 * Web同竞猜交互界面
	 * <p/>
	 */
	public class WebAppinterface {

		private Context context;

		public WebAppinterface(Context context) {
			this.context = context;
		}

		/**
		 * JavascriptInterface methods run on a WebView background thread, so they post codes here
		 * to do UI work on the thread that created this object: 1 exit, 2 page loaded, 3 recharge,
		 * 4 exchange.
		 */
		private Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 1:
						// 退出
						mActivity.onBackPressed();
						break;
					case 2:
						// 加载完成
						mWebViewLoadingState = 1;
						if (fl_video != null && tv_gg_load != null) {
							fl_video.removeView(tv_gg_load);
						}
						if (mWVHandler != null) {
							mWVHandler.removeCallbacksAndMessages(null);
						}
						sendGGGameInitToWeb();
						break;
					case 3:
						// 充值
						if (mActivity != null) {
							mActivity.showRecharge();
						}
						break;
					case 4:
						// 兑换
						if (mActivity != null) {
							mActivity.openExchange();
						}
						break;
				}
				super.handleMessage(msg);
			}
		};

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
			// Unlike the other bridge methods, this one forwards straight to the socket without
			// going through mHandler. Text that is not valid JSON is logged and dropped.
			Log.e("rrrr", "gameRequest: " + requestClientString.toString());
			try {
				JSONObject request = new JSONObject(requestClientString);
				mActivity.getSocketClient().sendGuessGame(request);
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e("rrrr", "gameRequest: " + e.getMessage());
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
			case R.id.wb_touch_view:
				mActivity.switchLiveAnim(LevelConfig.LiveEntryState.LAE_NULL);
				break;
			default:
				break;
		}
		return false;
	}
}
