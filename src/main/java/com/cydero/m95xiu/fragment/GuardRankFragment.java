/*
 * Shows a pull-to-refresh ranking list of anchors for one time period. newInstance stores the
 * period in the fragment arguments and onCreate reads it back. setupAdapter wires the list,
 * adapter, click handler and empty-view helper inside the inflated root view. loadData requests
 * the ranking for that period, refills the shared anchors list from the JSON reply, then ends the
 * refresh and updates the empty view.
 */
package com.cydero.m95xiu.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.cj.lib.app.http.HttpClient;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.View.LoadingGuideHelper;
import com.cydero.m95xiu.adapter.RankAdapter;
import com.cydero.m95xiu.bean.AnchorBean;
import com.cydero.m95xiu.util.ApiRequest;
import com.cydero.m95xiu.util.LiveUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class GuardRankFragment extends RefreshListFragment<AnchorBean>{

	/**
	 * Backing list handed to RankAdapter; it is cleared and refilled in place rather than
	 * reassigned, so the adapter keeps seeing the same list.
	 */
	private List<AnchorBean> anchors;
	
	private RankAdapter rankAdapter;

	private String timePassage;
	
	public static GuardRankFragment newInstance(String arg) {
		final GuardRankFragment fragment = new GuardRankFragment();
		final Bundle args = new Bundle();
		args.putString("time_passage", arg);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The period stored under "time_passage" by newInstance; loadData sends it unchanged as
		// the request parameter of the same name.
		timePassage = getArguments().getString("time_passage");
		super.onCreate(savedInstanceState);
		title = "95男神榜";
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = LayoutInflater.from(activity).inflate(R.layout.f_lyt_base_hall_fame,null);
		return rootView;
	}
	
	@Override
	protected void setupAdapter() {
		anchors = new ArrayList<AnchorBean>();
		// Looks the list up inside rootView, so this depends on onCreateView having already
		// inflated it.
		refreshListView = (PullToRefreshListView) rootView.findViewById(R.id.lv_f_lyt_base_hall_fame);
		rankAdapter = new RankAdapter(activity, anchors);
		refreshListView.setOnRefreshListener(this);
		refreshListView.setAdapter(rankAdapter);
		refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping the first ranked row arrives as position 1 and opens anchors.get(0).
				if (anchors != null) {
					// the pull-to-refresh header occupies position 0
					LiveUtil.enterRoom(activity, anchors.get(position-1));
				}
			}
		});
		emptyView = new LoadingGuideHelper(rootView);
	}
	

	@Override
	protected void loadMore() {

	}

	@Override
	protected void loadData() {
		HttpClient.RequestParams requestParam = new HttpClient.RequestParams();
		requestParam.putString("time_passage", timePassage);
		requestParam.putString("type", "1");
		ApiRequest.getJson("/app/anchorguard/guard_rank.php", requestParam, new HttpClient.HttpListener() {

			@Override
			public void onHttpListener(boolean succ, Object obj) {
				handleResponse(succ, (JSONObject) obj);
			}

			public void handleResponse(boolean succ, JSONObject obj) {
				if (succ) {
					Log.i("result", "骑士榜：obj:" + obj);
					JSONArray jsonArray;
					// Old entries are dropped only after a successful reply, so each success
					// replaces the list rather than appending to it.
					anchors.clear();
					jsonArray = obj.optJSONArray("data");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jb = jsonArray.optJSONObject(i);
						AnchorBean anchor = new AnchorBean(jb);
						anchors.add(anchor);
					}
					rankAdapter.notifyDataSetChanged();
				}
				// Every reply ends the refresh; on failure the list keeps its old contents.
				refreshListView.onRefreshComplete();
				updateEmptyView(anchors);
			}
		});
	}





}
