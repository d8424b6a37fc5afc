/*
 * Shows the family reward pages in a ViewPager with a TabPageIndicator above it, each page
 * supplied by FamilyRewardPagerAdapter. The "item" extra (default 0) picks the starting tab. After
 * setup, every text tab is given extra padding.
 */
package com.cydero.m95xiu;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.View.TitleBar;
import com.cydero.m95xiu.adapter.FamilyRewardPagerAdapter;
import com.cydero.m95xiu.util.AndroidUtils;
import com.viewpagerindicator.TabPageIndicator;

public class FamilyRewardActivity extends BaseFragmentActivity {
	
	private ViewPager pager;
	private TabPageIndicator indicator;
	private FamilyRewardPagerAdapter adapter;
	private int initialTab;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		pageName = "帮会奖励";
		super.onCreate(savedInstanceState);
		initialTab = getIntent().getIntExtra("item", 0);
		
		setContentView(R.layout.activity_viewpager);
		new TitleBar(this).setTitles("返回", "帮会奖励");
		pager = (ViewPager) findViewById(R.id.vp);
		indicator = (TabPageIndicator) findViewById(R.id.tpi);
		adapter = new FamilyRewardPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		indicator.setViewPager(pager);
		// Must follow setViewPager, since the indicator moves the already-bound pager to
		// initialTab.
		indicator.setCurrentItem(initialTab);
		// set the padding of each tab text
		ViewGroup tabStrip = (ViewGroup) indicator.getChildAt(0);
		
		// Only TextView children of the indicator's first child are padded. Horizontal padding
		// comes from an integer resource in dp, vertical padding is 11dp, and both are converted
		// to pixels.
		int childCount = tabStrip.getChildCount();
		for (int i = 0; i < childCount; ++i) {
			View tabView = tabStrip.getChildAt(i);
			if (tabView instanceof TextView) {
				int paddingDp = getResources().getInteger(R.integer.market_tap_page_indicator_text_padding);
				((TextView) tabView).setPadding(AndroidUtils.dpToPx((float) paddingDp), AndroidUtils.dpToPx(11.0F),
						AndroidUtils.dpToPx((float) paddingDp), AndroidUtils.dpToPx(11.0F));
			}
		}
	}
}
