/*
 * Hosts a fruit game page in a WebView inside a live activity, sizes the video container to 4:3,
 * animates a loading label and bridges calls between page scripts and the activity. The
 * constructor runs initViews, which loads the page and starts the loading animation on mWVHandler.
 * The page calls methods on the "android" interface, and each method posts a code to a main-thread
 * Handler that runs the matching activity action. When the page reports init, the loading UI is
 * removed and, if the activity's socket is connected, a game init request is sent. Results go back
 * to the page as javascript: URLs calling onGameResponse, onRecharge and onExchange, and clear()
 * destroys the WebView and stops the animation.
 */
package com.cydero.m95xiu.live.ggwebview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.live.fruitgame.LiveFruitGameActivity;
import com.cydero.m95xiu.util.AndroidUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveFruitGameWebView implements View.OnClickListener {

    public static String WEB_URL = "http://image.example/fruit/fruit_app/index.html";
    private static final String TAG = "fruit_webview";
    /**
     * Delay in milliseconds between frames of the loading label animation.
     */
    private static final long LOADING_GAP = 500;

    private LiveFruitGameActivity mActivity;
    private WebView mWebView;
    private RelativeLayout fl_video;
    private View wb_touch_view;
    private TextView tv_gg_load;

    public LiveFruitGameWebView(LiveFruitGameActivity mActivity) {
        this.mActivity = mActivity;
        initViews();
    }

    /**
     * Load progress: 0 until the page calls fruitGameInit, 1 once the page is ready but no game
     * init request has gone out, and 2 after sendFruitGameInitToWeb has sent one.
     */
    private int mWebViewLoadingState = 0;

    private void initViews() {
        int screenWidth = AndroidUtils.getDisplayWidth(mActivity);
        // Height is three quarters of the width, rounded up to an even number. For example, width
        // 1082 gives 811, which becomes 812, while width 1080 gives 810 and stays as it is.
        int videoHeight = screenWidth * 3 / 4;
        if (videoHeight % 2 != 0) {
            videoHeight = videoHeight + 1;
        }
        fl_video = (RelativeLayout) mActivity.findViewById(R.id.fl_video);
        fl_video.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, videoHeight));
        tv_gg_load = (TextView) mActivity.findViewById(R.id.tv_gg_load);
        wb_touch_view = mActivity.findViewById(R.id.wb_touch_view);
        // The touch view covers the WebView while it loads, so taps go to showAnchorInfo until
        // page init hides it.
        wb_touch_view.setOnClickListener(this);
        wb_touch_view.setVisibility(View.VISIBLE);
        mWebView = (WebView) mActivity.findViewById(R.id.guess_game_wb);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        loadingWebView(WEB_URL);
        // Field initializers run before the constructor body, so mWVHandler is already set here
        // even though it is declared further down.
        if (mWVHandler != null) {
            mWVHandler.sendEmptyMessageDelayed(0, LOADING_GAP);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wb_touch_view:
                if (wb_touch_view.getVisibility() == View.VISIBLE) {
                    mActivity.showAnchorInfo();
                }
                break;
            default:
                break;
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadingWebView(String url) {
        mWebView.loadUrl(url);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDefaultTextEncodingName("GBK");
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true cancels navigation, so the WebView only loads URLs that
                // LiveGGWebView.isSameHost matches to the host of WEB_URL.
                return !LiveGGWebView.isSameHost(WEB_URL, url);
            }
        });
        // Page scripts reach WebAppinterface's @JavascriptInterface methods through the global
        // name "android".
        mWebView.addJavascriptInterface(new WebAppinterface(mActivity), "android");
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

        });
    }

    public void sendFruitGameRequestToWeb(JSONObject json) {
        if (mWebView != null && json != null) {
            Log.i(TAG, "javascript--onGameResponse: " + json.toString());
            // Escape for use inside a single-quoted JavaScript string literal
            String payload = json.toString().replace("\\", "\\\\").replace("'", "\\'");
            // Backslashes are doubled before quotes are escaped, so the added backslashes are not
            // doubled again. For example, a'b is sent as a\'b.
            mWebView.loadUrl("javascript:onGameResponse('"
                    + payload + "')");
        }
    }

    public void sendFruitGameCoinsToWeb(int coins) {
        if (mWebView != null) {
            Log.i(TAG, "javascript--SendfruitGameCoinsToWeb :秀币：" + coins);
            JSONObject mJSONObject = new JSONObject();
            try {
                mJSONObject.put("gold_now", coins);
                // The payload is not escaped because it holds only a number. For example, 120
                // coins loads javascript:onRecharge('{"gold_now":120}').
                mWebView.loadUrl("javascript:onRecharge('"
                        + mJSONObject.toString() + "')");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    public void sendFruitGameExchangeInforToWeb(int coins, int score) {
        if (mWebView != null) {
            Log.i(TAG, "javascript--SendFruitGameExchangeInforToWeb: 秀币： " + coins + "-- 积分："
                    + score);
            JSONObject mJSONObject = new JSONObject();
            try {
                mJSONObject.put("gold_now", coins);
                mJSONObject.put("score_now", score);
                // Sends both balances in one object, for example {"gold_now":120,"score_now":30},
                // to the page's onExchange.
                mWebView.loadUrl("javascript:onExchange('"
                        + mJSONObject.toString() + "')");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    public void sendFruitGameInitToWeb() {
        try {
            // The request is sent only when the state is 1 and the socket is connected. Moving to
            // 2 makes repeat calls take the else branch, so the init request goes out once for
            // each ready or reconnect cycle.
            if (mWebViewLoadingState == 1 && mActivity != null && mActivity.getGameSocket() != null && mActivity.getGameSocket().isConnected()) {
                mActivity.getGameSocket().requestGameInit((JSONObject) null);
                mWebViewLoadingState = 2;
                Log.i("fruit_game", "初始化请求  初始化webview数据");
            } else {
                Log.e("rrrr", "webview loading not successed or already loaded....." + mWebViewLoadingState);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void updateWebViewLoadingStateWhenSocketDisconnet() {
        // Moving state 2 back to 1 lets a later sendFruitGameInitToWeb call send the init request
        // again after the socket drops. States 0 and 1 are left unchanged.
        if (mWebViewLoadingState == 2) {
            mWebViewLoadingState = 1;
        }
        Log.i("rrrr", "webview updateWebViewLoadingStateWhenSocketDisconnet....." + mWebViewLoadingState);
    }

    public class WebAppinterface {
        /**
         * JavascriptInterface methods run on a WebView background thread, so they only post
         * message codes. This Handler then runs the activity and view work on the looper of the
         * thread that built the interface in loadingWebView.
         */
        private Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        mActivity.showAnchorInfo();
                        break;
                    case 2:
                        // The state is set to 1 before sendFruitGameInitToWeb is called so that
                        // its check can pass. If the socket is not connected yet, the state stays
                        // at 1.
                        mWebViewLoadingState = 1;
                        if (fl_video != null && tv_gg_load != null) {
                            fl_video.removeView(tv_gg_load);
                        }
                        if (mWVHandler != null) {
                            // Stops the loading dot animation now that the page has loaded.
                            mWVHandler.removeCallbacksAndMessages(null);
                        }
                        sendFruitGameInitToWeb();
                        // Hiding the touch overlay sends later taps to the page itself instead of
                        // showAnchorInfo.
                        wb_touch_view.setVisibility(View.GONE);
                        break;
                    case 3:
                        if (mActivity != null) {
                            mActivity.openRechargePage();
                        }
                        break;
                    case 4:
                        if (mActivity != null) {
                            mActivity.openExchange();
                        }
                        break;
                    case 5:
                        if (mActivity != null) {
                            mActivity.requestGameRefresh();
                        }
                        break;
                }
                super.handleMessage(msg);
            }
        };
        private Context context;

        public WebAppinterface(Context context) {
            this.context = context;
        }


        @JavascriptInterface
        public void showExit() {
            if (mHandler != null) {
                Log.e(TAG, "exit");
                // Code 1 makes the Handler call showAnchorInfo, the same action the touch overlay
                // triggers.
                mHandler.sendEmptyMessage(1);
            }
        }

        @JavascriptInterface
        public void fruitGameInit() {
            if (mHandler != null) {
                Log.e(TAG, "gameInit...");
                mHandler.sendEmptyMessage(2);
            }
            Log.e(TAG, "gameInit...");
        }

        @JavascriptInterface
        public void recharge() {
            if (mHandler != null) {
                Log.e(TAG, "recharge...");
                mHandler.sendEmptyMessage(3);
            }
        }

        @JavascriptInterface
        public void exchange() {
            if (mHandler != null) {
                Log.e(TAG, "exchange...");
                mHandler.sendEmptyMessage(4);
            }
        }

        @JavascriptInterface
        public void getUserList() {
            if (mHandler != null) {
                Log.e(TAG, "getUserList ...");
                // Code 5 makes the activity request a game refresh.
                mHandler.sendEmptyMessage(5);
            }
        }

        @JavascriptInterface
        public void gameRequest(String json) {
        }

    }

    public void setExpandAll(boolean b) {
        // Toggles the whole video container, WebView included, without touching the page or its
        // state.
        fl_video.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onHomeClick() {
    }

    public void clear() {
        if (fl_video != null && mWebView != null) {
            // The WebView is detached from the layout before destroy() is called on it.
            fl_video.removeView(mWebView);
            mWebView.destroy();
        }
        if (mWVHandler != null) {
            mWVHandler.removeCallbacksAndMessages(null);
        }
        // With mWVHandler set to null, a message that is being handled cannot schedule the next
        // frame, so the animation cannot restart after clear().
        mWVHandler = null;
    }

    // Cycles the loading text dots while the page loads
    private Handler mWVHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Frames cycle 0, 1, 2, 0 with "..", "..." and ".", each shown for LOADING_GAP. The
            // loop repeats every 1.5 seconds until page init or clear() removes the pending
            // messages.
            switch (msg.what) {
                case 0:
                    tv_gg_load.setText("加载中..");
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


}
