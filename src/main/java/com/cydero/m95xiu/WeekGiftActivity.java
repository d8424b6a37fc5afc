/*
 * Shows the weekly star gift ranking for the anchor named by the "anchor_id" extra. The ranking is
 * fetched once in onCreate and again on each pull from the top, but only when anchorId is
 * positive. A reply with result 1 and a non-empty "msg" array rebuilds rankItems as one blank
 * WeekGiftRankBean followed by one bean per entry. An empty array shows a guide message, and other
 * failures only set the loading helper to its loaded state.
 */
package com.cydero.m95xiu;

import android.os.Bundle;
import android.widget.ListView;

import com.cj.lib.app.http.HttpClient;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.View.LoadingGuideHelper;
import com.cydero.m95xiu.View.TitleBar;
import com.cydero.m95xiu.adapter.WeekGiftRankAdapter;
import com.cydero.m95xiu.bean.WeekGiftRankBean;
import com.cydero.m95xiu.util.ApiRequest;
import com.cydero.m95xiu.util.AppLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeekGiftActivity extends BaseActivity {
	
	private PullToRefreshListView listView;
	private LoadingGuideHelper loadingView;
	private List<WeekGiftRankBean> rankItems;
	private WeekGiftRankAdapter adapter;
	
	/**
	 * 0 means no anchor: without the extra no request is ever sent, and a pull only stops its
	 * indicator.
	 */
	private int anchorId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		if (anchorId > 0) {
			loadRanking();
		}
	}

	private void initViews() {
		setContentView(R.layout.activity_week_gift);
		// Reset before reading extras, and getInt falls back to 0 when the key is missing.
		anchorId = 0;
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			anchorId = extras.getInt("anchor_id", 0);
		}
		pageName = "礼物周星排名";
        new TitleBar(this).setTitles("直播间","本周周星排名");
        listView = (PullToRefreshListView) findViewById(R.id.prs_week_gift);
        // Only pulling from the top is enabled, because the ranking comes in a single request with
        // no further pages.
        listView.setMode( PullToRefreshBase.Mode.PULL_FROM_START );
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (anchorId > 0) {
                    loadRanking();
                } else {
                    // Completing the refresh here stops the pull indicator even though nothing is
                    // loaded.
                    listView.onRefreshComplete();
                }
            }
        });
        rankItems = new ArrayList<WeekGiftRankBean>();
        adapter = new WeekGiftRankAdapter(this, rankItems);
        listView.setAdapter(adapter);
        loadingView = new LoadingGuideHelper(this);
	}


	private void loadRanking() {
		HttpClient.RequestParams params = new HttpClient.RequestParams();
		// The anchor id is sent as a string.
		params.putString("anchor_id", "" + anchorId);
		ApiRequest.getJson("/app/charts/week_star_ranking.php",
				params, new HttpClient.HttpListener() {
					@Override
					public void onHttpListener(boolean status, Object o) {
						handleResponse(status, (JSONObject) o);
					}

					public void handleResponse(boolean status, JSONObject jsonObject) {
						AppLog.info("anchorid", "主播id" + (jsonObject == null ? "" : jsonObject.toString()));
						// Besides HTTP failure and a null body, a reply whose serialized text
						// equals this exact literal is also treated as a failure.
						if (status && jsonObject != null && !jsonObject.toString().equals("{error:系统繁忙，请稍后再试}")) {
							if (jsonObject.optInt("result", 0) == 1) {

								JSONArray jsonArray = jsonObject.optJSONArray("msg");
								// On an empty ranking the earlier rankItems are kept; only the
								// guide text changes.
								if (jsonArray == null || jsonArray.length() == 0) {
									if (loadingView != null) {
										loadingView.setLoaded(true);
										loadingView.getGuideText().setText("该主播无礼物进入前十名\n（排名每小时更新）");
									}
								}else{
									rankItems.clear();
									// The blank bean always sits at index 0, so ranked entries
									// start at index 1: three entries give a list of four.
									rankItems.add(new WeekGiftRankBean());
									for (int i = 0; i < jsonArray.length(); i++) {
										try {
											WeekGiftRankBean item = new WeekGiftRankBean(jsonArray.getJSONObject(i));
											rankItems.add(item);
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
									if (adapter != null) {
										adapter.notifyDataSetChanged();
									}
									if (loadingView != null) {
										// setLoaded(false) is used when rows are present, and
										// setLoaded(true) on the empty and failure paths.
										loadingView.setLoaded(false);
									}
								}
							}  else {
								if (loadingView != null) {
									loadingView.setLoaded(true);
								}
							}

						} else if (loadingView != null) {
							loadingView.setLoaded(true);
						}
						// Runs on every path, so a pull always stops its indicator.
						listView.onRefreshComplete();
					}
                });

    }
}
