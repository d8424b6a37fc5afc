/*
 * Builds one LiveAnchorFragment page for each TitleBean, passing the title name and the page
 * index. It can also look up a live page by that index. Because it is a state pager adapter,
 * off-screen pages may be destroyed, so the lookup can come back empty.
 */
package com.cydero.m95xiu.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.cydero.m95xiu.bean.TitleBean;
import com.cydero.m95xiu.fragment.LiveAnchorFragment;

import java.util.List;

public class TitleStatePagerAdapter extends FragmentStatePagerAdapter {

    private List<TitleBean> titles;
    /**
     * Kept so that findFragmentByPosition can scan the fragments this manager holds right now.
     */
    private FragmentManager fragmentManager;

    public TitleStatePagerAdapter(FragmentManager fm, List<TitleBean> titles) {
        super(fm);
        fragmentManager = fm;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {

        return LiveAnchorFragment.newInstance(titles.get(position).getTitleName(), position);

    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position).getTitleName().toUpperCase();
    }

    @Override
    public int getCount() {
        return titles == null ? 0 : titles.size();
    }


    /**
     * Matches on the int stored under titleIndexKey in each fragment's arguments, skipping null
     * entries and fragments that have no arguments. Returns null when no page with that index is
     * attached.
     */
    public Fragment findFragmentByPosition(int position) {
        List<Fragment> fragments = fragmentManager.getFragments();
        for (Fragment fragment : fragments) {
            if (fragment != null && fragment.getArguments() != null) {
                if(fragment.getArguments().getInt(LiveAnchorFragment.titleIndexKey) == position) {
                    return fragment;
                }
            }
        }
        return null;
    }
}
