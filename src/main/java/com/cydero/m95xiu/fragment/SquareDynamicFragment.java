/*
 * Shows a paged feed of circle dynamics in a pull-to-refresh list that can be pulled from both
 * ends. Pulling down, or returning from request 61 with an OK result, reloads page 0 and replaces
 * dataList when the reply arrives. Pulling up asks for the page after the last non-empty one and
 * appends it. pageIndex is the only paging state: a refresh resets it and it advances only when a
 * page brings items. A scroll listener also toggles the adapter's editable flag and redraws when
 * scrolling stops.
 */
package com.cydero.m95xiu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.cj.lib.app.http.HttpClient;
import com.cj.lib.app.http.HttpClient.HttpListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.View.LoadingGuideHelper;
import com.cydero.m95xiu.adapter.DynamicAdapter2;
import com.cydero.m95xiu.bean.DynamicBean;
import com.cydero.m95xiu.util.AppLog;
import com.cydero.m95xiu.util.AppPreferences;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SquareDynamicFragment extends RefreshListFragment<Object> {

	private DynamicAdapter2 adapter;
	private int pageIndex;

	public SquareDynamicFragment() {
		this.pageIndex = 0;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title = "广场动态";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.rootView = inflater.inflate(R.layout.fragment_square_dynamic, null);
		return rootView;
	}

	@Override
	protected void loadData() {
		loadData(true);
	}

	@Override
	protected void loadMore() {
		loadData(false);
	}

	@Override
	public void onResume() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		super.onResume();
	}

	@Override
	protected void setupAdapter() {
		adapter = new DynamicAdapter2(activity, dataList, 0);
		refreshListView = (PullToRefreshListView) rootView.findViewById(R.id.prs_dynamic);
		refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		refreshListView.setOnRefreshListener(this);
		refreshListView.setAdapter(adapter);
		emptyView = new LoadingGuideHelper(rootView);

		refreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			private boolean isLastItem = false;
			private boolean refreshAllowed = true;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					if (adapter != null) {
						// The adapter is editable only while the list is idle; touch scrolls and
						// flings turn it off.
						adapter.setEditable(true);
					}

					AppLog.verbose("test", ">>>mIsLastItem: " + isLastItem);
					// Away from the bottom every stop redraws. At the bottom only the first stop
					// redraws, and later stops there are skipped until the user scrolls away and
					// refreshAllowed is set again.
					if (!isLastItem) {
						refreshAllowed = true;
						adapter.notifyDataSetChanged();
					} else {
						if (refreshAllowed) {
							refreshAllowed = false;
							adapter.notifyDataSetChanged();
							AppLog.info("test", "刷新最底部。。。。");
						}
					}

					AppLog.verbose("test", ">>>SCROLL_STATE_IDLE");
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING: // 2  飞速摩擦
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: // 1  滑动
					if (adapter != null) {
						adapter.setEditable(false);
					}
					AppLog.verbose("test", "SCROLL_STATE: " + scrollState);
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				boolean wasLastItem = isLastItem;
				// 是否已滑到列表底部
				isLastItem = (totalItemCount <= (firstVisibleItem + visibleItemCount + 1));
				// Leaving the bottom re-arms the single redraw that the idle handler allows there.
				if (wasLastItem && !isLastItem) {
					refreshAllowed = true;
				}
				AppLog.verbose("test", "mIsLastItem: " + isLastItem);
			}
		});
	}

	private void loadData(final boolean refresh) {
		if (refresh) {
			// Only the index is reset here; the old items stay in dataList until the reply arrives
			// and handleResult clears them.
			pageIndex = 0;
		}
		HttpClient.RequestParams params = new HttpClient.RequestParams();
		params.putString("page_index", "" + this.pageIndex);
		params.putInt("uid", AppPreferences.getInstance().getUser().getuId());
		params.putString("session_id", AppPreferences.getInstance().getUser().getuSessionId());
		params.putString("action", "all");
		com.cydero.m95xiu.util.ApiRequest.postJson("/circle/dynamics.php", params, new HttpListener() {
			@Override
			public void onHttpListener(boolean result, Object object) {
				JSONObject obj = (JSONObject) object;
				handleResponse(result, obj);
			}

			public void handleResponse(boolean result, JSONObject obj) {
				Log.i("result", "动态obj:" + obj.toString());
				if (result) {
					handleResult(obj, refresh);
				} else {
					AppLog.error("Exception", "Dynamic loadData error");
				}
				if (refreshListView != null) {
					refreshListView.onRefreshComplete();
				}
				updateEmptyView(dataList);
			}
		});
	}

	private void handleResult(JSONObject obj, boolean refresh) {
		if (refresh && dataList != null) {
			dataList.clear();
		}
		JSONArray array;
		try {
			array = obj.optJSONArray("weibo");
			DynamicBean bean = null;
			if (array != null && array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					bean = new DynamicBean((JSONObject) array.get(i));
					dataList.add(bean);
				}
				// The index advances only after a non-empty page, so an empty or failed load-more
				// asks for the same page next time.
				pageIndex++;
				adapter.notifyDataSetChanged();
			} else {
				// An empty page means there are no more items when paging, or no dynamics at all
				// when refreshing, and each case gets its own toast.
				if (!refresh) {
					com.cydero.m95xiu.util.AndroidUtils.showToast(activity, R.string.loading_all);
				} else {
					com.cydero.m95xiu.util.AndroidUtils.showToast(activity, "亲，你还没发表动态哦！");
				}
				adapter.notifyDataSetChanged();
			}
		} catch (JSONException e) {
			AppLog.error("Exception", "Dynamic loadData pasrse error" + e.getMessage());
			e.printStackTrace();
		}
		if (refreshListView != null) {
			refreshListView.onRefreshComplete();
		}
		updateEmptyView(dataList);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// -1 is Activity.RESULT_OK, so the feed reloads from page 0 only when the launched
		// activity reports success for request 61.
		if (resultCode == -1) {
			switch (requestCode) {
			case 61:
				AppLog.info("dynamic", "aquare----onActivityResult---");
				loadData(true);
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
