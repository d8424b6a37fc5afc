/*
 * Shows four family upgrade reward tiers, each a FamilyRewardSJView filled with a color, a level
 * range, reward text and the current user's family level, which is read once when the view is
 * created.
 */
package com.cydero.m95xiu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.View.FamilyRewardSJView;
import com.cydero.m95xiu.util.AppPreferences;

/**
 * 升级奖励
 */
public class UpgradeRewardFragment extends BaseFragment {
	
	private String rewardType;
	/**
	 * Four slots, one for each item view looked up in onCreateView.
	 */
	private FamilyRewardSJView[] rewardViews = new FamilyRewardSJView[4];
	private int familyLevel;

	public static UpgradeRewardFragment newInstance(String type) {
		UpgradeRewardFragment fragment = new UpgradeRewardFragment();
		Bundle bd = new Bundle();
		bd.putString("type", type);
		fragment.setArguments(bd);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// title and rewardType are set before super.onCreate runs.
		title = "升级奖励";
		Bundle bd = getArguments();
		if(bd != null){
			rewardType = bd.getString("type");
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_sj, null);
		rewardViews[0] = (FamilyRewardSJView)rootView.findViewById(R.id.item_1);
		rewardViews[1] = (FamilyRewardSJView)rootView.findViewById(R.id.item_2);
		rewardViews[2] = (FamilyRewardSJView)rootView.findViewById(R.id.item_3);
		rewardViews[3] = (FamilyRewardSJView)rootView.findViewById(R.id.item_4);
		
		// An exception anywhere along the chain from preferences to family level is swallowed,
		// which leaves familyLevel at its default of 0.
		try {
			familyLevel = AppPreferences.getInstance().getUser().getUserFamily().getFamilyLevel();
		} catch (Exception e) {
		}
		// Level bands are 0-39, 40-59, 60-79 and 80-99, passed with tier numbers 1 to 4. The first
		// two tiers pass null as their second text.
		rewardViews[0].setData(0xff666666, "0-39", getString(R.string.sj_1_u), null, familyLevel, 1);
		rewardViews[1].setData(0xff00b0ff, "40-59", getString(R.string.sj_2_u), null, familyLevel ,2);
		rewardViews[2].setData(0xffffa726, "60-79", getString(R.string.sj_3_u), getString(R.string.sj_3_d), familyLevel, 3);
		rewardViews[3].setData(0xffff1744, "80-99", getString(R.string.sj_4_u), getString(R.string.sj_3_d), familyLevel, 4);
		
		return rootView;
	}
}
