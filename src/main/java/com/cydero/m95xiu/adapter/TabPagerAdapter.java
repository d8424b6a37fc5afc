/*
 * Supplies ViewPager pages, pairing each fragment with the title at the same index; the count
 * comes from titles, so fragments must hold at least as many entries.
 */
package com.cydero.m95xiu.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {

	/** 标签列表 */
	private List<String> titles;
	/** 标签对应的内容界面 */
	private List<Fragment> fragments;

	public TabPagerAdapter(FragmentManager fm, List<String> titles, List<Fragment> fragments) {
		super(fm);
		this.titles = titles;
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Titles are shown upper-cased.
		return titles.get(position).toUpperCase();
	}

	@Override
	public int getCount() {
		return null == titles ? 0 : titles.size();
	}

}
