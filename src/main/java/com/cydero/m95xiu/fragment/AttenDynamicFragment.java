/*
 * Shows the feed of dynamics from accounts the user follows. When the user is logged out or
 * follows nobody, it shows a recommendation view instead. setupAdapter picks which of the two is
 * visible and wires a pull-to-refresh list. Pages are fetched from dynamics.php with action
 * "follow", and parseDynamics fills the shared dataList and advances pageIndex. A successful
 * follow reported by the recommendation view, or an OK result for request code 61, reloads the
 * feed from the first page.
 */
package com.cydero.m95xiu.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import com.cj.lib.app.http.HttpClient.HttpListener;
import com.cj.lib.app.http.HttpClient.RequestParams;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.View.AttenDynamicView;
import com.cydero.m95xiu.View.LoadingGuideHelper;
import com.cydero.m95xiu.adapter.DynamicAdapter2;
import com.cydero.m95xiu.bean.DynamicBean;
import com.cydero.m95xiu.callback.BooleanCallback;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.ApiRequest;
import com.cydero.m95xiu.util.AppLog;
import com.cydero.m95xiu.util.AppPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttenDynamicFragment extends RefreshListFragment<Object> implements BooleanCallback {

    private AttenDynamicView attenView;

    // 页数，用来加载更多
    private int pageIndex = 0;
    private DynamicAdapter2 dynamicAdapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = "关注动态";
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dynamic_atten_main, null);
        return rootView;
    }

    /**
     * Both hooks skip the request while the user follows nobody, since that state shows only the
     * recommendation view.
     */
    @Override
    protected void loadData() {
        // 只有已关注时才加载关注动态
        if(!isNoAttention())
            loadDynamics(true);
    }

    @Override
    protected void loadMore() {
        if(!isNoAttention())
            loadDynamics(false);
    }

    @Override
    protected void setupAdapter() {


        // The root view must already be inflated by onCreateView; the list and the recommendation
        // view are looked up from it here.
        attenView = (AttenDynamicView) rootView.findViewById(R.id.view_recomment);
        refreshListView =  (PullToRefreshListView) rootView.findViewById(R.id.prs_dynamic);
        attenView.setOnAttenListener(this);
        emptyView = new LoadingGuideHelper(rootView);
        // Visibility is decided here from the login and follow state; after this it is changed
        // only by onToggle.
        if(isNoAttention()){
            Log.i("fly", "-----------推荐---");
            attenView.setVisibility(View.VISIBLE);
            attenView.loadRecommendList();
            emptyView.setLoaded(false);
            refreshListView.setVisibility(View.GONE);
        }else{
            Log.i("fly", "-----------不推荐---");
            attenView.setVisibility(View.GONE);
            refreshListView.setVisibility(View.VISIBLE);
        }
        // BOTH enables pulling at the top and at the bottom of the list; the fragment itself is
        // the refresh listener.
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        refreshListView.setOnRefreshListener(this );
        // The adapter wraps dataList directly, so adding to or clearing that list and then calling
        // notifyDataSetChanged is how pages reach the screen.
        dynamicAdapter = new DynamicAdapter2(activity,    dataList,   1);
        refreshListView.setAdapter( dynamicAdapter);
        refreshListView.setOnScrollListener(new OnScrollListener() {

            // canRefresh limits the redraw at the bottom of the list to once per visit there;
            // isLastItem tracks whether the last rows are in view.
            private boolean canRefresh = true;
            private boolean isLastItem = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case OnScrollListener.SCROLL_STATE_IDLE:
                        if ( dynamicAdapter != null) {
                             // Editing is turned off while the list moves and back on when it
                             // settles.
                             dynamicAdapter.setEditable(true);
                        }

                        AppLog.verbose("test", ">>>mIsLastItem: " + isLastItem);
                        // Away from the bottom, every idle state redraws the list and re-arms
                        // canRefresh. At the bottom, only the first idle state redraws until the
                        // user scrolls away again.
                        if (!isLastItem) {
                            canRefresh = true;
                             dynamicAdapter.notifyDataSetChanged();
                        } else {
                            if (canRefresh) {
                                canRefresh = false;
                                 dynamicAdapter.notifyDataSetChanged();
                                AppLog.info("test", "刷新最底部。。。。");
                            }
                        }
                        // 当不滚动时
                        AppLog.verbose("test", ">>>SCROLL_STATE_IDLE");
                        break;

                    case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    case OnScrollListener.SCROLL_STATE_FLING:
                        // 当开始滑动
                        if ( dynamicAdapter != null) {
                             dynamicAdapter.setEditable(false);
                        }
                        AppLog.verbose("test", "SCROLL_STATE: " + scrollState);
                        break;
                        default:break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                boolean tmp = isLastItem;
                // The +1 widens the bottom zone by one row. With 20 items, first visible 15 and 4
                // visible, 20 <= 20 counts as the bottom; with first visible 14, 20 <= 19 is
                // false.
                isLastItem = totalItemCount <= firstVisibleItem
                        + visibleItemCount + 1;
                // Leaving the bottom re-arms canRefresh, so the next arrival at the bottom redraws
                // once more.
                if (tmp && !isLastItem) {

                    canRefresh = true;
                }
                AppLog.verbose("test", "mIsLastItem: " + isLastItem);
            }
        });

    }


    // 判断一个用户有没有关注ID
    private boolean isNoAttention() {
        // True when logged out, when the attention id list is null, or when it is empty. The login
        // check comes first, so the ids are not read when no one is logged in.
        return !AppPreferences.getInstance().isLogin() || AppPreferences.getInstance().getUser().getAttentionIDS() == null
                || AppPreferences.getInstance().getUser().getAttentionIDS().size() < 1;
    }

    /**
     * 关注动态 数据在这里加载，界面创建是还没网络数据的
     *
     * @param isNew
     */
    private void loadDynamics(final boolean isNew) {
        // A fresh load restarts from page 0. loadMore keeps the current pageIndex, which
        // parseDynamics advanced after the last non-empty page.
        if (isNew) {
            pageIndex = 0;
        }

        RequestParams params = new RequestParams();

        params.putString("page_index", pageIndex + "");
        params.putString("uid", AppPreferences.getInstance().getUser().getuId()+"");

        params.putString("action", "follow");

        ApiRequest.postJson("/circle/dynamics.php", params, new HttpListener() {
            @Override
            public void onHttpListener(boolean isSuccess, Object object) {
                JSONObject obj = (JSONObject) object;
                Log.v("ffff", "atten dynamic LoadinData-->" + obj.toString());


                if (isSuccess) {
                    // The isNew flag is carried into the listener, so the response decides whether
                    // to replace or append.
                    parseDynamics(obj,isNew);
                } else {
                    // 失败提示
                    AppLog.error("Exception", "Dynamic loadData error");
                }
                // Refresh completion and the empty-view update run on both success and failure, so
                // the pull indicator is released whether or not the request succeeded.
                if (refreshListView != null) {
                    refreshListView.onRefreshComplete();
                }
                updateEmptyView(dataList);
            }


        });
    }

    /**
     * 解析动态bean
     *
     * @param object
     * @param isNew2
     *            是否是新数据，true：刷新加载；false：加载更多
     */
    private void parseDynamics(JSONObject object,final boolean isNew2 ) {

        // On a refresh the old rows are cleared before parsing, so an empty response leaves an
        // empty list rather than the previous page.
        if (isNew2) {
            if (dataList != null) {
                dataList.clear();
                dynamicAdapter.notifyDataSetChanged();
            }
        }

        JSONArray mDynamicArray = object.optJSONArray("weibo");

        if (mDynamicArray != null && mDynamicArray.length() > 0) {
            for (int i = 0; i < mDynamicArray.length(); i++) {
                try {
                    // An entry that throws JSONException is logged and skipped; the remaining
                    // entries are still added.
                    JSONObject dynamicObj = (JSONObject) mDynamicArray.get(i);
                    if (dynamicObj != null) {
                        DynamicBean dynamicBean = new DynamicBean(dynamicObj);
                        dataList.add(dynamicBean);
                    }
                } catch (JSONException e) {
                    AppLog.error("Exception", "atten Dynamic loadData pasrse error" + e.getMessage());

                    e.printStackTrace();
                }
            }

            // pageIndex advances once per non-empty page, even if some entries in it failed to
            // parse. An empty page leaves it unchanged and shows the loading_all toast instead.
            pageIndex++;

            // 数据改变时更新UI
            dynamicAdapter.notifyDataSetChanged();

        } else {
            AndroidUtils.showToast(activity, R.string.loading_all);
        }

        if (refreshListView != null) {
            refreshListView.onRefreshComplete();
        }

        updateEmptyView(dataList);
    }

    @Override
    public void onToggle(boolean isFollow, boolean isSuccess) {

        // On a successful follow the list is revealed and reloaded from page 0, and the
        // recommendation view is hidden.
        if(isSuccess){
            AndroidUtils.showToast(activity, "关注成功");
            refreshListView.setVisibility(View.VISIBLE);
            loadDynamics(true);
            attenView.setVisibility(View.GONE);
        }else{
            AndroidUtils.showToast(activity, "关注失败");
        }
    }
    // 处理发送动态后的结果
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for request code 61 reloads the feed; every result is still passed on
        // to the base fragment.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 61:

                    AppLog.info("dynamic", "attend----onActivityResult---");
                    loadDynamics(true);
                    break;

                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
