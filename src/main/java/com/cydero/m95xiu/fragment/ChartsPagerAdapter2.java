/*
 * Feeds a fragment pager with one GuardRankFragment per ChartsBean, passing each bean's chart type
 * as that page's argument and using its upper-cased name as the tab title.
 */
package com.cydero.m95xiu.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.cydero.m95xiu.bean.ChartsBean;

import java.util.List;

public class ChartsPagerAdapter2 extends FragmentPagerAdapter{

	private List<ChartsBean> charts;

	public ChartsPagerAdapter2(FragmentManager fm,List<ChartsBean> charts) {
		super(fm);
		this.charts = charts;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = GuardRankFragment.newInstance(charts.get(position).getChartsType());
		return fragment;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return charts.get(position).getChartsNmae().toUpperCase();
	}

	@Override
	public int getCount() {
		// A null list reports zero pages, so the pager never asks getItem or getPageTitle for a
		// position.
		return charts == null ? 0 : charts.size();
	}

}
