/*
 * A two-page fragment pager whose constructor fills a fixed list of titles; that list sets both
 * the page count and the tab labels. getItem builds a new fragment for the requested index: index
 * 0 gives FamilyMassRewardFragment and index 1 gives UpgradeRewardFragment. FragmentPagerAdapter
 * calls getItem only when it has no fragment for that page yet.
 */
package com.cydero.m95xiu.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.cydero.m95xiu.fragment.BaseFragment;
import com.cydero.m95xiu.fragment.FamilyMassRewardFragment;
import com.cydero.m95xiu.fragment.UpgradeRewardFragment;

import java.util.ArrayList;
import java.util.List;

public class FamilyRewardPagerAdapter extends FragmentPagerAdapter {
    /**
     * Title order must match the cases in getItem; a title added without a matching case would
     * give a null fragment for that page.
     */
    private List<String> titles = new ArrayList<>();

    public FamilyRewardPagerAdapter(FragmentManager fm) {
        super(fm);
        titles.add("集结奖励");
        titles.add("升级奖励");
    }

    @Override
    public Fragment getItem(int position) {
        BaseFragment fragment = null;
        switch (position) {

            case 0:
                fragment = FamilyMassRewardFragment.newInstance();
                break;
            case 1:
                // UpgradeRewardFragment is created through its one-argument newInstance factory.
                fragment = UpgradeRewardFragment.newInstance("");
                break;
            default:
                break;
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public int getCount() {
        return titles==null?0:titles.size();
    }
}
