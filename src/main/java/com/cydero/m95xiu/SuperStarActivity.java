/*
 * Shows a ranking screen with two chart tabs, this week and last week. Each tab is a ChartsBean
 * holding a label and a type string, paged by ChartsPagerAdapter, linked to the tab indicator and
 * opened on the first tab.
 */
package com.cydero.m95xiu;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.View.TitleBar;
import com.cydero.m95xiu.bean.ChartsBean;
import com.cydero.m95xiu.fragment.ChartsPagerAdapter;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class SuperStarActivity extends BaseFragmentActivity {

	private List<ChartsBean> charts;
	private ChartsPagerAdapter chartsAdapter;
	private ViewPager viewPager;
	private TabPageIndicator tabIndicator;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		pageName = "95女神榜";
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_viewpager_whit_type);

		TitleBar titleBar = new TitleBar(this);
		titleBar.setTitles("发现", "95女神榜");

		TextView tvType = (TextView) findViewById(R.id.tv_type);
		tvType.setText("根据主播收到专属礼物金额排列");

		viewPager = (ViewPager) findViewById(R.id.vp);
		tabIndicator = (TabPageIndicator) findViewById(R.id.tpi);

		charts = new ArrayList<ChartsBean>();
		// List order sets tab order: the first tab passes type "2", the second type "1".
		charts.add(new ChartsBean("本周", "2"));
		charts.add(new ChartsBean("上周", "1"));

		chartsAdapter = new ChartsPagerAdapter(getSupportFragmentManager(), charts);
		viewPager.setAdapter(chartsAdapter);
		tabIndicator.setViewPager(viewPager);
		viewPager.setCurrentItem(0);
	}

}
