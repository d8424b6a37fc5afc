/*
 * Shows a list of recommended apps fetched in a single request, with pull-to-refresh turned off
 * and no paging. loadData sends the user's session id and uid. When result is 1, it fills items
 * from the msg array; otherwise it shows a toast. In every case it then ends the refresh, redraws
 * the list and updates the empty state.
 */
package com.cydero.m95xiu;

import android.os.Bundle;
import android.util.Log;

import com.cj.lib.app.http.HttpClient;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.View.LoadingGuideHelper;
import com.cydero.m95xiu.View.TitleBar;
import com.cydero.m95xiu.adapter.RecommendAppAdapter;
import com.cydero.m95xiu.bean.RecommdAppBean;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.ApiRequest;
import com.cydero.m95xiu.util.AppPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendApplicationActivity extends
		BaseListPullRefreshActivity<RecommdAppBean> {
	private RecommendAppAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pageName = "应用推荐";
		initList();
	}

	@Override
	protected void loadData() {
		HttpClient.RequestParams params = new HttpClient.RequestParams();
		params.put("session_id", AppPreferences.getInstance().getUser()
				.getuSessionId());
		params.put("uid", AppPreferences.getInstance().getUser().getuId());

		ApiRequest.getJson("/api/game.php", params,
				new HttpClient.HttpListener() {
					@Override
					public void onHttpListener(boolean success, Object p) {
						// The response is cast to JSONObject before handleResult reads it.
						handleResult(success, (JSONObject) p);
					}

					public void handleResult(boolean success, JSONObject result) {
						Log.i("ffff",
								">>>RecommdApp:  "
										+ (result == null ? "" : result
												.toString()));
						if (success) {
							// items is cleared on any successful response, so a result other than
							// 1 leaves an empty list behind the toast.
							items.clear();
							if (result.optInt("result") == 1) {
								JSONArray list = result.optJSONArray("msg");
								if (list != null) {
									for (int i = 0; i < list.length(); i++) {
										items.add(new RecommdAppBean(list
												.optJSONObject(i)));
									}
								}
							} else {
								AndroidUtils.showToast(
										RecommendApplicationActivity.this,
										result.optString("msg", "数据获取失败"));
							}
						} else {
							AndroidUtils.showToast(
									RecommendApplicationActivity.this,
									R.string.unknow_err);
						}

						// These run on every path, so the refresh indicator stops and the empty
						// view matches items after success and failure alike.
						listView.onRefreshComplete();
						adapter.notifyDataSetChanged();
						showEmptyState(items);
					}

				});
	}

	@Override
	protected void loadMore() {
	}

	@Override
	protected void initViews() {

		setContentView(R.layout.activity_notification);

		new TitleBar(this).setTitles("返回", "应用推荐");

		listView = (PullToRefreshListView) findViewById(R.id.prt_notification);
		listView.setMode(PullToRefreshBase.Mode.DISABLED);

		// The adapter gets items, the same list that loadData clears and refills before
		// notifyDataSetChanged.
		adapter = new RecommendAppAdapter(this, items);
		listView.setOnRefreshListener(this);
		listView.setAdapter(adapter);
		loadingView = new LoadingGuideHelper(this);
	}

}
