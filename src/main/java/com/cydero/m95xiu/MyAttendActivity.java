/*
 * Shows the user's follow list by supplying an AttentionFragment to the titled fragment base
 * activity, and opens WelcomeActivity when it closes.
 */
package com.cydero.m95xiu;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.cydero.m95xiu.application.LokApp;
import com.cydero.m95xiu.fragment.AttentionFragment;
import com.cydero.m95xiu.util.AndroidUtils;

public class MyAttendActivity extends BaseFragmentActivityWithTitle {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the base class can already read the page name.
		pageName = "我的关注";
		super.onCreate(savedInstanceState);
	}

	@Override
	public Fragment getFragment() {
		return new AttentionFragment();
	}

	@Override
	public void finish() {
		if (LokApp.getInstance() != null && LokApp.getInstance().isInitialized()) {
			// Opens the welcome screen before closing, but only once the application reports that
			// it has finished initialising.
			AndroidUtils.startActivityWithExtras(this, WelcomeActivity.class, null);
		}
		super.finish();
	}
}
