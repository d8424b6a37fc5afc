/*
 * Base activity that shows a subclass-supplied fragment in a container layout with no title bar
 * and reports resume and pause to two analytics libraries under pageName. onCreate calls
 * initFragment, which inflates the layout and replaces the container content with getFragment().
 * Back finishes the activity directly.
 */
package com.cydero.m95xiu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.callback.FragmentProvider;
import com.tendcloud.tenddata.TalkingDataGA;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * fragment跳转activity基类
 * 
 */
public abstract class BaseFragmentActivityWithoutTitle extends FragmentActivity implements FragmentProvider {

	/**
	 * Used only for analytics here; set it before onResume so events are not reported as
	 * "default".
	 */
	public String pageName = "default";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initFragment();
	}

	protected void initFragment() {
		setContentView(R.layout.activity_contenter_notitle);
		Fragment mFragment = getFragment();
		// The transaction is committed asynchronously, so the fragment's views are not yet
		// attached when onCreate returns.
		getSupportFragmentManager().beginTransaction().replace(R.id.contenter, mFragment).commit();
	}

	@Override
	protected void onPause() {
		super.onPause();
		TalkingDataGA.onPause(this);
		
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("factivity_onPause", pageName);
		TalkingDataGA.onEvent("pageName", parameters);
		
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
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			this.finish();
			return true;
		}
		// Back finishes the activity; every other key, including volume, gets the default
		// handling.
		return super.onKeyDown(keyCode, event);
	}
}
