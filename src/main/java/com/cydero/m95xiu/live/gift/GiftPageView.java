/*
 * Shows the gifts of one category as swipeable pages of up to eight gifts each in a four-column
 * grid, with a title line above and page dots below. init picks the gift list from the gift type,
 * and an empty-text view covers the page when there are no gifts. setupPager builds the pager
 * adapter lazily through buildPages and createGridView. refreshGifts re-reads the list for type
 * 10001 and rebuilds its pages, then notifies every grid adapter. currentPage is shared by the dot
 * builder and the page-change listener so the dot of the current page is the one highlighted.
 */
package com.cydero.m95xiu.live.gift;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.db.bean.GiftBean;
import com.cydero.m95xiu.live.adapter.GiftGridAdapter;
import com.cydero.m95xiu.live.gift2.GiftManager;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.AppPreferences;

import java.util.ArrayList;
import java.util.List;

public class GiftPageView extends RelativeLayout {
	private Context context;
	private ViewPager pager;
	private GiftPagerAdapter pagerAdapter;
	private List<GiftBean> gifts;
	private int giftType;

	/**
	 * Index of the page whose dot is highlighted. It survives rebuilds of the adapter and is
	 * restored with setCurrentItem.
	 */
	private int currentPage;
	private LinearLayout dotsLayout;
	private List<ImageView> dotViews;
	
	private TextView emptyView;
	private TextView titleView;
	private String categoryName;
	private String introText;

	public GiftPageView(Context context, int giftType, String categoryName) {
		super(context);
		init(context, giftType, categoryName);
	}

	private void init(Context context, int giftType, String categoryName) {
		this.context = context;
		introText = this.context.getResources().getString(R.string.live_luck_gift_introduce);
		this.giftType = giftType;
		this.categoryName = categoryName;
		currentPage = 0;

		dotsLayout = new LinearLayout(context);
		// Ids 1 to 4 (dots, title, pager, empty text) only need to be unique inside this layout,
		// where the pager is placed below id 2 and above id 1.
		dotsLayout.setId(1);
		LayoutParams dotsParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		dotsParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		dotsParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		dotsLayout.setPadding(0, 0, 0, AndroidUtils.dpToPx(5));
		dotsLayout.setLayoutParams(dotsParams);
		dotsLayout.setOrientation(LinearLayout.HORIZONTAL);

		titleView = new TextView(this.context);
		titleView.setId(2);
		LayoutParams  titleParams = new LayoutParams(LayoutParams.MATCH_PARENT, AndroidUtils.dpToPx(20));
		titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		titleView.setGravity(Gravity.CENTER);
		titleView.setTextSize(12);
		titleView.setTextColor(this.context.getResources().getColor(R.color.live_fragment_title_color_narmal));
		titleView.setLayoutParams(titleParams);
		
		pager = new ViewPager(context);
		pager.setId(3);
		LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.BELOW, titleView.getId());
		params.addRule(RelativeLayout.ABOVE, dotsLayout.getId());

		pager.setLayoutParams(params);
		
		// Type 0 loads no gifts and ends up empty. Type 10001 reads the user's list from
		// AppPreferences instead of the GiftManager map.
		if(this.giftType != 0){
			// 10001 为背包礼物分类
			if(this.giftType != 10001){
				this.gifts = GiftManager.getInstance().getGiftsByType().get(this.giftType);
			}else{
				this.gifts = AppPreferences.getInstance().getUser().getBackPkgGifBeanList();
			}
		}
		
		// A missing list becomes an empty one, so the empty view is built for it and buildPages
		// later yields an adapter with zero pages.
		this.gifts = this.gifts == null ? new ArrayList<GiftBean>() : this.gifts;
		if (this.gifts == null || this.gifts.size() == 0) {
			emptyView = new TextView(this.context);
			LayoutParams emptyParams = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			emptyView.setId(4);
			emptyView.setLayoutParams(emptyParams);
			emptyView.setGravity(Gravity.CENTER);
			emptyView.setText("( ⊙ o ⊙ )啊！"+ categoryName +"里什么都没有~" );
			emptyView.setTextSize(15);
			emptyView.setTextColor(this.context.getResources().getColor(R.color.live_fragment_title_color_narmal));
		}

		addView(pager);
		addView(titleView);
		addView(dotsLayout);
		// The empty view is added last so it is drawn over the pager area it shares.
		if(emptyView != null){
			addView(emptyView);
		}
	}


	private void createDots(int size) {
		dotsLayout.removeAllViews();
		dotViews = new ArrayList<ImageView>();
		
		// All dots share one params object. The dot at currentPage gets the selected image.
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				 LayoutParams.WRAP_CONTENT);
		for(int i = 0; i < size; i++){
			int padding = AndroidUtils.dpToPx(5);
			ImageView tmp = new ImageView(context);
			if(i == currentPage){
				tmp.setImageResource(R.drawable.dot_selected);
			}else{
				tmp.setImageResource(R.drawable.dot_normal);
			}
			tmp.setLayoutParams(params);
			tmp.setPadding(padding, 0, padding, 0);
			dotViews.add(tmp);
			dotsLayout.addView(tmp);
		}
		
	}

	private GridView createGridView(Context context, List<GiftBean> gifts) {
		GiftGridAdapter adapter = new GiftGridAdapter(context, this, giftType, gifts);
		GridView grid = new GridView(context);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		grid.setLayoutParams(params);
		grid.setSelector(new ColorDrawable(android.R.color.transparent));
		// Four columns with eight gifts per page give two rows per page.
		grid.setNumColumns(4);
		grid.setDescendantFocusability(GridView.FOCUS_AFTER_DESCENDANTS);
		grid.setAdapter(adapter);
		return grid;

	}

	/**
	 * Splits the gifts into chunks of eight, rounding the page count up, with one GridView per
	 * chunk. Example: 19 gifts give 19 / 8 = 2 plus 1 for the remainder, so three pages holding 8,
	 * 8 and 3 gifts. With a null list it returns the current pagerAdapter unchanged.
	 */
	private GiftPagerAdapter buildPages() {
		if (gifts != null) {
			int gridCount = 8;
			int pageCount = gifts.size() / gridCount
					+  (gifts.size() % gridCount != 0 ? 1 : 0);
			List<GridView> grids = new ArrayList<GridView>();
			for (int i = 0; i < pageCount; i++) {
				List<GiftBean> items = new ArrayList<GiftBean>();
				for (int j = 0; j < gridCount; j++) {
					if (i * gridCount + j < gifts.size()) {
						items.add(gifts.get(i * gridCount + j));
					}
				}
				GridView grid = createGridView(context, items);

				grids.add(grid);
			}
			pagerAdapter = new GiftPagerAdapter(grids);
		}
		return pagerAdapter;
	}
	
	public boolean isAdapterReady(){
		return pagerAdapter != null;
	}
	
	public int getGiftType(){
		return giftType;
	}
	
	/**
	 * Any index other than 1, 2, 3, 5, 6, 7 and 8 clears the title. refreshGifts passes 0, so
	 * every refresh blanks it.
	 */
	public void showTitle(int index){
		if(titleView == null){
			return;
		}
		switch (index) {
		case 1:
			titleView.setText(introText);
			break;
		case 2:
			titleView.setText("主播得20%秀币,房间内用户可抢80%");
			break;	
		case 3:
			titleView.setText("超级献礼，在所有直播间显示动画");
			break;
		case 5:
			titleView.setText("送出助主播上头条(+2热度),0时清空");
			break;	
		case 6:
			titleView.setText("送出助主播上头条(+2热度)");
			break;
		case 7:
			titleView.setText("只有骑士才能送出");
			break;
		case 8:
			titleView.setText("只有白马王子才能送出");
			break;
		default:
			titleView.setText("");
			break;
		}
	}

	public void refreshGifts(){
		// Only type 10001 is reloaded here. Its list is re-read, the empty view is recreated from
		// scratch, and the adapter is dropped so setupPager builds new pages from the new list.
		if(giftType == 10001){
			this.gifts = AppPreferences.getInstance().getUser().getBackPkgGifBeanList();
			if(emptyView != null){
				removeView(emptyView);
				emptyView = null;
			}
			if(gifts == null || gifts.size() == 0){
				if(emptyView == null){
					emptyView = new TextView(context);
					LayoutParams emptyParams = new LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					emptyView.setId(4);
					emptyView.setLayoutParams(emptyParams);
					emptyView.setGravity(Gravity.CENTER);
					emptyView.setText("( ⊙ o ⊙ )啊！"+ categoryName +"里什么都没有~" );
					emptyView.setTextSize(15);
					emptyView.setTextColor(context.getResources().getColor(R.color.live_fragment_title_color_narmal));
					addView(emptyView);
				}
				// An empty list hides the pager and dots and shows the text. A non-empty list does
				// the reverse.
				emptyView.setVisibility(VISIBLE);
				pager.setVisibility(GONE);
				dotsLayout.setVisibility(GONE);
			}else{
				if(emptyView != null){
					emptyView.setVisibility(GONE);
				}
				pager.setVisibility(VISIBLE);
				dotsLayout.setVisibility(VISIBLE);
			}
			pagerAdapter = null;
			setupPager();
		}
		showTitle(0);
		
		// Notifies the pager and each page's grid so items that changed in place are redrawn.
		// Before the first setupPager there is no adapter, so nothing happens.
		if(pagerAdapter!=null){
			pagerAdapter.notifyDataSetChanged();
			for(GridView grid : pagerAdapter.getPages()){
				if(grid != null){
					((GiftGridAdapter)grid.getAdapter()).notifyDataSetChanged();
				}
			}
		}
	}

	public void setupPager() {
		if(pager == null){
			return;
		}
		
		// Builds only when no adapter exists, so repeated calls keep the existing pages.
		// refreshGifts clears pagerAdapter first to force a rebuild.
		if (pagerAdapter == null) {
			pagerAdapter = buildPages();
			if(pagerAdapter != null){
				pager.setAdapter(pagerAdapter);
				createDots(pagerAdapter.getCount());
				// Each rebuild replaces the page-change listener. The listener moves the highlight
				// from the dot at currentPage to the dot at the new position.
				pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						if (dotViews != null && dotViews.size() > 0) {
							// currentPage is checked against the dot list before its dot is
							// cleared.
							ImageView current;
							if (currentPage < dotViews.size()) {
								current = dotViews.get(currentPage);
								current.setImageResource(R.drawable.dot_normal);
							}
							if (position < dotViews.size()) {
								currentPage =  position;
								current = dotViews.get(currentPage);
								current.setImageResource(R.drawable.dot_selected);
							}	
						}
					}

					@Override
					public void onPageScrolled(int position, float positionOffset,
							int positionOffsetPixels) {

					}

					@Override
					public void onPageScrollStateChanged(int state) {

					}
				});
				// Returns to the page that was current before a rebuild instead of the first page.
				pager.setCurrentItem(currentPage);
			}
		 }
	}
	
}
