/*
 * Shows the family reputation rankings as two tabs, a daily board and an overall board, each page
 * built by FamilyReputationFragment with "day" or "top". One click handler serves the back button,
 * the control icon and the popup's outer frame. The icon opens a full-screen popup menu below the
 * title bar, and tapping the frame or pressing back closes it. The back button is hidden when the
 * host is MainActivity and otherwise finishes the host activity.
 */
package com.cydero.m95xiu.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.MainActivity;
import com.cydero.m95xiu.adapter.FamilyMenuAdapter;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class FamilyRankFragment extends BaseFragment implements View.OnClickListener {
	private RelativeLayout titleLayout;
	private ImageView controlIcon;
	private TabPageIndicator tabIndicator;
	private ViewPager pager;
	private PopupWindow controlPopup;
	private TextView backButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		title = "帮会排行Fragment";
		rootView = inflater.inflate(R.layout.fragment_family_rank, null);
		initViews();
		return rootView;
	}

	private void initViews() {
		titleLayout = (RelativeLayout) rootView.findViewById(com.cj.xinhai.show.pay.R.id.rl_title);
		controlIcon = (ImageView) rootView.findViewById(R.id.iv_family_control);
		tabIndicator = (TabPageIndicator) rootView.findViewById(R.id.tpi);
		pager = (ViewPager) rootView.findViewById(R.id.vp);
		backButton=(TextView) rootView.findViewById(R.id.tv_back);
		if(activity instanceof MainActivity){
			backButton.setVisibility(View.GONE);
		}else{
			backButton.setVisibility(View.VISIBLE);
		}
		backButton.setOnClickListener(this);
		// The title list sets the page count; its order must match getItem, where position 0 is
		// the daily board.
		List<String> titles=new ArrayList<String>();
		titles.add("声望日榜");
		titles.add("声望总榜");
		// Uses the child fragment manager so the pages belong to this fragment.
		pager.setAdapter(new RankPagerAdapter(getChildFragmentManager(), titles));
		tabIndicator.setViewPager(pager);
		controlIcon.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			activity.finish();
			break;
			
		// Clicks on the popup's outer frame reach this handler because showControlPopup registers
		// this fragment as the frame's listener.
		case R.id.fl_parent:
			if (controlPopup != null && controlPopup.isShowing()) {
				controlPopup.dismiss();
			}
			break;
		case R.id.iv_family_control:
			// Ignores the icon while a popup is showing, so at most one is open from here.
			if (controlPopup != null && controlPopup.isShowing()) {
				return;
			}
			showControlPopup(titleLayout);
			break;
		default:
			break;
		}
	}

	private void showControlPopup(View v) {
		// A fresh popup view, adapter and window are built on every open; controlPopup always
		// refers to the latest one.
		View view = LayoutInflater.from(activity).inflate(R.layout.pop_family_control,
				null);
		FrameLayout frameLayout = (FrameLayout) view
				.findViewById(R.id.fl_parent);
		frameLayout.setOnClickListener(this);
		ListView listView = (ListView) view.findViewById(R.id.lv_pop);
		FamilyMenuAdapter familyMenuAdapter = new FamilyMenuAdapter(activity);
		listView.setAdapter(familyMenuAdapter);
		controlPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		familyMenuAdapter.setPopupWindow(controlPopup);
		// Focusable so the content view can receive the back key handled below; the background
		// drawable is fully transparent (color 0).
		controlPopup.setFocusable(true);
		controlPopup.setOutsideTouchable(true);
		controlPopup.setBackgroundDrawable(new ColorDrawable(0));
		controlPopup.getContentView().setClickable(true);
		controlPopup.getContentView().setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && controlPopup != null
						&& controlPopup.isShowing()) {
					controlPopup.dismiss();
					return true;
				}
				return false;
			}
		});
		// Anchored below the title layout, not below the icon that was tapped.
		controlPopup.showAsDropDown(v);
	}

	/**
	 * A state adapter, so pages that leave the pager may be destroyed and later rebuilt from
	 * scratch through getItem.
	 */
	class RankPagerAdapter extends FragmentStatePagerAdapter {
		private List<String> titles;

		public RankPagerAdapter(FragmentManager fm, List<String> titles) {
			super(fm);
			this.titles = titles;
		}

		@Override
		public Fragment getItem(int position) {
			FamilyReputationFragment fragment = null;
			switch (position) {
			case 0:
				fragment = FamilyReputationFragment
						.newInstance("day");
				break;

			// Every position other than 0 gets the overall board.
			default:
				fragment = FamilyReputationFragment
						.newInstance("top");
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return titles.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Upper-casing leaves the Chinese titles unchanged.
			return titles.get(position).toUpperCase();
		}

	}
}
