/*
 * Shows one web page in a WebView with JavaScript on, with its URL passed in through newInstance.
 * Tapped links are not followed in place: each one opens WebHelpActivity with that URL, so this
 * fragment stays on its first page.
 */
package com.cydero.m95xiu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.WebHelpActivity;
import com.cydero.m95xiu.util.AndroidUtils;

public class NoviceGuideFragment extends BaseFragment {


    private WebView webView;
    private String url;

    /**
     * Stores the URL under "new_frg_url", the key onCreate reads back. A fragment created without
     * arguments gets an empty url.
     */
    public static NoviceGuideFragment newInstance(String url) {
        NoviceGuideFragment frg = new NoviceGuideFragment();
        Bundle b = new Bundle();
        b.putString("new_frg_url", url);
        frg.setArguments(b);
        return frg;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        title = "新手宝典";
        super.onCreate(savedInstanceState);

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            url = bundle.getString("new_frg_url");
        } else {
            url = "";
        }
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
        webView.loadUrl(url);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Bundle b = new Bundle();
                b.putString("new_frg_url", url);
                AndroidUtils.startActivityWithExtras(getActivity(), WebHelpActivity.class, b);
                return true;
            }
        });
    }
}
