/*
 * Shows the customer-service page built by ApiRequest.buildApiUrl in a WebView with JavaScript on,
 * and routes its links through a custom WebViewClient. tel: links go to a phone app. QQ chat links
 * open QQ when the package check in onCreate found it installed, and show a toast otherwise. Every
 * other link loads in the same WebView, and resource requests are logged and passed to the default
 * handling.
 */
package com.cydero.m95xiu.fragment;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.util.ApiRequest;
import com.cydero.m95xiu.util.AndroidUtils;

public class CustomerServiceFragment extends BaseFragment {


    private WebView webView;
    /**
     * Checked once in onCreate, so installing or removing QQ afterwards is not noticed until the
     * fragment is created again.
     */
    private boolean qqInstalled;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = "联系客服";
        qqInstalled = AndroidUtils.isPackageInstalled("com.tencent.mobileqq");
        Log.v("ffff", "QQ installed-->" + qqInstalled);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = LayoutInflater.from(activity).inflate(R.layout.f_server, null);
        return rootView;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        webView = (WebView) rootView.findViewById(R.id.wv_server);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.loadUrl(ApiRequest.buildApiUrl("/api/customerServerInfo.php"));
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view,
                                                    String url) {
                Log.v("ffff", "OverrideUrlLoading-->" + url);
                // tel: links go to whatever app handles ACTION_VIEW for them; if none exists, the
                // ActivityNotFoundException is caught and the tap has no effect.
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                } else if (url.startsWith("mqqwpa://im/chat?chat_type=wpa")) {
                    webView.loadUrl(ApiRequest.buildApiUrl("/api/customerServerInfo.php"));
                    if (qqInstalled) {
                        try {
                            Intent intent = new Intent(
                                    Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        AndroidUtils.showToast(getActivity(), "请先安装QQ");
                    }
                    return false;
                } else {
                    // Any other link is loaded inside this same WebView rather than in an external
                    // browser.
                    webView.loadUrl(url);
                }
                return true;
            }

            @Override
            @SuppressLint("NewApi")
            public WebResourceResponse shouldInterceptRequest(WebView view,
                                                              String url) {
                Log.v("ffff", "InterceptRequest-->" + url);
                if (url.startsWith("http") || url.startsWith("https")) {
                    return super.shouldInterceptRequest(view, url);
                }
                // Non-http resource requests are not handed to other apps. This method runs off
                // the UI thread and returns null, so the WebView still loads the resource itself.
                return null;
            }
        });
    }
}
