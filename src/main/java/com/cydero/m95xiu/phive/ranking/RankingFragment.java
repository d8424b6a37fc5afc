/*
 * Shows one ranking board, picked by the type passed to newInstance, in a pull-to-refresh list.
 * onCreateView inflates the layout, and onActivityCreated then wires the views and adapter.
 * Loading goes through the host PhiveRoomActivity's GiftRankingPanel: both pull directions ask it
 * to refresh. Results are shown by showRanking, which refills the list the adapter wraps or shows
 * an empty tip. Tapping a row turns that RankUser into a UserInfo2 and asks the activity to show
 * the user's info.
 */
package com.cydero.m95xiu.phive.ranking;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.PhiveRoomActivity;
import com.cydero.m95xiu.callback.RefreshCallback;
import com.cydero.m95xiu.fragment.BaseFragment;
import com.cydero.m95xiu.live.model.RankBoard;
import com.cydero.m95xiu.live.model.RankUser;
import com.cydero.m95xiu.live.model.UserInfo2;
import com.cydero.m95xiu.phive.GiftRankingPanel;
import com.cydero.m95xiu.phive.anchor.DanmuSettings;
import com.cydero.m95xiu.phive.b.GiftRankingAdapter;

import java.util.ArrayList;
import java.util.List;

public class RankingFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView>, RefreshCallback {

	private PullToRefreshListView listView;
	private GiftRankingAdapter adapter;
	private List<RankUser> items;
	private PhiveRoomActivity roomActivity;
	private View rootView;
	private RelativeLayout emptyTip;
	private int rankType = 0;
	/**
	 * The rank type travels in the arguments under "type", so it survives the fragment being
	 * recreated.
	 */
	public static RankingFragment newInstance(int rankType) {
		RankingFragment fragment = new RankingFragment();
		Bundle args = new Bundle();
		//本月粉丝榜,明星贡献榜
		args.putInt("type", rankType);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent; child views are looked up later in initViews, which runs from
		// onActivityCreated.
		rootView = inflater.inflate(R.layout.phive_gift_ranking_list_layout, null);
		Bundle data = getArguments();
		if (data != null) {
			// A missing key falls back to type 0.
			rankType = data.getInt("type",0);
		}
		return rootView;
	}

	protected void initViews() {
		emptyTip = (RelativeLayout) rootView.findViewById(R.id.rl_tip);
		listView = (PullToRefreshListView) rootView.findViewById(R.id.list_view);
		// Hidden until showRanking receives a non-empty board.
		listView.setVisibility(View.GONE);
		// BOTH lets pull-down and pull-up each trigger a refresh callback.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(this);
		// The host must be PhiveRoomActivity or this cast fails; clicks and refreshes go through
		// it.
		roomActivity = (PhiveRoomActivity) getActivity();
	}

	private void initAdapter() {
		// items is the list the adapter reads, so showRanking changes it in place and then
		// notifies the adapter.
		items = new ArrayList<>();
		adapter = new GiftRankingAdapter(getActivity(), items);
		listView.setAdapter(adapter);
		// Static field written by every fragment that initializes, so it holds the type of the
		// most recent one.
		GiftRankingPanel.defaultTab = rankType;
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// Rows are offset by one ahead of the data, hence position - 1; the user's fields are
			// copied into a UserInfo2 for the room helper, the source is marked 1, and the user
			// info event is raised.
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//点击排行弹出用户信息
				RankUser user = items.get(position-1);
				UserInfo2 info2 = new UserInfo2();
				info2.setVip(user.getVip());
				info2.setAvatarUrl(user.getAvatarUrl());
				info2.setUid(user.getUid());
				info2.setWealthLev(user.getWealthLev());
				info2.setNickname(user.getNickname());
				info2.setSid(user.getSid());
				info2.setLiang(user.getLiang());
				roomActivity.getRoomHelper().setAudience(info2);
				roomActivity.userInfoSource = 1;
				//弹出用户信息框;
				roomActivity.onLiveEvent(DanmuSettings.PhiveEventType.LAE_AUD_INFO);
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so rootView exists for the view lookups.
		initViews();
		initAdapter();
	}

	/**
	 * Skipped when the host has no ranking panel.
	 */
	protected void refreshTop() {
		GiftRankingPanel rankingPanel = roomActivity.getInfoHelper();
		if (rankingPanel != null) {
			rankingPanel.refreshRanks();
		}
	}

	/**
	 * Same as refreshTop: pulling up reloads the whole board rather than fetching a next page.
	 */
	protected void loadMore() {
		GiftRankingPanel rankingPanel = roomActivity.getInfoHelper();
		if (rankingPanel != null) {
			rankingPanel.refreshRanks();
		}
	}


	/**
	 * A non-empty board replaces items wholesale, shows the list and ends the refresh; an empty or
	 * missing user list shows the tip and hides the list, leaving the old items in the adapter.
	 */
	public void showRanking(RankBoard board) {
		List<RankUser> users = board.getRankUsers();
		if (users != null && users.size() > 0) {
			if (listView != null) {
				listView.setVisibility(View.VISIBLE);
                listView.requestLayout();
			}
			if (emptyTip != null) {
				emptyTip.setVisibility(View.GONE);
			}
			if (items != null) {
				if (items.size() > 0) {
					items.clear();
				}
				items.addAll(users);
			}

			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			if(listView != null){
				listView.onRefreshComplete();
			}
		} else {
			// As in the branch above, initViews may not have run yet, so emptyTip and listView are
			// null-checked.
			if (emptyTip != null) {
				emptyTip.setVisibility(View.VISIBLE);
			}
			if (listView != null) {
				listView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onRefresh() {

	}


	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		refreshTop();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadMore();
	}

	/**
	 * Ends the pull indicator where showRanking doesn't, such as for an empty board.
	 */
	public void completeRefresh() {
		if (listView != null) {
			listView.onRefreshComplete();
		}
	}

	@Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the click listener and adapter so the list keeps no references back to this
        // fragment.
        if (listView != null) {
            listView.setOnItemClickListener(null);
            listView.setAdapter(null);
        }
    }
}
