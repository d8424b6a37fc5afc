/*
 * Shows the signed-in user's system notifications as a paged pull-to-refresh list; the base class
 * supplies the shared items list, listView and loadingView. The refresh and load-more hooks both
 * go to loadNotifications, which requests the page in pageIndex and, once the reply arrives,
 * replaces or extends items, then updates the adapter, the pull indicator and the empty state. A
 * tap opens the item's link in WebLoadActivity or, with no link, SystemNotificationDetailActivity.
 * A long press asks for confirmation and then calls deleteNotification, which removes the row once
 * the server confirms.
 */
package com.cydero.m95xiu;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.cj.lib.app.http.HttpClient;
import com.cj.xinhai.show.pay.activity.WebLoadActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.View.LoadingGuideHelper;
import com.cydero.m95xiu.View.NormalDialog;
import com.cydero.m95xiu.View.TitleBar;
import com.cydero.m95xiu.adapter.NotificationAdapter;
import com.cydero.m95xiu.bean.NotificationBean;
import com.cydero.m95xiu.util.ApiRequest;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.AppPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 系统消息 activiy
 */
public class SystemNotificationActivity extends BaseListPullRefreshActivity<NotificationBean> {


    /**
     * Wraps the same items list the activity fills, so every change to items must be followed by
     * notifyDataSetChanged.
     */
    private NotificationAdapter adapter;

    /**
     * Next page to request, counted from 1: a refresh resets it to 1 and each successful HTTP
     * reply adds one, so after refreshing page 1 the next load-more asks for page 2.
     */
    private int pageIndex = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageName = "系统消息";
        initList();
    }

    @Override
    protected void loadData() {
       loadNotifications(true);
    }

    @Override
    protected void loadMore() {
       loadNotifications(false);
    }


    /**
     * Builds the page request from the stored user's session and uid; a refresh first rewinds
     * pageIndex so page 1 is fetched again.
     */
    private void loadNotifications(boolean isRefresh){
        if(isRefresh){
            pageIndex = 1;
        }
        HttpClient.RequestParams params = new HttpClient.RequestParams();
        params.putString( "session_id", AppPreferences.getInstance().getUser().getuSessionId());
        // The news_type value is sent as a fixed string on every request.
        params.putString( "news_type", "1");
        params.putInt("uid",AppPreferences.getInstance().getUser().getuId());
        params.putInt("page_index",pageIndex);

        Log.i("yxh","SystemNotificationActivity RQ : "+params.toString());
        ApiRequest.getJson("/app/news/news_details.php", params , new HttpClient.HttpListener() {
            @Override
            public void onHttpListener(boolean status, Object o) {
                handleResponse(status, (JSONObject) o);
            }

            public void handleResponse(boolean status, JSONObject jsonObject) {
                Log.i("yxh",">>>system notification:  "+ (jsonObject==null?"":jsonObject.toString()));

                if(status) {

                    if ( jsonObject.optInt( "result" ) == 1 ) {
                        // Page 1 means a refresh, so the old rows are dropped and replaced, while
                        // later pages are appended. The check reads pageIndex when the reply
                        // arrives, not when the request was sent.
                        if(pageIndex==1) {
                            items.clear();
                        }
                        JSONArray jsonArray = jsonObject.optJSONArray( "news" );
                        // A missing or empty news array adds nothing but still counts as a fetched
                        // page.
                        if ( jsonArray != null && jsonArray.length() > 0 ) {
                            for ( int i = 0; i < jsonArray.length(); i++ ) {
                                items.add( new NotificationBean(jsonArray.optJSONObject( i ) ) );
                            }
                        }
                    } else {
                        AndroidUtils.showToast( SystemNotificationActivity.this, jsonObject.optString( "msg", "数据获取失败" ) );
                    }
                    // Runs for any successful HTTP reply, even when result is not 1, so a refused
                    // page is skipped on the next load-more.
                    pageIndex++;
                } else {
                    // On HTTP failure pageIndex is kept, so the next pull asks for the same page
                    // again.
                    AndroidUtils.showToast( SystemNotificationActivity.this, R.string.unknow_err );
                }
                // Done on every path so the pull-to-refresh indicator always stops, whatever the
                // outcome.
                listView.onRefreshComplete();
                adapter.notifyDataSetChanged();
                showEmptyState( items );
            }
        } );
    }



    @Override
    protected void initViews() {

        setContentView( R.layout.activity_notification );
        //设置titleBar
        new TitleBar( this ).setTitles( "消息", "系统消息" );
        listView = (PullToRefreshListView) findViewById( R.id.prt_notification );
        // The adapter gets the activity's own items list, not a copy, so rows appear as soon as
        // the handler adds them and the adapter is notified.
        adapter = new NotificationAdapter( SystemNotificationActivity.this, items , false);
        listView.setOnRefreshListener( this );
        listView.setAdapter( adapter );
        // BOTH allows pulling from the top, which refreshes, and from the bottom, which loads the
        // next page.
        listView.setMode( PullToRefreshBase.Mode.BOTH );
        loadingView = new LoadingGuideHelper( this );

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position counts the pull-to-refresh header row, so item index is position -
                // 1: a tap on the first notification gives position 1 and index 0.
                if(items.get(position-1)!=null){
                    // A non-empty link URL sends the user to the web page with a fixed title.
                    // Otherwise the whole bean is passed on for the detail screen.
                    if(items.get( position-1 ).getNotificationLineUrl()!=null && !items.get( position-1 ).getNotificationLineUrl( ).equals("")){
                        Bundle bundle= new Bundle();
                        bundle.putString( "web_url",items.get( position-1 ).getNotificationLineUrl() );
                        bundle.putString( "web_title","详情" );
                        AndroidUtils.startActivityWithExtras(SystemNotificationActivity.this,
                                WebLoadActivity.class,bundle);
                    }else {
                        Bundle bundle=  new Bundle();
                        // This key must match the one SystemNotificationDetailActivity reads, or
                        // that screen finds no bean.
                        bundle.putSerializable("EXTAR_SYSTEM_NOTIFICATION",items.get(position-1));
                        AndroidUtils.startActivityWithExtras( SystemNotificationActivity.this, SystemNotificationDetailActivity.class,bundle );
                    }
                }
            }
        });

        // The listener goes on the inner ListView from getRefreshableView, so the same header
        // offset of one applies here.
        listView.getRefreshableView().setOnItemLongClickListener( new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick( AdapterView<?> parent, View view, final int position, long id ) {
                try {
                    // Only notifications with a non-empty title offer deletion, and the title is
                    // shown on one truncated line in the dialog.
                    if(items.get( position-1 ).getNotificationTitle()!=null && !items.get( position-1 ).getNotificationTitle().equals("")){
                        NormalDialog normalDialog = new NormalDialog( SystemNotificationActivity.this ) {
                            @Override
                            public void onOkClick( View v ) {
                                // Passes the raw list position; deleteNotification subtracts the
                                // header offset itself.
                                deleteNotification(items.get(position-1).getNotificationId(),position);
                            }
                        };
                        normalDialog.getTitleText().setText("删除消息");
                        normalDialog.getExplainText().setText(items.get(position-1).getNotificationTitle());
                        normalDialog.getExplainText().setEllipsize( TextUtils.TruncateAt.END);
                        normalDialog.getExplainText().setSingleLine( true );
                        normalDialog.show();
                    }
                }catch (Exception e){}
                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        } );

    }


    /**
     * Sends a delete action for one notification id and returns at once, without a request, when
     * the id is null or empty. Only after the server answers result 1 is the row at position - 1
     * taken out of items. Any other result shows a failure toast, and an HTTP failure shows
     * nothing.
     */
    private  void deleteNotification(String newsId,final int position){
        if(newsId==null ||newsId.equals(""))return;
        HttpClient.RequestParams params = new HttpClient.RequestParams();
        params.putInt("uid",AppPreferences.getInstance().getUser().getuId());
        params.putString("session_id",AppPreferences.getInstance().getUser().getuSessionId());
        params.putString("action","delete");
        params.putString("news_id",newsId);
        ApiRequest.postJson( "/app/news/edit_news.php", params, new HttpClient.HttpListener() {
            @Override
            public void onHttpListener(boolean status, Object o) {
                handleResponse(status, (JSONObject) o);
            }

            public void handleResponse( boolean status, JSONObject jsonObject ) {
                Log.i("yxh","asyncDeleteData RC:  "+(jsonObject==null?"":jsonObject.toString()));
                if(status) {
                    if(jsonObject.optInt("result")==1 ) {
                        AndroidUtils.showToast(SystemNotificationActivity.this,"删除成功！");
                        items.remove(position - 1);
                        adapter.notifyDataSetChanged();
                    }else {
                        AndroidUtils.showToast(SystemNotificationActivity.this,"删除失败！");
                    }
                }
            }
        } );

    }

}
