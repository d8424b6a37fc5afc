/*
 * Shows a wealth ranking screen with a pager of four period tabs and an indicator strip, opening
 * on the second tab. The tab list is built here, handed to the pager adapter, and the indicator is
 * linked to the pager once the adapter is in place.
 */
package com.cydero.m95xiu;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.View.TitleBar;
import com.cydero.m95xiu.adapter.ChartsPagerAdapter2;
import com.cydero.m95xiu.bean.ChartsBean;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class ChartsWealthActivity extends BaseFragmentActivity {

    private ViewPager viewPager;
    private TabPageIndicator tabIndicator;
    private List<ChartsBean> chartsList;
    private ChartsPagerAdapter2 adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the value is already set when the base class's
        // onCreate runs.
        pageName = "财富榜";
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewpager_whit_type);

        new TitleBar(this).setTitles("发现", "财富榜TOP20");
        ((TextView) findViewById(R.id.tv_type)).setText("根据用户消费额度进行排列");

        viewPager = (ViewPager) findViewById(R.id.vp);
        tabIndicator = (TabPageIndicator) findViewById(R.id.tpi);
        // Each entry pairs a tab label with a period key (day, week, month, super), which the
        // adapter receives in this order.
        chartsList = new ArrayList<ChartsBean>();
        chartsList.add(new ChartsBean("日榜", "day"));
        chartsList.add(new ChartsBean("周榜", "week"));
        chartsList.add(new ChartsBean("月榜", "month"));
        chartsList.add(new ChartsBean("超榜", "super"));

        adapter = new ChartsPagerAdapter2(getSupportFragmentManager(), chartsList);
        viewPager.setAdapter(adapter);
        // The indicator builds its tabs from the pager's adapter, so it is linked only after
        // setAdapter.
        tabIndicator.setViewPager(viewPager);

        // Index 1 is the second entry, the "week" period, so the screen opens there instead of on
        // the day tab.
        viewPager.setCurrentItem(1);
    }

}
