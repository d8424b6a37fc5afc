/*
 * Shows a paged, pull-to-refresh list of a family's named anchors. The list is filled from the
 * family anchor endpoint, one page_index per request. Pulling down calls loadData, which resets to
 * page 1 and replaces the list contents once data arrives. Loading more calls loadMore, which asks
 * for the next page and appends to it. Both paths go through loadAnchors, whose response handler
 * always ends the refresh animation, notifies the adapter and updates the empty state. Tapping an
 * anchor enters that anchor's room.
 */
package com.cydero.m95xiu;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.cj.lib.app.http.HttpClient.HttpListener;
import com.cj.lib.app.http.HttpClient.RequestParams;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.View.LoadingGuideHelper;
import com.cydero.m95xiu.View.TitleBar;
import com.cydero.m95xiu.adapter.FamilySupportAdapter;
import com.cydero.m95xiu.bean.HonerUserBean;
import com.cydero.m95xiu.util.ApiRequest;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.LiveUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 帮会上的所有冠名主播页面
 *
 */
public class FamilySupportAnchorActivity extends BaseListPullRefreshActivity<HonerUserBean>{
	
	private String familyId;
	
	private FamilySupportAdapter adapter;
	
	/**
	 * The 1-based page to request next; it is reset to 1 by a refresh and increased after each
	 * successful reply.
	 */
	private int pageIndex = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		pageName = "冠名主播";
		super.onCreate(savedInstanceState);
		// Gives the family whose anchors are listed and is sent as family_id on every page
		// request.
		familyId = getIntent().getStringExtra("family_id");
		initList();
	}

	@Override
	protected void loadData() {
		loadAnchors(true);
	}

	@Override
	protected void loadMore() {
		loadAnchors(false);
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_family_support_anchor);
		// 初始化title bar
		new TitleBar(this).setTitles("帮会详情", "全部冠名主播");
		
		listView = new PullToRefreshListView(this);
		// 初始化 Pull to refresh listview
		listView = (PullToRefreshListView) findViewById(R.id.prl);
		// BOTH lets the list be pulled down to refresh and pulled up to load more, and both
		// gestures reach this activity as the refresh listener.
		listView.setMode(PullToRefreshBase.Mode.BOTH);// 设置可上拉加载也可以下拉刷新
		listView.setOnRefreshListener(this);
		
		adapter = new FamilySupportAdapter(this, items);
		listView.setAdapter(adapter);
		
		loadingView = new LoadingGuideHelper(this);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				
				// Row positions are offset by one from items, so tapping the first anchor gives
				// position 1 and items.get(0).
				if (items.get(position - 1) != null) {
					LiveUtil.enterRoom(FamilySupportAnchorActivity.this, items.get(position - 1));
				} else {
					AndroidUtils.showToast(FamilySupportAnchorActivity.this, "该位置暂无冠名主播");
				}
			}
		});
	}
	
	private void loadAnchors(final boolean refresh) {
		
		if (refresh) {
			// With refresh, page 1 is requested again; the old items are cleared only when that
			// reply contains entries.
			pageIndex = 1;
		}
		RequestParams params = new RequestParams();
		params.putString("family_id", "" + familyId);
		params.putString("page_index", "" + pageIndex);
	
		ApiRequest.getJson("/app/family/checkallfamilybang_detail.php", params, new HttpListener() {

			@Override
			public void onHttpListener(boolean isSuccess, Object obj) {
				onResponse(isSuccess, (JSONObject) obj);
			}

			public void onResponse(boolean isSuccess, JSONObject map) {
				if (isSuccess) {
					if (map.optInt("result", -1) == 1) {
						JSONArray array = map.optJSONArray("reputation");
						if (array != null && array.length() > 0) {
							
							// The old list is cleared only after a refresh returns data, so a
							// failed refresh keeps what was shown.
							if (refresh) {
								items.clear();
							}
							for (int i = 0; i < array.length(); i++) {
								HonerUserBean bean = new HonerUserBean(array.optJSONObject(i));
								items.add(bean);
							}
						}
						// The page count goes up on any result 1, even with an empty array: a
						// refresh asks for page 1 and leaves pageIndex at 2, then loadMore asks
						// for page 2.
						pageIndex++;
					} else {
						AndroidUtils.showToast(FamilySupportAnchorActivity.this, "数据获取失败");
					}
				} else {
					AndroidUtils.showToast(FamilySupportAnchorActivity.this, "网络错误");
				}
				
				// Runs after success and after both failure toasts, so the pull animation always
				// stops and the empty state matches items.
				listView.onRefreshComplete();
				adapter.notifyDataSetChanged();
				
				showEmptyState(items);
			}
		});
		
	}

}
