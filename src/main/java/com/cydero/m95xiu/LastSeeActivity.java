/*
 * Lists the anchors the user has recently watched and opens a room when one is tapped. loadData
 * reads the stored ids from RecentAccessHistory and posts them to the visited endpoint. The
 * response rebuilds the shared items list, which AnchorAdapter2 renders. With no stored ids, no
 * request is sent and the screen goes straight to its loaded state.
 */
package com.cydero.m95xiu;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.cj.lib.app.http.HttpClient.HttpListener;
import com.cj.lib.app.http.HttpClient.RequestParams;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.View.LoadingGuideHelper;
import com.cydero.m95xiu.View.TitleBar;
import com.cydero.m95xiu.adapter.AnchorAdapter2;
import com.cydero.m95xiu.bean.AnchorBean;
import com.cydero.m95xiu.bean.BaseUserBean;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.ApiRequest;
import com.cydero.m95xiu.util.LiveUtil;
import com.cydero.m95xiu.util.RecentAccessHistory;

import org.json.JSONArray;
import org.json.JSONObject;

public class LastSeeActivity extends BaseListPullRefreshActivity<AnchorBean> {
	private AnchorAdapter2 anchorAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pageName = "最近观看";
		// initList comes from the base list activity and is called here after super.onCreate and
		// pageName are set.
		initList();
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_title_listview);
		new TitleBar(this).setTitles("返回", "最近观看");
		listView = (PullToRefreshListView) findViewById(R.id.prt_list);
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setOnRefreshListener(this);
		anchorAdapter = new AnchorAdapter2(this, items, false);
		listView.setAdapter(anchorAdapter);
		loadingView = new LoadingGuideHelper(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

				try {
					// PullToRefreshListView puts a header row at position 0, so list positions are
					// one ahead of indexes into items; tapping the header gives index -1, which
					// throws and is swallowed by the catch below.
					BaseUserBean bean = items.get(i - 1);
					LiveUtil.enterRoom(LastSeeActivity.this, bean);
				} catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void loadData() {
		String ids = new RecentAccessHistory().getIdsAsString();
		// Both a null and an empty id string skip the request, so the server is never asked with
		// an empty anchorIds value.
		if (ids != null && !ids.equals("")) {
			RequestParams rp = new RequestParams();
			rp.put("anchorIds", ids);
			ApiRequest.postJson("/woxiu/visited.php", rp, new HttpListener(){

				@Override
				public void onHttpListener(boolean isSuccess, Object result) {
					handleVisitedResponse(isSuccess, (JSONObject) result);
				}

				public void handleVisitedResponse(boolean isSuccess, JSONObject jo) {
					if (isSuccess) {
						// The list is cleared on every successful response, even when result is
						// not 1. A rejected request therefore leaves the list empty and shows the
						// server's msg, or the default text when msg is absent.
						items.clear();
						int result = jo.optInt("result");
						if (result == 1) {
							JSONArray jsonArray = jo.optJSONArray("user_info");
							if (jsonArray != null) {
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject userJo = jsonArray.optJSONObject(i);
									AnchorBean bean = new AnchorBean(userJo);
									items.add(bean);
								}
							}
						} else {
							String msg = jo.optString("msg", "数据获取失败");
							AndroidUtils.showToast(LastSeeActivity.this, msg);
						}
						if (items == null || items.size() <= 0) {
							loadingView.setLoaded(true);
						} else {
							loadingView.setLoaded(false);
						}
					} else {
						AndroidUtils.showToast(LastSeeActivity.this, R.string.unknow_err);
					}
					// These steps run on both success and network failure, so the pull-to-refresh
					// spinner always stops. On failure the old items stay and are simply redrawn.
					listView.onRefreshComplete();
					anchorAdapter.notifyDataSetChanged();
					showEmptyState(items);
				}
			});
		} else {
			AndroidUtils.showToast(this, "亲，您没有最近观看过的主播");
			loadingView.setLoaded(true);
			listView.onRefreshComplete();
		}
	}

	@Override
	protected void loadMore() {

	}

}
