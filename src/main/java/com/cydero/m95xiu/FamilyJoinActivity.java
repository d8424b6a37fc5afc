/*
 * Shows a paged, pull-to-refresh list of families fetched from familyjoinlist.php using the saved
 * user's session id and uid. loadData and loadMore both call loadData(boolean), which resets
 * pageIndex to 1 on a refresh. The response callback clears items only when pageIndex is 1,
 * appends each parsed FamilyBean, and then advances pageIndex. initViews wires the list and
 * adapter to the shared items list and shows an underlined "创建帮会" prompt. Tapping a row opens
 * FamilyDetailActivity with that family's id, and tapping the prompt opens family creation or the
 * login screen.
 */
package com.cydero.m95xiu;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cj.lib.app.http.HttpClient;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.View.LoadingGuideHelper;
import com.cydero.m95xiu.View.TitleBar;
import com.cydero.m95xiu.adapter.FamilyListAdapter;
import com.cydero.m95xiu.bean.FamilyBean;
import com.cydero.m95xiu.bean.User;
import com.cydero.m95xiu.login.LoginActivity;
import com.cydero.m95xiu.util.ApiRequest;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.AppPreferences;
import com.cydero.m95xiu.util.FamilyManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class FamilyJoinActivity extends BaseListPullRefreshActivity<FamilyBean> implements View.OnClickListener {
	
	private FamilyListAdapter adapter;
	/**
	 * Next page to request, starting at 1; set back to 1 by a refresh and advanced in the callback
	 * after each successful response.
	 */
	private int pageIndex = 1;
	/**
	 * Cached so the spannable prompt is built once even if initViews runs again.
	 */
	private SpannableStringBuilder emptyText;
	private TextView typeText;
	private View typeShadow;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pageName = "加入帮会";
		initList();
	}
	
	@Override
	protected void loadData() {
		loadData(true);
	}

	@Override
	protected void loadMore() {
		loadData(false);
	}
	
	/**
	 * cleanOld true restarts from page 1; false asks for whatever page pageIndex has reached.
	 */
	private void loadData(final boolean cleanOld) {
		if (cleanOld) {
			pageIndex = 1;
		}
		
		User user = AppPreferences.getInstance().getUser();
		HttpClient.RequestParams params = new HttpClient.RequestParams();
		params.putString("session_id", user.getuSessionId());
		params.putInt("uid", user.getuId());
		params.putInt("page_index", pageIndex);
		Log.i("yxh", "asyncLoadData   "+ params.toString());
		
		ApiRequest.getJson("/app/family/familyjoinlist.php", params, new HttpClient.HttpListener<JSONObject>() {
			
			@Override
			public void onHttpListener(boolean isSuccess, JSONObject json) {
				Log.i("yxh", "RC_JoinGroupList>>> " + json.toString());
				if (isSuccess) {
					int result = json.optInt("result", 0);
					if (result == 1) {
						// Clearing waits for the response, so old rows stay visible during a
						// refresh; a page-1 response replaces the list, and later pages append to
						// it.
						if (pageIndex==1) {
							items.clear();
						}
						JSONArray familyArray = json.optJSONArray("all_family");
						// A missing or empty "all_family" array adds nothing, and any entry that
						// parses to null is skipped.
						if (familyArray!=null && familyArray.length()>0) {
							int size = familyArray.length();
							for (int i = 0; i < size; i++) {
								FamilyBean beanTemp = FamilyBean.parseFromJson(familyArray.optJSONObject(i));
								if (beanTemp!=null) {
									items.add(beanTemp);
								}
							}
						}
					}else {
						String msg = json.optString("msg", "数据获取失败");
						AndroidUtils.showToast(FamilyJoinActivity.this, msg);
					}
					// Advanced on any successful HTTP response, even when result is not 1, so
					// after page 1 loads the next loadMore requests page 2.
					pageIndex++;
				}else {
					AndroidUtils.showToast(FamilyJoinActivity.this, R.string.unknow_err);
				}
				// Runs on every outcome, so the refresh indicator always stops and the empty state
				// is recomputed from items.
				listView.onRefreshComplete();
				adapter.notifyDataSetChanged();
				showEmptyState(items);
			}
		});
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_title_listview);
		new TitleBar(this).setTitles("返回", "加入帮会");
		listView = (PullToRefreshListView) findViewById(R.id.prt_list);
		listView.setOnRefreshListener(this);
		// The adapter is given items, which the load callback mutates before calling
		// notifyDataSetChanged.
		adapter = new FamilyListAdapter(this, items, true);
		listView.setAdapter(adapter);
		// BOTH lets the list be pulled from the top and from the bottom.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		loadingView = new LoadingGuideHelper(this);
		
		typeText = (TextView) findViewById(R.id.tv_type);
		typeShadow = findViewById(R.id.v_showdow_below_type);
		typeText.setVisibility(View.VISIBLE);
		typeShadow.setVisibility(View.VISIBLE);
		if (emptyText==null) {
			emptyText = buildEmptyText();
		}
		typeText.setText(emptyText, TextView.BufferType.SPANNABLE);
		typeText.setOnClickListener(this);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				try {
					if (items !=null && !items.isEmpty() 
							&& items.get(position-listView.getRefreshableView().getHeaderViewsCount())!=null) {
						Bundle data = new Bundle();
						data.putString("family_id", items.get(position - 1).getId());
						AndroidUtils.startActivityWithExtras(FamilyJoinActivity.this, FamilyDetailActivity.class, data);
					}
				} catch (Exception e) {
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_type) {
			// Logged-in users go to family creation; anyone else is sent to LoginActivity first.
			if (AppPreferences.getInstance().isLogin()) {
				new FamilyManager(this).openCreateFamily();
			}else {
				AndroidUtils.startActivityWithExtras(this, LoginActivity.class, null);
			}
		}
	}
	
	/**
	 * Produces "没有合适的？您还可以 创建帮会". The underline starts at index 1 so the leading space is not
	 * underlined, while the main colour covers the whole appended span, space included.
	 */
	private SpannableStringBuilder buildEmptyText() {
		SpannableStringBuilder builder = new SpannableStringBuilder("没有合适的？您还可以");
		SpannableString span = new SpannableString(" 创建帮会");
		span.setSpan(new UnderlineSpan(), 1, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(new ForegroundColorSpan(getResources().getColor(com.cj.xinhai.show.pay.R.color.main_color)), 0, span.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.append(span);
		return builder;
	}
}
