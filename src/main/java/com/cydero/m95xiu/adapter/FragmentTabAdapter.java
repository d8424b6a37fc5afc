/*
 * Pages over a caller-built list of fragments with matching titles in upper case; the page count
 * follows titles, so fragments needs at least as many entries as titles.
 */
package com.cydero.m95xiu.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class FragmentTabAdapter extends FragmentPagerAdapter {

	private List<String> titles;
	private List<Fragment> fragments;

	public FragmentTabAdapter(FragmentManager fm, List<String> titles,
			List<Fragment> fragments) {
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
		return titles.get(position).toUpperCase();
	}

	@Override
	public int getCount() {
		// A null titles list gives zero pages even when fragments is set.
		return null == titles ? 0 : titles.size();
	}

}
