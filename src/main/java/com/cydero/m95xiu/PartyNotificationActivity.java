/*
 * Shows the same activity notifications in a pull-to-refresh list that pages through the server's
 * results. The base class supplies items, listView, loadingView and showEmptyState, and its
 * pull-down and pull-up gestures arrive here as loadData and loadMore. Both go to loadNews, and
 * pageIndex is the state they share. A refresh resets it to 1, and a response that arrives sets
 * the page that follows. Page 1 replaces the list, while any later page is appended, and after
 * each reply the spinner stops and the empty state is updated.
 */
package com.cydero.m95xiu;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.cj.lib.app.http.HttpClient.HttpListener;
import com.cj.lib.app.http.HttpClient.RequestParams;
import com.cj.xinhai.show.pay.activity.WebLoadActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.View.LoadingGuideHelper;
import com.cydero.m95xiu.View.TitleBar;
import com.cydero.m95xiu.adapter.NotificationDetailAdapter;
import com.cydero.m95xiu.bean.BaseUserBean;
import com.cydero.m95xiu.bean.NotificationBean;
import com.cydero.m95xiu.util.ApiRequest;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.AppPreferences;
import com.cydero.m95xiu.util.LiveUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class PartyNotificationActivity extends BaseListPullRefreshActivity<NotificationBean> {

    private NotificationDetailAdapter adapter;

    /**
     * Page the next request asks for. It starts at 1, is reset by a refresh and goes up by one
     * after each response that succeeds.
     */
    private int pageIndex = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageName = "活动通知";
        initList();
    }

    @Override
    protected void loadData() {
        // Pull-down refresh restarts from page 1.
        loadNews(true);
    }

    @Override
    protected void loadMore() {
        // Pull-up continues from the current pageIndex without resetting it.
        loadNews(false);
    }

    private void loadNews(boolean refresh) {
        if (refresh) {
            pageIndex = 1;
        }
        RequestParams params = new RequestParams();
        params.put("session_id", AppPreferences.getInstance().getUser().getuSessionId());
        params.put("news_type", "2");
        params.put("uid", AppPreferences.getInstance().getUser().getuId());
        // For example, after a refresh and one successful reply, pageIndex is 2, so the next
        // pull-up requests page 2 and then moves it to 3.
        params.put("page_index", pageIndex);
        ApiRequest.getJson("/app/news/news_details.php", params, new HttpListener() {
            @Override
            public void onHttpListener(boolean success, Object o) {
                handleResponse(success, (JSONObject) o);
            }
            public void handleResponse(boolean success, JSONObject object) {
                Log.i("dev", "paryNotification: " + object.toString());
                if (success) {
                    int result = object.optInt("result");
                    if (result == 1) {
                        // pageIndex is still 1 only for the first reply after a refresh, so old
                        // items are dropped there and kept for later pages.
                        if (pageIndex == 1) {
                            items.clear();
                        }
                        JSONArray jsonArray = object.optJSONArray("news");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                NotificationBean bean = new NotificationBean(jsonArray.optJSONObject(i));
                                items.add(bean);
                            }
                        }
                    } else {
                        // Shows the server's "msg" text, or a default text if the reply has none.
                        AndroidUtils.showToast(PartyNotificationActivity.this, object.optString("msg", "数据获取失败"));
                    }
                    // Incremented whenever the transport succeeds, even when result is not 1, so
                    // the next pull-up asks for the page after this one.
                    pageIndex++;
                } else {
                    // On transport failure pageIndex stays the same, so retrying asks for the same
                    // page.
                    AndroidUtils.showToast(PartyNotificationActivity.this, R.string.unknow_err);
                }

                // Runs on every path, so the refresh indicator is always dismissed and the list
                // and empty state match items.
                listView.onRefreshComplete();
                adapter.notifyDataSetChanged();
                showEmptyState(items);
            }
        });
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_notification);
        new TitleBar(this).setTitles("消息", "活动通知");
        listView = (PullToRefreshListView) findViewById(R.id.prt_notification);
        // The adapter shares the base class's items list, so the handler's clear and add calls
        // appear after notifyDataSetChanged.
        adapter = new NotificationDetailAdapter(this, items);
        listView.setOnRefreshListener(this);
        listView.setAdapter(adapter);
        // BOTH turns on the pull-down and pull-up gestures, which this activity receives as its
        // refresh listener.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        loadingView = new LoadingGuideHelper(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (items == null || items.isEmpty())
                    return;
                // position counts the pull-to-refresh header row
                if (items.get(position - 1).getAnchorBean() != null) {
                    // As in the plain list, an anchor wins over the link, and an entry with
                    // neither does nothing.
                    LiveUtil.enterRoom((Context) PartyNotificationActivity.this, (BaseUserBean) items.get(position - 1).getAnchorBean());
                } else if (items.get(position - 1).getNotificationLineUrl() != null
                        && !items.get(position - 1).getNotificationLineUrl().equals("")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("web_url", items.get(position - 1).getNotificationLineUrl());
                    AndroidUtils.startActivityWithExtras(PartyNotificationActivity.this, WebLoadActivity.class, bundle);
                }
            }
        });
    }
}
