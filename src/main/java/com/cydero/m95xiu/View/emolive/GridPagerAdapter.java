/*
 * Serves a fixed list of prebuilt GridView pages to a ViewPager, adding each page to the container
 * when shown and removing it when dropped. The view itself is the key the pager tracks, so
 * isViewFromObject is an identity check.
 */
package com.cydero.m95xiu.View.emolive;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.List;

public class GridPagerAdapter extends PagerAdapter {

    @SuppressWarnings("unused")
    private String tag = "SmartPagerAdapter";

    private List<GridView> pages;

    public GridPagerAdapter(List<GridView> pages) {
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(pages.get(position));
        return pages.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removing the same instance lets it be added again when the user swipes back.
        container.removeView(pages.get(position));
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }
}
