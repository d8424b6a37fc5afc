/*
 * Static detail page built from four GoodNumberView rows, each filled with an icon, a title string
 * and a detail text. onCreate sets the layout and title bar, then initItems binds the rows.
 */
package com.cydero.m95xiu.activity.goodnumber;

import android.os.Bundle;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.BaseActivity;
import com.cydero.m95xiu.View.GoodNumberView;
import com.cydero.m95xiu.View.TitleBar;
import com.cydero.m95xiu.util.AppConfig;

/**
 * 靓号特权详情页
 */
public class PrivilegeActivity extends BaseActivity {

	private GoodNumberView item1;
	private GoodNumberView item3;
	private GoodNumberView item4;
	private GoodNumberView item5;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privilege_layout);
		TitleBar titleBar = new TitleBar(this);
		titleBar.setTitles("返回", "靓号贵族");
		initItems();
	}

	/**
	 * Looks up item_1, item_3, item_4 and item_5 in the layout and fills each one. All four ids
	 * must exist there, since each result is used without a null check.
	 */
	private void initItems() {
		item1=(GoodNumberView) findViewById(R.id.item_1);
		item3=(GoodNumberView) findViewById(R.id.item_3);
		item4=(GoodNumberView) findViewById(R.id.item_4);
		item5=(GoodNumberView) findViewById(R.id.item_5);
		item1.setContent(R.drawable.good_number_show, getResources().getString(R.string.item_title1), getResources().getString(R.string.item_detail));
		item3.setContent(R.drawable.kind, getResources().getString(R.string.item_title3), getResources().getString(R.string.item_detail3));
		item4.setContent(R.drawable.good_number_rank, getResources().getString(R.string.item_title4), getResources().getString(R.string.item_detail4));
		// The daily amounts in this text come from AppConfig.weekdayAppleLimit and
		// AppConfig.weekendAppleLimit, so changing either of those also changes the wording here.
		item5.setContent(R.drawable.small_apple, getResources().getString(R.string.item_title5), "小苹果双倍累积，平时"+ AppConfig.weekdayAppleLimit+"个/天，周末"+AppConfig.weekendAppleLimit+"个/天");
	}
	
}
