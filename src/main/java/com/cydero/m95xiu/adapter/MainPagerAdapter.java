/*
 * Supplies three fixed pages (VIP, car market and tools) to a view pager. Tab titles come from the
 * titles list, in the same order as the cases in getItem.
 */
package com.cydero.m95xiu.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.cydero.m95xiu.fragment.BaseFragment;
import com.cydero.m95xiu.fragment.CarFragment;
import com.cydero.m95xiu.fragment.ToolsFragment;
import com.cydero.m95xiu.fragment.VipFragment;

import java.util.ArrayList;
import java.util.List;

public class MainPagerAdapter extends FragmentPagerAdapter {

    private List<String> titles = new ArrayList<String>();

    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
        titles.add("VIP");
        titles.add("车市");
        titles.add("道具");
    }

    @Override
    public Fragment getItem(int position) {

        BaseFragment frag = null;
        // Positions must stay in step with titles: getCount reports three, and any other position
        // returns null.
        switch (position) {
            case 0:
                frag = VipFragment.newInstance("VIP");
                break;
            case 1:
                frag = CarFragment.newInstance("CAR");
                break;
            case 2:
                frag = new ToolsFragment();
                break;
            default:
                break;
        }

        return frag;

    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Uppercasing changes only Latin letters, so the other titles are left as they are.
        return titles.get(position).toUpperCase();
    }

    @Override
    public int getCount() {
        return titles == null ? 0 : titles.size();
    }


}
