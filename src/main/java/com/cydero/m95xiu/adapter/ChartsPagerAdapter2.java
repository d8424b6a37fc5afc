/*
 * Supplies a ViewPager with one rank page per ChartsBean: each page is a RichRankFragment built
 * from that bean's charts type and titled with its name in upper case, and a null list gives no
 * pages.
 */
package com.cydero.m95xiu.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.cydero.m95xiu.bean.ChartsBean;
import com.cydero.m95xiu.rank.RichRankFragment;

import java.util.List;

public class ChartsPagerAdapter2 extends FragmentPagerAdapter {

    private List<ChartsBean> chartsList;

    public ChartsPagerAdapter2(FragmentManager fm, List<ChartsBean> chartsList) {
        super(fm);
        this.chartsList = chartsList;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when it holds no fragment for the position yet, so
        // a new fragment is made once per page.
        return RichRankFragment.newInstance(chartsList.get(position).getChartsType());
	}

    @Override   
	public CharSequence getPageTitle(int position) {
		return chartsList.get(position).getChartsNmae().toUpperCase();
	}

	@Override   
    public int getCount() {
        return null == chartsList ? 0 :chartsList.size();
    }
}
