/*
 * Supplies one PopularRankFragment page per ChartsBean entry and titles each tab with that entry's
 * chart name in upper case. Each fragment receives the entry's chart type and ranking flag. A null
 * list yields zero pages.
 */
package com.cydero.m95xiu.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.cydero.m95xiu.bean.ChartsBean;
import com.cydero.m95xiu.rank.PopularRankFragment;

import java.util.List;

public class PopularPagerAdapter extends FragmentPagerAdapter {

    private List<ChartsBean> charts;

    public PopularPagerAdapter(FragmentManager fm, List<ChartsBean> charts) {
        super(fm);
        this.charts = charts;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when it has no fragment yet for the position, so
        // each page's fragment is built once from its entry.
        return PopularRankFragment.newInstance(charts.get(position).getChartsType(),charts.get(position).isFromRanking());
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A null chart name would throw here, because toUpperCase is called on it directly.
        return charts.get(position).getChartsNmae().toUpperCase();
    }

    @Override
    public int getCount() {
        return charts == null ? 0 : charts.size();
    }
}
