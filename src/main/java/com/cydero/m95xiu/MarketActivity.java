/*
 * Shows the shop as a tabbed pager whose pages come from MainPagerAdapter. It opens on the tab
 * index passed in the "item" extra (0 when absent) and widens each tab's text padding.
 */
package com.cydero.m95xiu;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.View.TitleBar;
import com.cydero.m95xiu.adapter.MainPagerAdapter;
import com.cydero.m95xiu.util.AndroidUtils;
import com.viewpagerindicator.TabPageIndicator;

public class MarketActivity extends BaseFragmentActivity {

    private ViewPager viewPager;
    private TabPageIndicator tabIndicator;
    private MainPagerAdapter pagerAdapter;

    private int initialItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value is already in place when the base class's
        // onCreate runs.
        pageName = "商城";
        super.onCreate(savedInstanceState);

        // MineDegreeActivity's recharge passes its type minus one here, so type 1 opens the first
        // tab.
        initialItem = getIntent().getIntExtra("item", 0);

        setContentView(R.layout.activity_viewpager);

        new TitleBar(this).setTitles("返回", "商城");

        viewPager = (ViewPager) findViewById(R.id.vp);
        tabIndicator = (TabPageIndicator) findViewById(R.id.tpi);
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        tabIndicator.setViewPager(viewPager);
        // Called after setViewPager, which the indicator needs before it can move to a tab.
        tabIndicator.setCurrentItem(initialItem);

        // The indicator's first child is treated as the tab row. Only its TextView children get
        // padding: the horizontal amount comes from a resource and the vertical amount is 11dp,
        // both converted from dp to pixels.
        ViewGroup tabsContainer = (ViewGroup) tabIndicator.getChildAt(0);

        int childrenCount = tabsContainer.getChildCount();
        for (int i = 0; i < childrenCount; i++) {
            View child = tabsContainer.getChildAt(i);
            if (child instanceof TextView) {
                int padding = getResources().getInteger(R.integer.market_tap_page_indicator_text_padding);
                ((TextView) child).setPadding(AndroidUtils.dpToPx(padding), AndroidUtils.dpToPx(11), AndroidUtils.dpToPx(padding), AndroidUtils.dpToPx(11));
            }
        }

    }

}
