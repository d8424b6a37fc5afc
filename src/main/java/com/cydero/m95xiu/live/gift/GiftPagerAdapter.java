/*
 * Adapts a fixed list of prebuilt GridView pages to a ViewPager, with each position mapping to one
 * grid.
 */
package com.cydero.m95xiu.live.gift;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.List;

public class GiftPagerAdapter extends PagerAdapter {

	private List<GridView> pages;

	public List<GridView> getPages() {
		return pages;
	}

	public GiftPagerAdapter(List<GridView> pages) {
		this.pages = pages;
	}

	 @Override
     public void destroyItem(ViewGroup container, int position, Object object) {
		 // Any exception from removing the page is ignored.
		 try{
			 container.removeView(pages.get(position));
		 }catch(IndexOutOfBoundsException e){
			
		 }catch(Exception e){
			
		 }
     }

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object arg1) {
		return view == (arg1);
	}
	
    /**
     * Adds the prebuilt grid for the position and returns that same view as the page key, which is
     * why isViewFromObject compares by identity.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(pages.get(position));
        return pages.get(position);
    }
	
}
