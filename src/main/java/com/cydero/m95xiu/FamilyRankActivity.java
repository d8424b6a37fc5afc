/*
 * Hosts a FamilyRankFragment in the title-less fragment activity, setting pageName before
 * super.onCreate runs.
 */
package com.cydero.m95xiu;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.cydero.m95xiu.fragment.FamilyRankFragment;

public class FamilyRankActivity extends BaseFragmentActivityWithoutTitle {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		pageName = "帮会排行";
		super.onCreate(savedInstanceState);
	}

	@Override
	public Fragment getFragment() {
		return new FamilyRankFragment();
	}
}
