/*
 * Shows the activity notifications from the news details endpoint in a plain list that is fetched
 * once and never paged. onCreate builds the view first, so the shared list and adapter exist
 * before the single request goes out. The callback turns each entry of the reply's "news" array
 * into a NotificationBean and appends it to that list, then switches between the list and the
 * empty tip. Tapping an entry enters the anchor's live room when one is attached, and otherwise
 * opens its link in a web page.
 */
package com.cydero.m95xiu;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cj.lib.app.http.HttpClient.HttpListener;
import com.cj.lib.app.http.HttpClient.RequestParams;
import com.cj.xinhai.show.pay.activity.WebLoadActivity;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.View.TitleBar;
import com.cydero.m95xiu.adapter.NotificationDetailAdapter;
import com.cydero.m95xiu.bean.BaseUserBean;
import com.cydero.m95xiu.bean.NotificationBean;
import com.cydero.m95xiu.util.ApiRequest;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.AppPreferences;
import com.cydero.m95xiu.util.LiveUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationDetailActivity extends BaseActivity {
    private ListView listView;
    private TextView emptyTipView;

    /**
     * Created once in initView and handed by reference to the adapter, so the beans the response
     * handler appends show up after notifyDataSetChanged.
     */
    private List<NotificationBean> notifications;

    private NotificationDetailAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        pageName = "活动通知";
        super.onCreate(savedInstanceState);
        initView();
        loadNotifications();
    }



    private void initView() {

        setContentView(R.layout.activity_notification_detail);
        new TitleBar(this).setTitles("消息","活动通知");
        listView = (ListView) findViewById(R.id.lv_notification_detail);
        emptyTipView = (TextView) findViewById(R.id.tv_no_notification_tip);
        notifications = new ArrayList<>();
        adapter = new NotificationDetailAdapter(this, notifications);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A plain ListView has no header row, so position indexes the list directly.
            if (notifications == null || notifications.isEmpty())
                return;
            // An attached anchor takes precedence over the link; an entry with neither, or with an
            // empty link, ignores the tap.
            if (notifications.get(position).getAnchorBean() != null) {
                LiveUtil.enterRoom((Context) NotificationDetailActivity.this, (BaseUserBean) notifications.get(position)
                        .getAnchorBean());
            } else if (notifications.get(position).getNotificationLineUrl() != null
                    && !notifications.get(position).getNotificationLineUrl().equals("")) {
                Bundle bundle = new Bundle();
                bundle.putString("web_url", notifications.get(position)
                        .getNotificationLineUrl());
                AndroidUtils.startActivityWithExtras(NotificationDetailActivity.this,
                        WebLoadActivity.class, bundle);
            }

        }
    };

    private void updateView() {
        // Runs after every response, including failed ones, so a failed or empty fetch leaves the
        // empty tip visible.
        if (notifications == null || notifications.isEmpty()) {
            emptyTipView.setVisibility(View.VISIBLE);
        } else {
            // Only the non-empty branch refreshes the adapter, after the beans have been appended.
            adapter.notifyDataSetChanged();
            emptyTipView.setVisibility(View.GONE);

        }

    }

    private void loadNotifications() {
        RequestParams params = new RequestParams();
        // Session and uid come from the stored user, which must already be set, or the chained
        // getUser() calls fail here.
        params.put("session_id", AppPreferences.getInstance().getUser().getuSessionId());
        // No page_index is sent, so the screen holds only what this one reply returns.
        params.put("news_type", "2");
        params.put("uid", AppPreferences.getInstance().getUser().getuId());
        Log.i("dev", " activity notification RQ: "+params.toString());
        ApiRequest.getJson("/app/news/news_details.php", params, new HttpListener() {


            @Override
            public void onHttpListener(boolean success, Object object) {
                handleResponse(success, (JSONObject) object);
            }

            public void handleResponse(boolean success, JSONObject json) {
                // Stays "" when json is null, so the log line still prints without calling
                // toString on null.
                String debugInfo = "";
                if (json != null) {
                    debugInfo = json.toString();
                }
                Log.i("dev", ">>>activity notification:  " + debugInfo);
                if (success && json != null) {
                    // A missing or non-array "news" value yields null, and the list is left
                    // unchanged.
                    JSONArray jsonArray = json.optJSONArray("news");

                    if (jsonArray != null && jsonArray.length() > 0) {
                        // Beans are appended without clearing first; for example, a reply with 3
                        // news objects adds 3 beans and hides the tip.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            NotificationBean bean = new NotificationBean(jsonArray.optJSONObject(i));
                            notifications.add(bean);
                        }
                    }
                }
                updateView();
            }
        });
    }



}
