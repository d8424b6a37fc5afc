/*
 * Shows a two-tab ranking screen: it fixes the page name and titles, builds two ChartsBean entries
 * and gives them to ChartsPagerAdapter2, then binds the tab indicator to the pager. The order in
 * onCreate matters because the indicator can only be bound once the pager has its adapter.
 */
package com.cydero.m95xiu;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.View.TitleBar;
import com.cydero.m95xiu.bean.ChartsBean;
import com.cydero.m95xiu.fragment.ChartsPagerAdapter2;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class KnightActivity extends BaseFragmentActivity {

    private ViewPager viewPager;
    private TabPageIndicator tabIndicator;
    private List<ChartsBean> chartsList;
    private ChartsPagerAdapter2 chartsAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // pageName is assigned before super.onCreate so it is already set while the base class's
        // onCreate runs.
        pageName = "95男神榜";
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewpager_whit_type);
        new TitleBar(this).setTitles("发现", "95男神榜");
        ((TextView) findViewById(R.id.tv_type)).setText("根据用户送出专属礼物金额排列 ");
        viewPager = (ViewPager) findViewById(R.id.vp);
        tabIndicator = (TabPageIndicator) findViewById(R.id.tpi);

        chartsList = new ArrayList<>();
        chartsList.add(new ChartsBean("本周", "2"));
        chartsList.add(new ChartsBean("上周", "1"));

        chartsAdapter = new ChartsPagerAdapter2(getSupportFragmentManager(), chartsList);
        viewPager.setAdapter(chartsAdapter);

        // TabPageIndicator takes its tab titles from the pager's adapter, so it must be bound
        // after setAdapter; binding a pager that has no adapter throws.
        tabIndicator.setViewPager(viewPager);
        viewPager.setCurrentItem(0);
    }

}
