/*
 * Shows the four ranking names in a plain list built in code, and a tap starts the matching chart
 * activity with the fromBangDan extra set to true. The two arrays are parallel: a row's position
 * indexes both of them.
 */
package com.cydero.m95xiu.activity.rankinglist;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cydero.m95xiu.BaseActivity;
import com.cydero.m95xiu.ChartsPopularActivity;
import com.cydero.m95xiu.ChartsStarActivity;
import com.cydero.m95xiu.ChartsWealthActivity;
import com.cydero.m95xiu.ChartsWeekActivity;
import com.cydero.m95xiu.util.AndroidUtils;

/**
 * 榜单: the list of rankings; each row opens its chart screen in the ranking-list variant
 * ("fromBangDan" true).
 */
public class RankingListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * The order must match SCREENS entry for entry, so adding a ranking means adding to both
	 * arrays at the same index.
	 */
	private static final String[] RANKINGS = { "明星榜", "财富榜", "人气榜", "周星榜" };
	private static final Class<?>[] SCREENS = { ChartsStarActivity.class, ChartsWealthActivity.class,
			ChartsPopularActivity.class, ChartsWeekActivity.class };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pageName = "榜单";
		ListView listView = new ListView(this);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, RANKINGS));
		listView.setOnItemClickListener(this);
		setContentView(listView);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bundle extras = new Bundle();
		extras.putBoolean("fromBangDan", true);
		// For example, the second row, 财富榜, opens ChartsWealthActivity.
		AndroidUtils.startActivityWithExtras(this, SCREENS[position], extras);
	}
}
