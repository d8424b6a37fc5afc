/*
 * Base for the pay screens. In onResume and onPause it reports page starts, page ends and session
 * time to MobclickAgent. It uses the pageName that a subclass sets in onCreate, before the first
 * onResume.
 */
package com.cj.xinhai.show.pay.activity;

import android.app.Activity;
import android.os.Bundle;

import com.umeng.analytics.MobclickAgent;

/**
 * 支付模块界面基类: subclasses set pageName in onCreate for the page statistics.
 */
public class BasePayActivity extends Activity {
    protected String pageName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(pageName); // 统计页面
        MobclickAgent.onResume(this);// 统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
        MobclickAgent.onPause(this);
    }
}
