/*
 * Pages over ready-made ListViews: instantiateItem adds the position's ListView to the container
 * and returns that same view as the page key, and destroyItem removes it again.
 */
package com.cydero.m95xiu.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.List;

public class PageViewAdapter extends PagerAdapter{
    private List<ListView> pageViews;
    private List<String> titles;

    public PageViewAdapter(List<ListView> views, List<String> titles){
        this.pageViews = views;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return pageViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because the key returned by instantiateItem is the view
        // itself.
        return view == object;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // titles is indexed like pageViews, so it needs an entry for every page.
        return titles.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(pageViews.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(pageViews.get(position));
        return pageViews.get(position);
    }
}
