/*
 * Builds one HallOfFameFragment page per ChartsBean, passing that chart's type, and uses the
 * chart's name in upper case as the tab title. A null list yields zero pages.
 */
package com.cydero.m95xiu.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.cydero.m95xiu.bean.ChartsBean;

import java.util.List;

public class ChartsPagerAdapter extends FragmentPagerAdapter {
	private List<ChartsBean> chartBeans;

	public ChartsPagerAdapter(FragmentManager fm, List<ChartsBean> charts) {
		super(fm);
		this.chartBeans = charts;;
	}

	@Override
	public Fragment getItem(int position) {
		// Position indexes chartBeans directly, so it must lie within 0 to getCount() - 1.
		return  HallOfFameFragment.newInstance(chartBeans.get(position).getChartsType());
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return chartBeans.get(position).getChartsNmae().toUpperCase();
	}
	@Override
	public int getCount() {
		return chartBeans == null ? 0 : chartBeans.size();
	}

}
