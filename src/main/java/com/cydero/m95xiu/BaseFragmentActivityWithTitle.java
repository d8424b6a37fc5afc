/*
 * Base activity that puts a subclass-supplied fragment into a titled container layout and reports
 * resume and pause to two analytics libraries under pageName. During onCreate, initFragment
 * inflates the layout, replaces the container content with getFragment(), and builds a TitleBar
 * whose title is pageName. Back finishes the activity directly.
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
 * fragment跳转activity基类
 * 
 */
public abstract class BaseFragmentActivityWithTitle extends FragmentActivity implements FragmentProvider {
	protected TitleBar titleBar;
	/**
	 * Read by initFragment during super.onCreate, so a subclass must set it before calling
	 * super.onCreate for the title to show it instead of "default".
	 */
	public String pageName = "default";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initFragment();
	}

	/**
	 * getFragment is called once per onCreate; a recreated activity calls it again and replaces
	 * whatever fragment the manager restored into the container.
	 */
	protected void initFragment() {
		setContentView(R.layout.activity_fmcontenter);
		Fragment mFragment = getFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.contenter, mFragment).commit();
		titleBar = new TitleBar(this);
		// The left text is fixed and the centre title is the current pageName; later changes to
		// pageName do not update the bar.
		titleBar.setTitles("返回", pageName);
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
		// Back finishes the activity; every other key gets the default handling.
		return super.onKeyDown(keyCode, event);
	}
}
