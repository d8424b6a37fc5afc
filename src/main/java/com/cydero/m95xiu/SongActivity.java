/*
 * Hosts the song screen, which has two ViewPager tabs: the anchor's song list and the requested
 * songs. Both tabs are built for the anchor id from the "anchord_id" extra, or 0 when the intent
 * has no extras. refreshSongList lets callers reload the requested-songs tab after a change.
 */
package com.cydero.m95xiu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.View.TitleBar;
import com.cydero.m95xiu.adapter.TabPagerAdapter;
import com.cydero.m95xiu.live.audience.SongListFragment;
import com.cydero.m95xiu.live.audience.SongRequestFragment;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class SongActivity extends BaseFragmentActivity {

	private List<Fragment> tabFragments;
	private List<String> tabTitles;
	private ViewPager viewPager;
	private SongRequestFragment songRequestFragment;

	private TabPagerAdapter pagerAdapter;
	private TabPageIndicator tabIndicator;
	private int anchorId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// getInt also yields 0 when the key is missing, matching the no-extras branch.
			anchorId = bundle.getInt("anchord_id");
		} else {
			anchorId = 0;
		}

		setContentView(R.layout.activity_song);
		pageName = "点歌台";
		TitleBar titleBar = new TitleBar(this);
		titleBar.setTitles("直播间", "点歌台");

		tabTitles = new ArrayList<String>();
		tabTitles.add("主播歌单");
		tabTitles.add("已点歌单");

		tabFragments = new ArrayList<Fragment>();
		tabFragments.add(SongListFragment.newInstance(anchorId));
		// The second fragment is also kept in a field so refreshSongList can reach it; titles and
		// fragments pair up by list index.
		tabFragments.add(songRequestFragment = SongRequestFragment.newInstance(anchorId));

		viewPager = (ViewPager) findViewById(R.id.vp);
		tabIndicator = (TabPageIndicator) findViewById(R.id.tpi);
		pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), tabTitles, tabFragments);

		viewPager.setAdapter(pagerAdapter);
		tabIndicator.setViewPager(viewPager);
		tabIndicator.setCurrentItem(0);
	}

	public void refreshSongList(boolean isSongListChanged) {
		// Reloads only when the caller reports a change and the fragment exists.
		if (isSongListChanged && songRequestFragment != null) {
			songRequestFragment.reload();
		}
	}

}
