/*
 * Shows the family reputation ranking in a pull-to-refresh list. Every load fetches the whole
 * ranking from the reputation chart endpoint with no parameters and rebuilds the list from its
 * "msg" array. If the server answers with anything but result 1, its "msg" text is shown as a
 * toast instead. Loading more does nothing. Tapping a family opens FamilyDetailActivity with its
 * id.
 */
package com.cydero.m95xiu;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import com.cj.lib.app.http.HttpClient.HttpListener;
import com.cj.lib.app.http.HttpClient.RequestParams;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.View.LoadingGuideHelper;
import com.cydero.m95xiu.View.TitleBar;
import com.cydero.m95xiu.adapter.FamilyAdapter;
import com.cydero.m95xiu.bean.FamilyBean;
import com.cydero.m95xiu.util.ApiRequest;
import com.cydero.m95xiu.util.AndroidUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupHonorActivity extends BaseListPullRefreshActivity<FamilyBean> {

	/**
	 * Made visible in initViews to show the ranking's heading.
	 */
	private TextView typeText;// 声望榜类型
	private FamilyAdapter adapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pageName = "帮会声望榜";
		initList();
	}

	@Override
	protected void loadData() {

		// No parameters are sent, so each call returns the full ranking.
		ApiRequest.getJson("/app/charts/family_reputationv2.php", new RequestParams(), new HttpListener() {

			@Override
			public void onHttpListener(boolean isSuccess, Object obj) {
				onResponse(isSuccess, (JSONObject) obj);
			}

			public void onResponse(boolean isSuccess, JSONObject obj) {
				Log.i("yxh", "帮会声望榜请求 " + obj.toString());

				if (isSuccess) {
					if (obj.optInt("result", 0) == 1) {

						// The list is cleared before it is refilled, so an empty or missing array
						// on a successful reply leaves the list empty.
						items.clear();
						JSONArray array = obj.optJSONArray("msg");
						if (array != null && array.length() > 0) {
							int count = (array.length());
							for (int i = 0; i < count; i++ ) {
								FamilyBean f = FamilyBean.parseFromJson(array.optJSONObject(i));
								if (f != null) {
									items.add(f);
								}
							}
						}
						
					} else {
						// On a result other than 1, "msg" is read as text; on success the same key
						// holds the array.
						AndroidUtils.showToast(GroupHonorActivity.this, obj.optString("msg", "数据获取失败"));
					}
					
					// The guide is shown when the list is empty, and only when the request itself
					// succeeded.
					if (items != null && items.size() > 0) {
						loadingView.setLoaded(false);
					} else {
						loadingView.setLoaded(true);
					}
				} else {
					
					AndroidUtils.showToast(GroupHonorActivity.this, R.string.unknow_err);
				}
				
				// Runs after every response, so the refresh animation stops even after a network
				// error.
				listView.onRefreshComplete();
				adapter.notifyDataSetChanged();
				
				showEmptyState(items);
			}
		});
	}

	/**
	 * Does nothing, because loadData already brings the whole ranking in one request.
	 */
	@Override
	protected void loadMore() {

	}

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_title_listview);
		// 初始化titlebar
		new TitleBar(this).setTitles("发现", "帮会Top20");
		listView = (PullToRefreshListView) findViewById(R.id.prt_list);
		// setMode is not called here, so the list keeps its default pull mode.
		listView.setOnRefreshListener(this);
		adapter = new FamilyAdapter(this, items);
		listView.setAdapter(adapter);
		loadingView = new LoadingGuideHelper(this);
		
		// 添加帮会声望榜标题
		typeText = (TextView) findViewById(R.id.tv_type);
		typeText.setVisibility(View.VISIBLE);
		
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

				// Rows are offset by one from items, so the first family is at position 1.
				if (items.get(position - 1) != null) {
					Bundle bundle = new Bundle();
					bundle.putString("family_id", items.get(position - 1).getId());
					AndroidUtils.startActivityWithExtras(GroupHonorActivity.this, FamilyDetailActivity.class, bundle);
				}
			}
		});
	}

}
