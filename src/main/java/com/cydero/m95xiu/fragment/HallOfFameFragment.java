/*
 * Shows a ranking list of anchors for one time range, fetched from the guard-rank endpoint on each
 * load. newInstance stores the range in the arguments and onCreate reads it back. setupAdapter
 * binds the pull-to-refresh list to the anchors list, and loadData replaces that list's contents
 * with the reply's data array. Tapping a row enters that anchor's room. There is no paging, since
 * loadMore does nothing.
 */
package com.cydero.m95xiu.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.cj.lib.app.http.HttpClient;
import com.cj.lib.app.http.HttpClient.HttpListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.View.LoadingGuideHelper;
import com.cydero.m95xiu.adapter.StartRankAdapter;
import com.cydero.m95xiu.bean.AnchorBean;
import com.cydero.m95xiu.bean.BaseUserBean;
import com.cydero.m95xiu.util.LiveUtil;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 超星榜单，请求守护排行接口（type 为 2）
 */
public class HallOfFameFragment extends RefreshListFragment<AnchorBean> {

	private StartRankAdapter adapter;
	private List<AnchorBean> anchors;
	private String timePassage;

	public static HallOfFameFragment newInstance(String timePassage) {
		HallOfFameFragment hallOfFameFragment = new HallOfFameFragment();
		Bundle bundle = new Bundle();
		bundle.putString("time_passage", timePassage);
		hallOfFameFragment.setArguments(bundle);
		return hallOfFameFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Expects the Bundle set by newInstance; every request sends the time range read here.
		timePassage = getArguments().getString("time_passage");
		super.onCreate(savedInstanceState);
		title = "超星榜单";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = LayoutInflater.from(activity).inflate(R.layout.f_lyt_base_hall_fame, null);
		return rootView;
	}

	@Override
	protected void loadMore() {

	}

	@Override
	protected void setupAdapter() {
		anchors = new ArrayList<AnchorBean>();
		refreshListView = (PullToRefreshListView) rootView.findViewById(R.id.lv_f_lyt_base_hall_fame);
		adapter = new StartRankAdapter(activity, anchors);
		refreshListView.setOnRefreshListener(this);
		refreshListView.setAdapter(adapter);
		refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (null != anchors) {
					// position counts the pull-to-refresh header row, so one is subtracted to
					// index anchors.
					LiveUtil.enterRoom(activity, (BaseUserBean) anchors.get(position - 1));
				}
			}
		});
		emptyView = new LoadingGuideHelper(rootView);
	}

	@Override
	protected void loadData() {
		HttpClient.RequestParams params = new HttpClient.RequestParams();
		params.putString("time_passage", timePassage);
		params.putString("type", "2");
		com.cydero.m95xiu.util.ApiRequest.getJson("/app/anchorguard/guard_rank.php", params, new HttpListener() {
			@Override
			public void onHttpListener(boolean result, Object object) {
				JSONObject obj = (JSONObject) object;
				handleResponse(result, obj);
			}

			public void handleResponse(boolean result, JSONObject obj) {
				// onRefreshComplete runs on every reply, so a failed request also stops the pull
				// indicator.
				if (result) {
					Log.i("bqt", "超星榜：obj:" + obj);
					// Clearing before adding makes each successful reply replace the whole ranking
					// rather than extend it. Because anchors is the same list the adapter holds,
					// notifyDataSetChanged is enough to redraw.
					anchors.clear();

					JSONArray array = obj.optJSONArray("data");
					for (int i = 0; i < array.length(); i++) {
						AnchorBean anchorBean = new AnchorBean(array.optJSONObject(i));
						anchors.add(anchorBean);
					}
					adapter.notifyDataSetChanged();
				}
				refreshListView.onRefreshComplete();
				// On failure anchors is left untouched, so the previous ranking stays in the
				// adapter and is what updateEmptyView receives.
				updateEmptyView(anchors);
			}
		});

	}

}
