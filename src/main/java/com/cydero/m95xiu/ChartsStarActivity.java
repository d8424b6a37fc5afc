/*
 * Shows the star chart as four swipeable tabs: day, week, month and super. An optional
 * "fromBangDan" extra changes the title texts, and it is passed into each ChartsBean.
 * ChartsPagerAdapter builds a page per bean, the indicator follows the pager, and the list is
 * cleared when the activity is destroyed.
 */
package com.cydero.m95xiu;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.View.TitleBar;
import com.cydero.m95xiu.adapter.ChartsPagerAdapter;
import com.cydero.m95xiu.bean.ChartsBean;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class ChartsStarActivity extends BaseFragmentActivity {

	private ViewPager viewPager;
	private TabPageIndicator tabIndicator;
	private List<ChartsBean> charts;
	private ChartsPagerAdapter adapter;
	/**
	 * Stays false when the intent has no extras.
	 */
	public boolean fromRank = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.pageName = "明星榜";
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_viewpager_whit_type);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			fromRank = extras.getBoolean("fromBangDan", false);
		}
		TitleBar titleBar = new TitleBar(this);
		// Unlike the popularity page, the flag changes both title texts here, while the
		// description below is the same in both cases.
		if(fromRank) {
			titleBar.setTitles("榜单", "魅力源泉榜单");
		} else {
			titleBar.setTitles("发现", "明星榜TOP20");
		}
		final TextView tvType = (TextView) findViewById(R.id.tv_type);
		tvType.setText("根据主播收到的礼物金额排列");
		viewPager = (ViewPager) findViewById(R.id.vp);
		tabIndicator = (TabPageIndicator) findViewById(R.id.tpi);

		// Index 1 is the weekly chart, so the start page set below opens on the weekly tab.
		charts = new ArrayList<ChartsBean>();
		charts.add(new ChartsBean("日榜", "day", fromRank));
		charts.add(new ChartsBean("周榜", "week", fromRank));
		charts.add(new ChartsBean("月榜", "month", fromRank));
		charts.add(new ChartsBean("超榜", "super", fromRank));

		adapter = new ChartsPagerAdapter(getSupportFragmentManager(), charts);
		viewPager.setAdapter(adapter);
		tabIndicator.setViewPager(viewPager);

		// 设定起始页面
		viewPager.setCurrentItem(1);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The list is cleared after super.onDestroy.
		if (charts != null) {
			charts.clear();
		}
	}

}
