/*
 * Shows the current user's fans in a pull-to-refresh list loaded page by page from the follow_list
 * endpoint, and enters a fan's room when a row is tapped. Pulling down reloads page 0 and replaces
 * the items; pulling up requests pageIndex and appends. pageIndex moves forward only after a
 * non-empty page arrives.
 */
package com.cydero.m95xiu;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.cj.lib.app.http.HttpClient;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.View.LoadingGuideHelper;
import com.cydero.m95xiu.View.TitleBar;
import com.cydero.m95xiu.adapter.UserAdapter;
import com.cydero.m95xiu.bean.AnchorBean;
import com.cydero.m95xiu.bean.BaseUserBean;
import com.cydero.m95xiu.util.ApiRequest;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.AppLog;
import com.cydero.m95xiu.util.AppPreferences;
import com.cydero.m95xiu.util.LiveUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyFansActivity extends BaseListPullRefreshActivity<AnchorBean> {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pageName = "我的粉丝";
		initList();
	}

	private UserAdapter fanAdapter;

	@Override
	protected void loadData() {
		loadFans(true);
	}

	@Override
	protected void loadMore() {
		loadFans(false);
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_title_listview);

		new TitleBar(this).setTitles("我的", "我的粉丝");
		listView = (PullToRefreshListView) findViewById(R.id.prt_list);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(this);
		fanAdapter = new UserAdapter(this, items);
		listView.setAdapter(fanAdapter);
		loadingView = new LoadingGuideHelper(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// The position is offset by one because the pull-to-refresh list puts its
					// header row at position 0.
					LiveUtil.enterRoom((Context) MyFansActivity.this, (BaseUserBean) items.get(position-1));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Next page to request on load-more; it resets to 0 only when page 0 comes back empty.
	 */
	private int pageIndex = 0;
	private void loadFans(final boolean isRefresh) {
		// Example: after a refresh pageIndex is 1, so load-more asks for page 1 and on success
		// sets it to 2.
		final int requestPage = isRefresh ? 0 : pageIndex;
		HttpClient.RequestParams params = new HttpClient.RequestParams();
		params.putInt("uid", AppPreferences.getInstance().getUser().getuId());
		params.putString("act", "fans");
		params.putString("page_index", ""+requestPage);
		Log.i("page_index", ""+requestPage);
		params.putInt("page_size", 10);
		ApiRequest.postJson("/myprofile/follow_list.php", params, new HttpClient.HttpListener() {
			@Override
			public void onHttpListener(boolean httpSuccessed, Object jo) {
				handleResponse(httpSuccessed, (JSONObject) jo);
			}

			public void handleResponse(boolean httpSuccessed, JSONObject rb) {
				Log.i("result", "httpSuccessed:"+httpSuccessed);
				if (httpSuccessed) {
					JSONArray userInfo = rb.optJSONArray("user_info");
					if (userInfo != null && userInfo.length() > 0) {
						// Clearing happens only once new rows have arrived, so a failed or empty
						// refresh leaves the old rows on screen.
						if (isRefresh) items.clear();
						for (int i = 0; i < userInfo.length(); i++) {
							JSONObject jo = userInfo.optJSONObject(i);
							AnchorBean bean = new AnchorBean(jo);
							items.add(bean);
						}
						pageIndex = requestPage + 1;
						fanAdapter.notifyDataSetChanged();
					} else {
						if (requestPage == 0) {
							pageIndex = 0;
							items.clear();
							fanAdapter.notifyDataSetChanged();
							// The empty-list message depends on the page name, so a page named
							// Ta的粉丝 shows the other-user wording.
							if (pageName.equals("Ta的粉丝")) {
								AndroidUtils.showToast(MyFansActivity.this, "亲，Ta还没有粉丝哦！");
							} else {
								AndroidUtils.showToast(MyFansActivity.this, "亲，你还没有粉丝哦！");
							}
						} else {
							AndroidUtils.showToast(MyFansActivity.this, R.string.loading_all);
						}
					}
					if (items != null && items.size() > 0) {
						// The loading guide is marked loaded only while there are no items.
						loadingView.setLoaded(false);
					} else {
						loadingView.setLoaded(true);
					}
				} else {
					AppLog.error("Exception", "attenFrg loadData error");
				}
				// Runs on success and failure alike, so the refresh indicator always stops.
				listView.onRefreshComplete();
			}
		});
	}

}
