/*
 * Shows the popularity chart as four swipeable tabs: day, week, month and super. An optional
 * "fromBangDan" extra changes the back text and the ranking description, and it is passed into
 * each ChartsBean. PopularPagerAdapter builds a page per bean, and TabPageIndicator mirrors the
 * pager.
 */
package com.cydero.m95xiu;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.View.TitleBar;
import com.cydero.m95xiu.adapter.PopularPagerAdapter;
import com.cydero.m95xiu.bean.ChartsBean;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class ChartsPopularActivity extends BaseFragmentActivity {

	private ViewPager viewPager;
	private TabPageIndicator tabIndicator;
	private List<ChartsBean> charts;
	private PopularPagerAdapter adapter;
	
	public boolean fromRank; //是否来自排行榜

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the base analytics calls, which run later on resume, use
		// this name.
		this.pageName = "人气榜";
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_viewpager_whit_type);
		// With no extras the flag stays false and the page uses the discovery wording.
		Bundle extras = getIntent().getExtras();
		fromRank = false;
		if (extras != null) {
			fromRank = extras.getBoolean("fromBangDan", false);
		}
		TitleBar titleBar = new TitleBar(this);
		// The same flag picks both the back text here and the description line below.
		if (fromRank) {
			titleBar.setTitles("榜单", "人气榜TOP20");
		} else {
			titleBar.setTitles("发现", "人气榜TOP20");
		}
		final TextView tvType = (TextView) findViewById(R.id.tv_type);
		if (fromRank) {
			tvType.setText("根据主播收到的糖果数量排列");
		} else {
			tvType.setText("根据主播收到的小苹果数量排列");
		}
		viewPager = (ViewPager) findViewById(R.id.vp);
		tabIndicator = (TabPageIndicator) findViewById(R.id.tpi);

		// The tab order fixes the indices: 0 day, 1 week, 2 month, 3 super. The start index 1 set
		// below therefore opens on the weekly chart.
		charts = new ArrayList<ChartsBean>();
		charts.add(new ChartsBean("日榜", "day", fromRank));
		charts.add(new ChartsBean("周榜", "week", fromRank));
		charts.add(new ChartsBean("月榜", "month", fromRank));
		charts.add(new ChartsBean("超榜", "super", fromRank));

		adapter = new PopularPagerAdapter(getSupportFragmentManager(), charts);
		viewPager.setAdapter(adapter);
		tabIndicator.setViewPager(viewPager);
		// 设定起始页面
		viewPager.setCurrentItem(1);
	}

}
