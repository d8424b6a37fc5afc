/*
 * Shows a family reputation ranking as a pull-to-refresh list, either the daily board or the
 * overall board, chosen by the chartsType argument. newInstance stores that argument, and onCreate
 * reads it back into chartsType and the title. setupAdapter wires the list, the adapter and the
 * empty view from the inflated layout. loadData then fetches the board and refills the dataList
 * that the adapter reads from, so only full reloads happen and loadMore adds nothing.
 */
package com.cydero.m95xiu.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cj.lib.app.http.HttpClient.HttpListener;
import com.cj.lib.app.http.HttpClient.RequestParams;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.MainActivity;
import com.cydero.m95xiu.View.LoadingGuideHelper;
import com.cydero.m95xiu.adapter.FamilyChartsAdapter;
import com.cydero.m95xiu.bean.FamilyBean;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.ApiRequest;
import com.cydero.m95xiu.util.AppLog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 帮会声望榜
 */
public class FamilyReputationFragment extends RefreshListFragment<FamilyBean> {

	/**
	 * Sent as the "type" request parameter; "day" selects the daily title, and any other non-empty
	 * value selects the overall title.
	 */
	private String chartsType;   // day表示日榜
	private FamilyChartsAdapter rankAdapter;
	
	/**
	 * Passes the board type through the fragment arguments, so onCreate can read it back,
	 * including when the system re-creates the fragment.
	 */
	public static FamilyReputationFragment newInstance(String chartsType) {
		FamilyReputationFragment fragment = new FamilyReputationFragment();
		Bundle bd = new Bundle();
		bd.putString("chartsType", chartsType);
		fragment.setArguments(bd);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle param = getArguments();
		if (param != null) {
			chartsType = param.getString("chartsType");
			// A null or empty type leaves title as the base class set it.
			if (!TextUtils.isEmpty(chartsType)) {
				if (chartsType.equals("day")) {
					title = "帮会声望日榜";
				} else {
					title = "帮会声望总榜";
				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_reputation_charts, null);
		return rootView;
	}

	@Override
	protected void loadData() {
		// Every load is a refresh, so the list is cleared before the new rows are added.
		loadData(true);
	}

	@Override
	protected void loadMore() {
	}

	@Override
	protected void setupAdapter() {
		refreshListView = (PullToRefreshListView) rootView
				.findViewById(R.id.prlv);
		refreshListView.setOnRefreshListener(this);
		refreshListView.getRefreshableView().setHeaderDividersEnabled(false);
		refreshListView.getRefreshableView().setFooterDividersEnabled(false);
		// The adapter is given dataList itself, so later changes to that list appear only after
		// notifyDataSetChanged.
		rankAdapter = new FamilyChartsAdapter(activity, dataList);
		refreshListView.setAdapter(rankAdapter);
		emptyView = new LoadingGuideHelper(rootView);
		// The empty view's loading state depends on the host: off under MainActivity, on under any
		// other activity.
		if(activity instanceof MainActivity){
			emptyView.setLoading(false);
		}else{
			emptyView.setLoading(true);
		}
	}
	
	private void loadData(final boolean refresh) {
		RequestParams params = new RequestParams();
		params.putString("type", chartsType);
		params.putString("needcheck","2");
		AppLog.info("family_charts", "-----params--" + params.toString());
		ApiRequest.getJson("/app/charts/family_reputationv2.php", params,
				new HttpListener() {

					@Override
					public void onHttpListener(boolean success, Object obj) {
						handleResponse(success, (JSONObject) obj);
					}
					
					// Only result 1 counts as success. Any other result shows the HTTP error toast
					// and keeps the old rows, and a failed request shows the network toast. In
					// every branch the refresh spinner is stopped and the empty view is updated
					// from the current dataList.
					public void handleResponse(boolean success, JSONObject jsonObj) {
						AppLog.info("family_charts", "------帮会声望榜" + jsonObj.toString());
						if(success){
							if(jsonObj.optInt("result") == 1){
								if(refresh)dataList.clear();
								JSONArray array = jsonObj.optJSONArray("msg");
								// An empty or missing "msg" array leaves the list cleared; the adapter
								// is notified either way and updateEmptyView below still runs.
								if(array != null && array.length() > 0){
									for(int i = 0 ; i < array.length(); i ++){
										FamilyBean bean = FamilyBean.parseFromJson(array.optJSONObject(i));
										// Entries for which parseFromJson returns null are
										// skipped, so the list can be shorter than the array.
										if(bean != null)dataList.add(bean);
									}
								}
								if(rankAdapter != null)rankAdapter.notifyDataSetChanged();
							}else{
								AndroidUtils.showToast(activity, R.string.http_error);
							}
						}else{
							AndroidUtils.showToast(activity, R.string.network_error);
						}
						refreshListView.onRefreshComplete();
						updateEmptyView(dataList);
					}
				});
	}
}
