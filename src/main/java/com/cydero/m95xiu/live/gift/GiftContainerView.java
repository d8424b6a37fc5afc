/*
 * Builds the gift picker: a strip of category tabs on top, with one GiftPageView per category
 * stacked below it in the same area and only the selected one visible. setCategories creates the
 * tab strip and all panels from the category list. The strip calls back onIndex when the user
 * picks a tab. Each panel builds its pager the first time it is shown and refreshes its gifts on
 * every selection.
 */
package com.cydero.m95xiu.live.gift;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.View.LiveGiftCategoryScrollView;
import com.cydero.m95xiu.callback.IndexCallback;
import com.cydero.m95xiu.live.gift2.GiftManager;
import com.cydero.m95xiu.util.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

public class GiftContainerView extends RelativeLayout implements IndexCallback{
	private Context context;
	private List<GiftPageView> panels;
	/**
	 * Index of the visible panel. setCategories does not reset it, so a rebuilt panel list shows
	 * the same position, and if that index is past the end of the new list no panel is shown.
	 */
	private int selectedIndex = 0;
	private LiveGiftCategoryScrollView categoryScrollView;
	private List<GiftManager.GiftItem> categories; 

	public GiftContainerView(Context context) {
		super(context);
		init(context);
	}
	
	public LiveGiftCategoryScrollView getLiveGiftCategoryScrollView(){
		 return categoryScrollView;
	}
	
	/**
	 * LiveGiftCategoryScrollView分类选中回调
	 */
	@Override
	public void onIndex(int index) {
		if (panels != null 
				&& index >= 0 && index < panels.size()) {
			// The old index is checked on its own because the panel list may have been rebuilt
			// shorter since that index was selected.
			if (selectedIndex < panels.size()) {
				panels.get(selectedIndex).setVisibility(GONE);
			}
			selectedIndex = index;
			panels.get(selectedIndex).setVisibility(VISIBLE);
			setViewPagerAdpater(selectedIndex);
		}
	}
	
	private void init(Context context) {
		this.context = context;
		this.setClickable(true);
	}
	
	/**
	 * Builds the panel's pager only the first time, then refreshes its gifts on every call.
	 */
	private void setViewPagerAdpater(int index){
		if(index < 0 || index >= panels.size()){
			return;
		}
		GiftPageView current = panels.get(index);
		if(!current.isAdapterReady()){
			current.setupPager();
		}
		current.refreshGifts();
	}

	public void setCategories(List<GiftManager.GiftItem> categories ) {
		this.categories = categories;
		// A null or empty list returns before removeAllViews, so the old tabs and panels stay in
		// place.
		if(this.categories == null || this.categories.size() <= 0 ){
			return;
		}
		
		this.removeAllViews();
			
		int size = this.categories.size();
		
		List<String> categoryNames = new ArrayList<String>();
		for(GiftManager.GiftItem item : this.categories){
			categoryNames.add(item.getName());
		}
		
		categoryScrollView = new LiveGiftCategoryScrollView(this.context);
		categoryScrollView.setBackgroundResource(R.drawable.live_input_top);
		categoryScrollView.setId(1);
		LayoutParams categoryParams = new LayoutParams(LayoutParams.MATCH_PARENT, AndroidUtils.dpToPx(36));
		categoryParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		categoryScrollView.setLayoutParams(categoryParams);
		categoryScrollView.setCategories(context, categoryNames);
		categoryScrollView.setOnLiveGiftCategorySelectedListener(this);
		
		addView(categoryScrollView);
		
		View view = new View(context);
		LayoutParams line = new LayoutParams(LayoutParams.MATCH_PARENT,AndroidUtils.dpToPx(2));
		line.addRule(RelativeLayout.BELOW, categoryScrollView.getId());
		view.setLayoutParams(line);
		view.setId(2);
		view.setBackgroundResource(R.drawable.live_msg_fragment_bg);
		
		panels = new ArrayList<GiftPageView>();
		for (int i = 0; i < size; i++) {
			GiftManager.GiftItem item = this.categories.get(i);
			GiftPageView pageView = new GiftPageView(context, item.getTypeId(), item.getName());
			// Panel ids start at 400 so they cannot clash with ids 1 and 2, which the tab strip
			// and divider use.
			pageView.setId(i+400);
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			pageView.setLayoutParams(params);
			// The rule is added after setLayoutParams but still takes effect, because the view
			// holds this same params object.
			params.addRule(RelativeLayout.BELOW, categoryScrollView.getId());
			pageView.setVisibility(View.GONE);
			if (selectedIndex == i) {
				pageView.setVisibility(View.VISIBLE);
			}
			this.addView(pageView);
			panels.add(pageView);
		}
		
		// The divider is added after the panels so it is drawn over their top edge, since both are
		// placed just below the tab strip.
		addView(view);
		setViewPagerAdpater(selectedIndex);
	}
	
	/**
	 * Returns the last panel in category order, or null before any non-empty category list has
	 * been set.
	 */
	public GiftPageView getBkgGiftTypeContainerView(){
		if (panels != null && panels.size() > 0 ){
			return panels.get(panels.size() - 1);
		}
		return null;
	}
	
}
