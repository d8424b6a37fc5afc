/*
 * Shows the gift ranking overlay: a ViewPager with three tabs, for this session, the month and all
 * time, each a RankingFragment. The layout sits in a ViewStub and is inflated on the first
 * getRootView call, which also wires the pager and creates the rank lists. updateRanks hands three
 * boards to the three fragments and stamps the update time. refreshRanks asks the player for new
 * lists when none are loaded or the loaded ones are over a minute old. Showing and hiding run
 * LiveUtil animations and change the root's visibility when they end.
 */
package com.cydero.m95xiu.phive;

import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.PhiveBaseActivity;
import com.cydero.m95xiu.live.level.LevelConfig;
import com.cydero.m95xiu.live.model.RankBoard;
import com.cydero.m95xiu.live.model.RankUser;
import com.cydero.m95xiu.phive.anchor.DanmuSettings;
import com.cydero.m95xiu.phive.ranking.RankingFragment;
import com.cydero.m95xiu.util.LiveUtil;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class GiftRankingPanel extends PhiveOverlayPanel {

	public static int defaultTab = 0;

	private TabPageIndicator tabIndicator;
	private ViewPager viewPager;
	private List<String> tabTitles;
	private List<RankingFragment> fragments;
	public List<RankBoard> currentRanks;
	private View rootView;
	private LinearLayout rankContainer;
	private Handler handler;
	public List<RankUser> sessionRanks;
	public List<RankUser> monthRanks;
	public List<RankUser> totalRanks;
	private RankingFragment sessionFragment;
	private RankingFragment monthFragment;
	private RankingFragment totalFragment;
	/**
	 * Set on every updateRanks call, even before inflation; isStale measures from it.
	 */
	private long lastUpdateTime = 0l;
	private boolean hidden;

	/**
	 * No container is passed here; it is assigned once the stub inflates.
	 */
	public GiftRankingPanel(PhiveBaseActivity activity) {
		super(activity, null);
		layerType = 1;
	}

	private void bindViews() {
		tabIndicator = (TabPageIndicator) rootView
				.findViewById(R.id.indicator_like);
		viewPager = (ViewPager) rootView.findViewById(R.id.vp_like);
	}

	/**
	 * Tabs and fragments are added in the same order, session, month, total, with fragment indexes
	 * 0, 1 and 2, so adapter positions match the titles.
	 */
	private void setupTabs() {

		fragments = new ArrayList<RankingFragment>();
		tabTitles = new ArrayList<String>();
		currentRanks = new ArrayList<RankBoard>();
		tabTitles.add("本场");
		tabTitles.add("月排行");
		tabTitles.add("总排行");
		sessionRanks = new ArrayList<RankUser>();
		monthRanks = new ArrayList<RankUser>();
		totalRanks = new ArrayList<RankUser>();
		handler = new Handler();

		sessionFragment = RankingFragment.newInstance(0);
		monthFragment = RankingFragment.newInstance(1);
		totalFragment = RankingFragment.newInstance(2);

		fragments.add(sessionFragment);
		fragments.add(monthFragment);
		fragments.add(totalFragment);

		viewPager.setAdapter(new RankingPagerAdapter(activity
				.getSupportFragmentManager()));
		tabIndicator.setViewPager(viewPager);
		// A limit equal to the page count keeps all three pages attached instead of rebuilding
		// them on swipe.
		viewPager.setOffscreenPageLimit(fragments.size());
		refreshRanks();
	}

	private View getRootView() {
		if (rootView == null) {
			ensureInflated();
		}
		return rootView;
	}

	// Inflates the ranking layout from its ViewStub on first use
	private void ensureInflated() {
		// The rootView guard keeps inflation to one pass. If the stub is not found, rootView stays
		// null and getRootView returns null.
		if (rootView == null) {
			View viewStub = activity.findViewById(R.id.vs_gift_rangking);
			if (viewStub != null) {
				((ViewStub) viewStub)
						.setLayoutResource(R.layout.phive_gift_ranking_layout);
				rootView = ((ViewStub) viewStub).inflate();
				container = (ViewGroup) rootView;
				rankContainer = (LinearLayout) rootView
						.findViewById(R.id.ll_container);
				if (rankContainer != null) {
					setContainer(rankContainer);
				}
				bindViews();
				setupTabs();
			}
		}
	}

	/**
	 * Expects at least three boards in session, month, total order. Before inflation currentRanks
	 * is null, so only the time is recorded.
	 */
	public void updateRanks(final List<RankBoard> mRanks) {
		lastUpdateTime = System.currentTimeMillis();
		if (currentRanks != null) {
			currentRanks.clear();
			currentRanks.addAll(mRanks);
			sessionFragment.showRanking(currentRanks.get(0));
			monthFragment.showRanking(currentRanks.get(1));
			totalFragment.showRanking(currentRanks.get(2));
		}
	}

	/**
	 * Each call schedules completeRefresh on all three fragments one second later, whether or not
	 * new data has come. It reads currentRanks, so it needs setupTabs to have run.
	 */
	public void refreshRanks() {
		if (handler != null) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					sessionFragment.completeRefresh();
					monthFragment.completeRefresh();
					totalFragment.completeRefresh();
				}
			}, 1 * 1000);
		}
		// Request new rankings when none are loaded or the loaded ones are stale
		if (currentRanks.size() < 1) {
			if(activity!=null){
				if(activity.getPlayer()!=null){
					activity.getPlayer().requestThreeList();
				}
			}
		} else {
			if (isStale()) {
				if(activity!=null){
					if(activity.getPlayer()!=null){
						activity.getPlayer().requestThreeList();
					}
				}
			}
		}
	}

	/**
	 * Example: update at t, check at t + 61000 gives 61000 > 60000, so stale; exactly 60000 is
	 * not.
	 */
	private boolean isStale() {
		long diffTime = System.currentTimeMillis() - lastUpdateTime;
		return diffTime > 60000L;
	}

	@Override
	public void onVisibilityChanged2(
			LevelConfig.ViewVisibilityState targetState,
			DanmuSettings.PhiveEventType event, long delay) {
		if (targetState == LevelConfig.ViewVisibilityState.AE_VISIABLE
				&& isShown()) {
			return;
		}
		if (targetState == LevelConfig.ViewVisibilityState.AE_IN_VISIABLE
				&& !isShown()) {
			return;
		}
		// Unlike the chat panel there is no last-state guard, so only the isShown checks stop
		// repeats.
		super.onVisibilityChanged2(targetState, event, delay);
		switch (targetState) { 
		case AE_VISIABLE:
			// The root stays invisible until the animation ends and is then shown unless isShown
			// already reports true.
			getRootView().setVisibility(View.INVISIBLE);
			LiveUtil.startCollapseAnimation(getRootView(),
					new LevelConfig.AnimationClearListener(getRootView()) {
						@Override
						public void onAnimationEnd(Animation animation) {
							super.onAnimationEnd(animation);
							if (!isShown()) {
								getRootView().setVisibility(View.VISIBLE);
							}
							hidden = false;
						}
					});
			break;
		case AE_IN_VISIABLE:
			// On hide the root becomes GONE at animation end if still shown. In both cases hidden
			// records the result.
			LiveUtil.startExpandAnimation(getRootView(),
					new LevelConfig.AnimationClearListener(getRootView()) {
						@Override
						public void onAnimationEnd(Animation animation) {
							super.onAnimationEnd(animation);
							if (isShown()) {
								getRootView().setVisibility(View.GONE);
							}
							hidden = true;
						}
					});
			break;
		}
	}

	@Override
	public void unbindListeners() {
		// Fragments and adapter stay in place, but with tabTitles empty the adapter's getCount
		// drops to 0.
		if (fragments != null) {
			fragments.clear();
		}
		if (tabTitles != null) {
			tabTitles.clear();
		}
		if (currentRanks != null) {
			currentRanks.clear();
		}
		if (sessionRanks != null) {
			sessionRanks.clear();
		}
		if (monthRanks != null) {
			monthRanks.clear();
		}
		if (totalRanks != null) {
			totalRanks.clear();
		}
	}

	class RankingPagerAdapter extends FragmentPagerAdapter {

		public RankingPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Positions 0 to 2 map to the matching fragment, and any other position falls back to the
		 * session fragment.
		 */
		@Override
		public Fragment getItem(int position) {

			Fragment fragment;

			switch (position) {
			case 0:
				fragment = fragments.get(0);
				break;
			case 1:
				fragment = fragments.get(1);
				break;
			case 2:
				fragment = fragments.get(2);

				break;
			default:
				fragment = fragments.get(0);
				break;
			}
			return fragment;
		}


		@Override
		public CharSequence getPageTitle(int position) {
			String title = tabTitles.get(position);
			return title.toUpperCase();
		}

		/**
		 * POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged and
		 * rebuild it.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public int getCount() {
			return tabTitles == null ? 0 : tabTitles.size();
		}
	}
}
