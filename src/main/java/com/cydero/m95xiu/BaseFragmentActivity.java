/*
 * Base activity for fragment-hosting screens that reports each screen to two analytics libraries.
 * On every resume and pause it sends a page event keyed by the subclass's pageName and starts or
 * ends a page session with the same name.
 */
package com.cydero.m95xiu;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.tendcloud.tenddata.TalkingDataGA;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * fragment跳转activity基类
 *
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

	/**
	 * Subclasses assign this before onResume; otherwise events are reported under "default".
	 */
	protected String pageName = "default";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onPause() {
		super.onPause();
		TalkingDataGA.onPause(this);

		// The event key differs between pause and resume, so both transitions can be told apart
		// under the same "pageName" event.
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("factivity_onPause", pageName);
		TalkingDataGA.onEvent("pageName", parameters);

		// onPageStart and onPageEnd are matched by name, so pageName should not change while the
		// screen is resumed.
		MobclickAgent.onPageEnd(pageName);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		TalkingDataGA.onResume(this);

		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("factivity_onResume", pageName);
		TalkingDataGA.onEvent("pageName", parameters);

		MobclickAgent.onPageStart(pageName);
		MobclickAgent.onResume(this);
	}
}
