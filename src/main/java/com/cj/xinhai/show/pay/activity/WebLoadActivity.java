/*
 * Shows a web page in a full-height WebView under a title bar built from the intent extras. Links
 * open inside this WebView, and the back key walks the page history before closing the screen. The
 * page's own title replaces the centre text only when no title extra was given.
 */
package com.cj.xinhai.show.pay.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.cj.xinhai.show.pay.view.TitleView;

/**
 * 网页界面. Extras: "web_url" the page, "web_title" the title (else the page's own title),
 * "left_sub" the text of the left (back) button.
 */
public class WebLoadActivity extends BasePayActivity {
    private WebView webView;
    private TitleView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageName = "网页界面";
        Bundle extras = getIntent().getExtras();
        // A missing extras bundle is handled like missing keys, so each value is null.
        String url = extras == null ? null : extras.getString("web_url");
        final String title = extras == null ? null : extras.getString("web_title");
        String leftText = extras == null ? null : extras.getString("left_sub");

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        titleView = new TitleView(this);
        titleView.setLeftText(leftText == null ? "返回" : leftText);
        if (title != null) {
            titleView.setCenterText(title);
        }
        titleView.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        root.addView(titleView);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link in this view and returning true keeps navigation inside the
                // screen instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                // Uses the title captured from the intent, so a fixed title wins over every page
                // title.
                if (title == null && pageTitle != null) {
                    titleView.setCenterText(pageTitle);
                }
            }
        });
        root.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        // Without a URL the screen shows an empty WebView.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // Goes back one page while the WebView has history. Only at its first page does back close
        // the screen.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Destroys the WebView together with the screen so it stops loading and frees what it
            // holds.
            webView.destroy();
        }
        super.onDestroy();
    }
}
