/*
 * Shows two charts chosen by buttons: the current audience list (chartMode 1) and an expandable
 * fans ranking (chartMode 2). Button taps and pull-to-refresh in either direction go through
 * refreshChart. It allows one request per chart every 2 seconds and sends it through the game
 * socket of the host LiveFruitGameActivity. Replies come back through updateAudience and
 * updateFans, which refill the lists the adapters hold and notify them. chartMode decides which
 * reply is applied: audience data is dropped while mode 2 is shown, and fans data is only applied
 * in mode 2. Scroll events on either list drive setVisibilityState, which expands or collapses
 * twoChartsLayout. The host activity is cast to LiveFruitGameActivity throughout.
 */
package com.cydero.m95xiu.live.fruitgame;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.fragment.BaseFragment;
import com.cydero.m95xiu.live.adapter.FansAdapter;
import com.cydero.m95xiu.live.model.RankBoard;
import com.cydero.m95xiu.live.level.LevelConfig.ViewVisibilityState;
import com.cydero.m95xiu.util.AppLog;
import com.cydero.m95xiu.util.LiveUtil;

import java.util.ArrayList;
import java.util.List;

public class AudienceFragment extends BaseFragment implements OnClickListener, OnScrollListener {
	/**
	 * Created in initViews and cleared by releaseHandler; the delayed refresh-complete calls in
	 * this class post through new Handler instances, not this one.
	 */
	private Handler handler;

	private PullToRefreshListView audienceListView;
	private AudienceAdapter audienceAdapter;
	private TextView noDataTips;

	private PullToRefreshExpandableListView fansChartView;
	private ExpandableListView fansChart;
	private FansAdapter fansAdapter;
	/**
	 * 1 selects the audience list and 2 the fans chart; only switchChart and initViews set it.
	 */
	private int chartMode;

	private LinearLayout twoChartsLayout;
	private ViewVisibilityState visibilityState;
	private ImageView currentAudienceButton;
	private ImageView allFansButton;
	private ImageView groupContributeButton;

	private List<FruitAudience> audiences;
	private List<RankBoard> fansList;

	/**
	 * Time in milliseconds of the last accepted request per chart; starting at 0 lets the first
	 * request through, since its gap from the current time is far above 2000.
	 */
	private long lastAudienceRefresh = 0,lastFansRefresh = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		title = "观众";
		super.onCreate(savedInstanceState);
		setChildFragment(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return rootView = inflater.inflate(R.layout.live_fruit_game_audience, null);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// switchChart sets chartMode to 1 before updateAudience runs, because updateAudience
		// ignores data while chartMode is 2; the activity's cached game info fills the list at
		// once while the socket request is pending.
		case R.id.iv_current_dudience:
			refreshChart(1);
			switchChart(1);
			if(((LiveFruitGameActivity)activity).getGameInfo() != null){
				updateAudience(((LiveFruitGameActivity)activity).getGameInfo());
			}
			updateNoDataTips(1);
			break;
		case R.id.iv_all_fans:
			refreshChart(2);
			// Likewise, the mode must be 2 before updateFans, which only copies data in that mode.
			switchChart(2);
			updateFans(((LiveFruitGameActivity)activity).getAudienceList());
			updateNoDataTips(2);
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Idle selects AE_VISIABLE (collapse) and touch scrolling or flinging selects
		// AE_IN_VISIABLE (expand). The touch case runs on into the fling case, and that second
		// call does nothing because the state is already set.
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE: // 不滚动
			setVisibilityState(ViewVisibilityState.AE_VISIABLE);
			break;
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: // 正在滚动
			setVisibilityState(ViewVisibilityState.AE_IN_VISIABLE);
		case OnScrollListener.SCROLL_STATE_FLING: // 滚动做出了抛的动作
			setVisibilityState(ViewVisibilityState.AE_IN_VISIABLE);
			break;
		}
	}

	private void initViews() {
		chartMode = 1;
		audiences = new ArrayList<FruitAudience>();
		fansList = new ArrayList<RankBoard>();
		noDataTips = (TextView) rootView.findViewById(R.id.tv_nodata_tips);
		audienceListView = (PullToRefreshListView) rootView.findViewById(R.id.lv_locale_audience);
		// Both pull directions send the same request, so pulling up reloads the whole list instead
		// of fetching more.
		audienceListView.setMode(Mode.BOTH);
		audienceListView.setOnScrollListener(this);
		audienceListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshChart(1);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshChart(1);
			}
		});
		audienceAdapter = new AudienceAdapter(activity, audiences);
		audienceListView.setAdapter(audienceAdapter);

		fansChartView = (PullToRefreshExpandableListView) rootView.findViewById(R.id.explv_fans_chart);
		fansChart = fansChartView.getRefreshableView();
		fansChartView.setMode(Mode.BOTH);
		fansChartView.setOnRefreshListener(new OnRefreshListener2<ExpandableListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
				refreshChart(2);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
				refreshChart(2);
			}
		});
		fansAdapter = new FansAdapter(activity,fansList);
		fansChart.setAdapter(fansAdapter);
		// The fans chart drives the same expand and collapse of twoChartsLayout as the audience
		// list.
		fansChart.setOnScrollListener(this);

		// groups stay expanded; clicks on them are consumed
		fansChart.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return true;
			}
		});

		currentAudienceButton = (ImageView) rootView.findViewById(R.id.iv_current_dudience);
		allFansButton = (ImageView) rootView.findViewById(R.id.iv_all_fans);
		groupContributeButton = (ImageView) rootView.findViewById(R.id.iv_group_contribute);

		currentAudienceButton.setOnClickListener(this);
		allFansButton.setOnClickListener(this);
		groupContributeButton.setOnClickListener(this);
		twoChartsLayout = (LinearLayout) rootView.findViewById(R.id.ll_two_charts);
		// The layout starts hidden while the state is already AE_VISIABLE, and setVisibilityState
		// acts only on a change, so the first animation is an expand when scrolling begins.
		twoChartsLayout.setVisibility(View.GONE);
		visibilityState = ViewVisibilityState.AE_VISIABLE;
		handler = new Handler();
		// Fills the audience list from game info the activity already holds, if any, before any
		// socket reply arrives.
		if(((LiveFruitGameActivity)activity).getGameInfo() != null)
			updateAudience(((LiveFruitGameActivity)activity).getGameInfo());
		updateNoDataTips(1);
	}
	/**
	 * Removes the first audience whose user id matches and lowers the total by one, for example 5
	 * to 4. A non-positive id, an unknown id or a call made before initViews leaves everything
	 * unchanged. The no-data tip is not updated here.
	 */
	public void removeAudience(int userId){
		if(userId <= 0 || audienceAdapter == null || audiences == null)
			return;
		int location = -1;
		for(int i=0;i<audiences.size();i++){
			FruitAudience audience = audiences.get(i);
			if(audience != null && audience.getUserId() == userId){
				location = i;
				break;
			}
		}
		if(location > -1){
			audiences.remove(location);
			audienceAdapter.setTotalCount(audienceAdapter.getTotalCount() - 1);
			audienceAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * Type 1 checks the audience list, type 2 the fans list, and any other type always shows the
	 * tip.
	 */
	private void updateNoDataTips(int type){
		boolean needShow = false;
		switch(type){
		case 1:
			needShow = audiences == null || audiences.size() <= 0;
			break;
		case 2:
			needShow = fansList == null || fansList.size() <= 0;
			break;
		default:
			needShow = true;
			break;
		}
		if(noDataTips != null)
			noDataTips.setVisibility(needShow ? View.VISIBLE:View.GONE);
	}

	/**
	 * Any type other than 2 selects the audience list, which is how updateAudience's
	 * switchChart(3) returns to mode 1.
	 */
	private void switchChart(int type) {
		switch (type) {
		case 2:
			chartMode = 2;
			audienceListView.setVisibility(View.GONE);
			fansChart.setVisibility(View.VISIBLE);
			break;
		default:
			chartMode = 1;
			audienceListView.setVisibility(View.VISIBLE);
			fansChart.setVisibility(View.GONE);
			break;
		}
	}

	public void releaseHandler() {
		if (handler != null) {
			// Passing null removes every pending callback and message posted to this handler.
			handler.removeCallbacksAndMessages(null);
		}
		handler = null;
	}

	/**
	 * Allows a request for a chart only when more than 2000 ms have passed since the last accepted
	 * one. For example, with lastAudienceRefresh at 10000 a pull at 11500 gives a gap of 1500 and
	 * is refused, while a pull at 12500 gives 2500, is sent, and stores 12500. The absolute value
	 * also lets a request through after the clock moves back by more than 2 seconds. The type is
	 * passed on unchanged as the socket request type, and any type other than 1 or 2 sends
	 * nothing.
	 */
	private void refreshChart(int type) {
		boolean isCanUpdate = true;
		switch (type) {
			case 1:
				long currentTime = System.currentTimeMillis();
				if (Math.abs(lastAudienceRefresh - currentTime) > 2000L) {
					lastAudienceRefresh = currentTime;
				}else {
					// On a refused audience refresh the spinner is stopped after 1 second; on a
					// refused fans refresh it is stopped at once.
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							audienceListView.onRefreshComplete();
						}
					}, 1000);
					isCanUpdate = false;
				}
				break;
			case 2:
				long currentTime2 = System.currentTimeMillis();
				if (Math.abs(lastFansRefresh - currentTime2) > 2000L) {
					lastFansRefresh = currentTime2;
				}else{
					fansChartView.onRefreshComplete();
					isCanUpdate = false;
				}
				break;
			default:
				isCanUpdate = false;
				break;
		}
		AppLog.info("aaaa", "isCanUpdate:"+isCanUpdate);
		if(isCanUpdate && ((LiveFruitGameActivity)activity).getGameSocket() != null)
			((LiveFruitGameActivity)activity).getGameSocket().sendAudienceRequest(type);
	}

	/**
	 * Acts only when the state changes: AE_IN_VISIABLE expands twoChartsLayout and AE_VISIABLE
	 * collapses it.
	 */
	public void setVisibilityState(ViewVisibilityState state) {
		if (visibilityState != state) {
			visibilityState = state;
			switch (visibilityState) {
			case AE_IN_VISIABLE:
				LiveUtil.startExpandAnimation(twoChartsLayout, null);
				break;
			case AE_VISIABLE:
				LiveUtil.startCollapseAnimation(twoChartsLayout, null);
				break;
			}
		}
	}

	public void updateAudience(FruitAudienceList audienceList) {
		// The audience spinner is scheduled to stop after 1 second on every call, even when the
		// data below is ignored.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(audienceListView != null)
					audienceListView.onRefreshComplete();
			}
		}, 1000);
		// Contents are replaced in place because the adapter holds this same list object; the
		// server's count becomes the adapter's total, and the view returns to the audience list
		// with the layout collapsed.
		if (audienceList != null&&audiences != null&& chartMode!=2) {
			audiences.clear();
			audiences.addAll(audienceList.getAudiences());
			audienceAdapter.setTotalCount(audienceList.getCount());
			audienceAdapter.notifyDataSetChanged();
			AppLog.verbose("ffff", "updateAudience 本场");
			switchChart(3);
			setVisibilityState(ViewVisibilityState.AE_VISIABLE);
		}
		// Runs even when the update was skipped, so the tip always reflects the current audience
		// list.
		updateNoDataTips(1);
	}

	public void updateFans(List<RankBoard> list) {
		// The fans spinner stops at once. A null or empty list changes neither the chart nor the
		// tip.
		if(fansChartView != null)
			fansChartView.onRefreshComplete();
		if (list != null && list.size() >= 1) {
			if (chartMode == 2) {
				if(fansList != null)
					fansList.clear();
				fansList.addAll(list);
				fansAdapter.notifyDataSetChanged();
				// Every group is expanded after each update, and the group indicator is removed,
				// so the ranking always shows its full contents.
				for (int i = 0; i < fansAdapter.getGroupCount(); i++) {
					fansChart.expandGroup(i);
					fansChart.setGroupIndicator(null);
				}
			}
			updateNoDataTips(2);
		}
	}

}
