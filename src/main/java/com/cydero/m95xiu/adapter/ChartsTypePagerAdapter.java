/*
 * Builds one WeekStarRankFragment per ChartsBean for a ViewPager and titles each tab with the
 * bean's name in upper case; a null list yields zero pages.
 */
package com.cydero.m95xiu.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.cydero.m95xiu.bean.ChartsBean;
import com.cydero.m95xiu.rank.WeekStarRankFragment;

import java.util.List;

public class ChartsTypePagerAdapter extends FragmentPagerAdapter {

	private List<ChartsBean> chartsList;
	private String rankUrl;
	/**
	 * Defaults to true, but the only constructor always overwrites it.
	 */
	private boolean isAnchor = true;

	/**
	 * isAnchor and rankUrl are passed unchanged into every WeekStarRankFragment this adapter creates,
	 * and only the charts type differs per page.
	 */
	public ChartsTypePagerAdapter(boolean isAnchor, FragmentManager fm, List<ChartsBean> chartsList, String rankUrl) {
		super(fm);
		this.isAnchor = isAnchor;
		this.chartsList = chartsList;
		this.rankUrl = rankUrl;
	}

	@Override
	public Fragment getItem(int position) {
		return WeekStarRankFragment.newInstance(rankUrl, isAnchor,
				chartsList.get(position).getChartsType());
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return chartsList.get(position).getChartsNmae().toUpperCase();
	}

	@Override
	public int getCount() {
		// Returning 0 for a null list keeps the pager from ever asking getItem or getPageTitle for
		// a position.
		return null == chartsList ? 0 : chartsList.size();
	}

}
