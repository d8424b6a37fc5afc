/*
 * Hosts FamilyDetailFragment for the family whose id comes from the family_id extra. Without
 * extras, the fragment gets a null id.
 */
package com.cydero.m95xiu;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.cydero.m95xiu.fragment.FamilyDetailFragment;

public class FamilyDetailActivity extends BaseFragmentActivityWithoutTitle{

	private String familyId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		pageName = "帮会详情";

		// Read before super.onCreate, so familyId is already set if base setup calls getFragment.
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			familyId = bundle.getString("family_id");
		}

		super.onCreate(savedInstanceState);
	}

	@Override
	public Fragment getFragment() {
		return FamilyDetailFragment.newInstance(familyId);
	}
}
