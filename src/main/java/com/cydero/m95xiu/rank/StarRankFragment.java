/*
 * Shows the star ranking for one time period in a pull-to-refresh list and opens the room of a
 * tapped anchor. newInstance passes the period and a source flag through the fragment arguments,
 * and onCreate reads them into fields after super.onCreate. The flag chooses between two
 * endpoints, and the user_info array in the response refills the list bound to StartRankAdapter.
 */
package com.cydero.m95xiu.rank;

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
import com.cydero.m95xiu.adapter.StartRankAdapter;
import com.cydero.m95xiu.bean.AnchorBean;
import com.cydero.m95xiu.bean.BaseUserBean;
import com.cydero.m95xiu.fragment.RefreshListFragment;
import com.cydero.m95xiu.util.ApiRequest;
import com.cydero.m95xiu.util.LiveUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class StarRankFragment extends RefreshListFragment<AnchorBean> {

	private List<AnchorBean> anchorList;
	private StartRankAdapter adapter;
	private String timePassage;
	private boolean fromRanking;

	public static StarRankFragment newInstance(String timePassage, boolean fromRanking) {
		StarRankFragment fragment = new StarRankFragment();
		Bundle bundle = new Bundle();
		bundle.putString("time_passage", timePassage);
		// The key is spelled isfromRanking, and onCreate must read it with the same spelling; a
		// mismatch would quietly fall back to false.
		bundle.putBoolean("isfromRanking", fromRanking);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title = "明星榜单";
		timePassage = getArguments().getString("time_passage");
		fromRanking = getArguments().getBoolean("isfromRanking", false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = LayoutInflater.from(activity).inflate(R.layout.f_lyt_base_hall_fame, null);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Calls setupAdapter once the base onActivityCreated returns, which creates a fresh
		// anchorList and adapter and binds them to the list view.
		setupAdapter();
	}

	@Override
	protected void setupAdapter() {
		anchorList = new ArrayList<AnchorBean>();
		refreshListView = (PullToRefreshListView) rootView.findViewById(R.id.lv_f_lyt_base_hall_fame);
		adapter = new StartRankAdapter(activity,anchorList);
		refreshListView.setOnRefreshListener(this);
		refreshListView.setAdapter(adapter);
		refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				if (anchorList != null) {
					// The position is one ahead of the index, so position 1 opens anchorList index
					// 0.
					LiveUtil.enterRoom(activity, (BaseUserBean) anchorList.get(position - 1));
				}
			}
		});
		emptyView = new LoadingGuideHelper(rootView);
	}

	/**
	 * Empty, so a pull for more loads nothing.
	 */
	@Override
	protected void loadMore() {

	}

	@Override
	protected void loadData() {
		HttpClient.RequestParams params = new HttpClient.RequestParams();
	    params.putString("time_passage", timePassage);
		String uri = fromRanking ? "/hall_fame/phone_week.php" : "/hall_fame/star.php" ;
		ApiRequest.getJson(uri, params, new HttpClient.HttpListener() {
			@Override
			public void onHttpListener(boolean result, Object obj) {
				handleResult(result, (JSONObject) obj);
			}

			public void handleResult(boolean httpSuccessed, JSONObject obj) {
				if (httpSuccessed) {
					// Any exception while reading the array is caught and printed. Because the
					// list was cleared first, it keeps only the rows added before the failure; for
					// example, a bad fourth item leaves three rows.
					try {
						Log.i("result", "明星榜：obj:" + obj + ">chartType" + timePassage);
						anchorList.clear();
						JSONArray array = obj.optJSONArray("user_info");
						for (int i = 0; i < array.length(); i++) {
							// get plus a cast, unlike optJSONObject, throws when an item is not an
							// object, and the catch above turns that into a partial list.
							JSONObject chartsObjct = (JSONObject) array.get(i);
							AnchorBean anchor = new AnchorBean(chartsObjct);
							anchorList.add(anchor);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The adapter is notified even after a caught exception, so partial results
					// are still drawn.
					adapter.notifyDataSetChanged();
				}
				refreshListView.onRefreshComplete();
				updateEmptyView(anchorList);
			}
		});
	}

}
