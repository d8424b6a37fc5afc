/*
 * Hosts the single fragment returned by getFragment() inside R.id.contenter and puts a title bar
 * over it with a back label and pageName as the title. The activity lifecycle drives page
 * tracking: every onResume sends a TalkingData event and starts an Umeng page, and every onPause
 * sends the matching event and ends that page, all keyed by pageName. The Back key finishes the
 * activity instead of going through the default handling.
 */
package com.cydero.m95xiu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.View.TitleBar;
import com.cydero.m95xiu.callback.FragmentProvider;
import com.tendcloud.tenddata.TalkingDataGA;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Base activity that hosts one fragment from getFragment() under a title bar and reports page
 * visits to TalkingData and Umeng using pageName.
 */
public abstract class BaseFragmentActivityWhitTitle extends FragmentActivity
        implements FragmentProvider {
    protected TitleBar titleBar;
    /**
     * Used both as the title and as the analytics page key. initContent runs inside onCreate, so a
     * subclass that changes this only after super.onCreate returns keeps "default" in the title
     * but has its new value in the later onResume and onPause reports.
     */
    public String pageName = "default";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContent();
    }

    /**
     * 初始化UI，添加FM，标题
     */
    protected void initContent() {
        setContentView(R.layout.activity_fmcontenter);
        // getFragment() is called again each time this runs; replace swaps out whatever fragment
        // is already in R.id.contenter, so a second call leaves one fragment there, not two.
        Fragment fm = getFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.contenter, fm).commit();
        titleBar = new TitleBar(this);
        titleBar.setTitles("返回", pageName);

    }

    @Override
    protected void onPause() {
        super.onPause();

        TalkingDataGA.onPause(this);
        Map<String, Object> map = new HashMap<>();
        // The event key tells pause apart from resume: both events are logged under "pageName"
        // with pageName as the value.
        map.put("factivity_onPause", pageName);
        TalkingDataGA.onEvent("pageName", map);

        // onPageEnd closes the page opened by onPageStart in onResume and uses the same pageName
        // string, so changing pageName between the two calls would split the pair.
        MobclickAgent.onPageEnd(pageName);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        TalkingDataGA.onResume(this);
        Map<String, Object> map = new HashMap<>();
        map.put("factivity_onResume", pageName);
        TalkingDataGA.onEvent("pageName", map);

        MobclickAgent.onPageStart(pageName);
        MobclickAgent.onResume(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
        }
        // Back finishes the activity; every other key gets the default handling.
        return super.onKeyDown(keyCode, event);
    }

}
