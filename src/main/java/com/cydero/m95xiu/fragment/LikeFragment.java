/*
 * Hosts a three-tab pager of the user's followed, guarded and managed lists. initViews fills the
 * tab titles, gives the pager a LikePagerAdapter backed by the child fragment manager, and binds
 * the tab indicator to the pager. The inner adapter reads the outer tabTitles for its page count
 * and titles, so the titles must exist before the adapter is used.
 */
package com.cydero.m95xiu.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydero.android.gamemarket.mmshow.R;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class LikeFragment extends BaseFragment {

	private TabPageIndicator tabIndicator;
	private ViewPager viewPager;
	private List<String> tabTitles;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		title = "喜欢";
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_like,null);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		initViews(view);
		super.onViewCreated(view, savedInstanceState);
	}

	private void initViews(View view) {
		tabIndicator = (TabPageIndicator) view.findViewById(R.id.indicator_like);
		viewPager = (ViewPager) view.findViewById(R.id.vp_like);
		tabTitles = new ArrayList<String>();
		tabTitles.add("我关注的");
		tabTitles.add("我守护的");
		tabTitles.add("我管理的");
		viewPager.setAdapter(new LikePagerAdapter(getChildFragmentManager()));
		// The indicator builds its tabs from the pager's adapter, so the adapter has to be set
		// first.
		tabIndicator.setViewPager(viewPager);
		// Keeps one page on each side of the current one alive; from the middle tab all three
		// fragments stay attached.
		viewPager.setOffscreenPageLimit(1);
	}


	class LikePagerAdapter extends FragmentPagerAdapter{

		public LikePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
        public Fragment getItem(int position) {
            Fragment tab = null;
            // Positions 0, 1 and 2 follow the order of tabTitles; any other position falls back to
            // the attention list.
            switch (position) {
            case 0:
            	tab = new AttentionFragment();
                break;
            case 1:
            	tab = new AnchorGuardFragment();
                break;
            case 2:
            	tab = new AnchorManagerFragment();
                break;
            default:
            	tab = new AttentionFragment();
                break;
            }
            return tab;
        }

		@Override
		public CharSequence getPageTitle(int position) {
			return tabTitles.get(position).toUpperCase();
		}

		@Override
		public int getCount() {
			// tabTitles is filled before the adapter is created, so this returns 3 once the views
			// exist.
			return tabTitles == null ? 0 : tabTitles.size();
		}

	}
}
