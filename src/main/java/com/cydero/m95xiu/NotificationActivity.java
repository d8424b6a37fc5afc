/*
 * Lists the user's message categories in a pull-to-refresh list and keeps the cached User's total
 * unread count in step with it. loadData runs on every resume: it fetches the news list, replaces
 * items, sums each entry's unread count into the cached User, then ends the refresh and updates
 * the empty state. Tapping an entry subtracts its unread count from that total, sets it to zero,
 * and opens the official or room notification screen by its type.
 */
package com.cydero.m95xiu;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.cj.lib.app.http.HttpClient.HttpListener;
import com.cj.lib.app.http.HttpClient.RequestParams;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.View.LoadingGuideHelper;
import com.cydero.m95xiu.View.TitleBar;
import com.cydero.m95xiu.adapter.NotificationAdapter;
import com.cydero.m95xiu.bean.NotificationBean;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.ApiRequest;
import com.cydero.m95xiu.util.AppPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 通知 Activity
 */
public class NotificationActivity extends BaseListPullRefreshActivity<NotificationBean> {
    private NotificationAdapter notificationAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageName = "消息";
        initList();
    }

    @Override
    protected void loadData() {
        RequestParams params = new RequestParams();
        params.putString("session_id", AppPreferences.getInstance().getUser().getuSessionId());
        params.putInt("uid", AppPreferences.getInstance().getUser().getuId());
        ApiRequest.getJson("/app/news/index.php", params, new HttpListener() {
            @Override
            public void onHttpListener(boolean success, Object tag) {
                handleNewsResponse(success, (JSONObject) tag);
            }

            public void handleNewsResponse(boolean success, JSONObject response) {
                Log.i("dev", ">>>notification:  " + (response == null ? "" : response.toString()));
                if (success) {
                    // Items are cleared only on a successful request, so a failed request keeps
                    // the old list. Clearing first also makes items.get(i) the entry just added in
                    // the loop below.
                    items.clear();
                    int unreadCount = 0;
                    if (response.optInt("result") == 1) {
                        JSONArray jArray = response.optJSONArray("news");

                        if (jArray != null) {
                            for (int i = 0; i < jArray.length(); i++) {
                                items.add(new NotificationBean(jArray.optJSONObject(i)));
                                unreadCount += items.get(i).getUnReadCount();
                            }
                        }
                        // The total is overwritten only when result is 1; on any other result the
                        // server's msg, or a default text, is shown as a toast.
                        AppPreferences.getInstance().getUser().setuUnreadNewsCount(unreadCount);
                    } else {
                        AndroidUtils.showToast(NotificationActivity.this, response.optString("msg", "数据获取失败"));
                    }
                } else {
                    AndroidUtils.showToast(NotificationActivity.this, R.string.unknow_err);
                }
                // These three steps run on every outcome, so the refresh indicator always stops
                // and the empty state matches the current items.
                listView.onRefreshComplete();
                notificationAdapter.notifyDataSetChanged();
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
        TitleBar barTitle = new TitleBar(this);
        barTitle.setTitles("返回", "消息");
        listView = (PullToRefreshListView) findViewById(R.id.prt_notification);
        // Only pulling down from the top triggers a refresh.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        notificationAdapter = new NotificationAdapter(this, items, true);
        listView.setOnRefreshListener(this);
        listView.setAdapter(notificationAdapter);
        loadingView = new LoadingGuideHelper(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (null == items || items.isEmpty()) {
                    return;
                }

                // The code treats list positions as one ahead of item indexes, so position - 1
                // picks the tapped entry.
                int cNewsCount = items.get(position - 1).getUnReadCount();
                if (cNewsCount > 0) {
                    // This must run before the entry's count is set to zero, or it would subtract
                    // nothing from the total.
                    deductUnreadCount(position);// 扣除相应数量的未读消息数量
                    items.get(position - 1).setUnReadCount(0);
                    notificationAdapter.notifyDataSetChanged();
                }

                // Type 1 opens the official notification screen and type 2 the room one; any other
                // type opens nothing.
                switch (items.get(position - 1).getNotificationNewTye()) {
                    case 1:// 官方

                        AndroidUtils.startActivityWithExtras(NotificationActivity.this, SystemNotificationActivity.class, null);
                        break;
                    case 2:// 房间

                        AndroidUtils.startActivityWithExtras(NotificationActivity.this, PartyNotificationActivity.class, null);
                        break;
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadData();
    }

    /**
     * For example, a stored total of 7 and a tapped entry holding 3 leave a total of 4.
     */
    private void deductUnreadCount(int position) {
        int unreadCount = AppPreferences.getInstance().getUser().getuUnreadNewsCount() - items.get(position - 1).getUnReadCount();
        AppPreferences.getInstance().getUser().setuUnreadNewsCount(unreadCount);
    }
}
