/*
 * Supplies a new CustomerServiceFragment from getFragment() to its titled base activity, and sets
 * the page name and title bar text after the base setup.
 */
package com.cydero.m95xiu;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.cydero.m95xiu.fragment.CustomerServiceFragment;

public class SericeCenterActivity extends BaseFragmentActivityWithTitle{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pageName = "客服中心";
		titleBar.setTitles("返回", "客服中心");
	}
	
	@Override
	public Fragment getFragment() {
		return new CustomerServiceFragment();
	}
	
}
