/*
 * Shows the level-privilege page in a WebView. The page URL is built from the stored user's uid
 * and session id. Links the page opens are loaded in the same WebView, and the view is destroyed
 * along with the activity.
 */
package com.cydero.m95xiu;

import android.os.Build;
import android.os.Bundle;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.View.TitleBar;
import com.cydero.m95xiu.util.AppPreferences;

public class LevelPrivilegeActivity extends BaseActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_level_privilege_layout);
        new TitleBar(this).setTitles("返回", "等级特权");
        initView();
        loadPrivilegePage();
    }

    private void initView() {
        webView = (WebView) findViewById(R.id.wv);
    }

    private void loadPrivilegePage() {
        webView.getSettings().setDefaultTextEncodingName("UTF8");
        // 设置setWebChromeClient对象
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });
        // 设置不使用系统处理url
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String urlString) {
                // Loading the URL here and returning true keeps every followed link inside this
                // WebView, so none is handed to an external browser.
                view.loadUrl(urlString);
                return true;
            }
        });
        // 禁用JavaScript
        webView.getSettings().setJavaScriptEnabled(false);
        // 是否支持多窗口
        webView.getSettings().setSupportMultipleWindows(true);
        // The check is strictly greater than 21, so devices on API 21 itself keep the default
        // mixed-content setting, even though setMixedContentMode exists from API 21.
        if (Build.VERSION.SDK_INT > 21) {
            // 以兼容模式加载混合内容
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // The uid and session id are read from AppPreferences when the page loads, so they follow
        // whichever user is stored at that moment; is_ios is always sent as 2.
        String privilegeUrl = "https://www.showroom.example/Userlevelprivilege/phoneprivilege?" +
                "uid=" + AppPreferences.getInstance().getUser().getuId() + "&session_id=" +
                AppPreferences.getInstance().getUser().getuSessionId() + "&is_ios=2";
        webView.loadUrl(privilegeUrl);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed after super.onDestroy, and only if initView has assigned it.
        if (webView != null) {
            webView.destroy();
        }
    }
}
