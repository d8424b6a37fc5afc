/*
 * Shows another user's dynamics in a pull-to-refresh list, page by page, for the uid passed in the
 * intent extras. onCreate finishes the activity when that uid is missing and otherwise calls
 * initList. The loadData and loadMore hooks both call loadDynamics, which posts the page index and
 * uid to the server. Its callback turns the "weibo" array into DynamicBean rows in the shared
 * items list, moves the page counter on, and then refreshes the adapter and stops the pull
 * indicator.
 */
package com.cydero.m95xiu;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.cj.lib.app.http.HttpClient;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.View.LoadingGuideHelper;
import com.cydero.m95xiu.View.TitleBar;
import com.cydero.m95xiu.adapter.DynamicAdapter2;
import com.cydero.m95xiu.bean.DynamicBean;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.ApiRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class DynamicOfTa extends BaseListPullRefreshActivity<Object> {

    /**
     * Taken from the "uid" extra and sent with every request; if it is null or empty, the activity
     * finishes before the list is set up.
     */
    private String userId;

    /**
     * Zero-based page to ask for next. A full reload resets it to 0, and it goes up only after a
     * non-empty page arrives: after two such pages it is 2, so the next loadMore sends page_index
     * 2.
     */
    private int pageIndex;

    private DynamicAdapter2 adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageName = "个人档案";

        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            userId = bundle.getString("uid");
            if (userId == null || userId.equals("")) {
                finish();
            } else {
                initList();
            }
        } else {
            finish();
        }
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_dynamic_ta);
        TitleBar titleBar = new TitleBar(this);
        titleBar.setTitles("返回", "Ta的动态");
        loadingView = new LoadingGuideHelper(this);
        listView = (PullToRefreshListView) findViewById(R.id.prs_user);
        // BOTH turns on the pull-down and pull-up gestures, which map to loadData and loadMore.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(this);
        // The adapter is built on the same items list that loadDynamics fills, so new rows show
        // once notifyDataSetChanged is called.
        adapter = new DynamicAdapter2(this, items, 2);
        listView.setAdapter(adapter);
    }

    @Override
    protected void loadData() {
        loadDynamics(true);
    }

    @Override
    protected void loadMore() {
        loadDynamics(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            // A RESULT_OK result for request code 0x3d reloads the list from page 0.
            case 0x3d:
                loadDynamics(true);
                break;
            default:
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        // The adapter is only created in initViews, so it can still be null here.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        super.onResume();
    }

    /**
     * True means a full reload from page 0; false appends the next page.
     */
    private void loadDynamics(final boolean isLoadData) {
        if (isLoadData) {
            // Rows are cleared before the request is sent, so the list stays empty until the
            // response arrives.
            items.clear();
            pageIndex = 0;
        }
        HttpClient.RequestParams params = new HttpClient.RequestParams();
        params.putInt("page_index", pageIndex);
        params.putString("uid", userId);
        ApiRequest.postJson("/circle/person_dynamics.php", params, new HttpClient.HttpListener() {

            @Override
            public void onHttpListener(boolean isSuccess, Object obj) {
                JSONObject json = (JSONObject) obj;
                handleResponse(isSuccess, json);

            }

            public void handleResponse(boolean isSuccess, JSONObject data) {
                Log.v("dynamic", "个人动态------》" + (data == null ? "null" : data.toString()));
                if (isSuccess && data != null) {
                    int result = data.optInt("result");
                    if (result == 1) {
                        JSONArray weibo = data.optJSONArray("weibo");
                        // If the array is missing or empty, pageIndex does not change and no toast
                        // appears, so the next pull-up asks for the same page again.
                        if (weibo != null && weibo.length() > 0) {
                            for (int i = 0; i < weibo.length(); i++) {
                                JSONObject item = weibo.optJSONObject(i);
                                DynamicBean bean;
                                if (item != null) {
                                    bean = new DynamicBean(item);
                                    if (bean != null) {
                                        items.add(bean);
                                    }
                                }
                            }
                            pageIndex++;
                            if (!isLoadData) {
                                AndroidUtils.showToast(getBaseContext(), R.string.loading_success);
                            }
                        }
                    } else {
                        // A result other than 1 shows "no more" only on load-more; a failed reload
                        // shows nothing.
                        if (!isLoadData) {
                            AndroidUtils.showToast(getBaseContext(), R.string.loading_no_more);
                        }
                    }

                } else {
                    AndroidUtils.showToast(DynamicOfTa.this, R.string.title_outline);
                }
                // These steps run on every outcome, so the empty state, the rows and the pull
                // indicator always match the list.
                showEmptyState(items);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                if (listView != null) {
                    listView.onRefreshComplete();
                }

            }
        });
    }
}
