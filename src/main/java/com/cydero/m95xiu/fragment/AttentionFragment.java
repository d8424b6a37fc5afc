/*
 * Shows the signed-in user's followed anchors as a pull-to-refresh list that pages through a
 * follow-list endpoint, ten entries per page. The two base-class hooks, loadData and loadMore,
 * both call requestFollows. The only difference is whether it asks for page 0 or for the next
 * page. pageIndex is the only paging state, and it moves forward only when a page with rows
 * arrives. Tapping a row opens that anchor's room. When the first page comes back empty, the list
 * is hidden and the empty guide with its two hint lines takes its place.
 */
package com.cydero.m95xiu.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cj.lib.app.http.HttpClient;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.View.LoadingGuideHelper;
import com.cydero.m95xiu.adapter.AnchorAdapter2;
import com.cydero.m95xiu.bean.AnchorBean;
import com.cydero.m95xiu.util.ApiRequest;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.AppPreferences;
import com.cydero.m95xiu.util.LiveUtil;

import org.json.JSONObject;
import org.json.JSONArray;

/**
 * <p/>
 * 描述:我的关注页面
 */
public class AttentionFragment extends RefreshListFragment<AnchorBean> {

    private TextView emptyTip;//空的tip
    private TextView emptyHint;//空的提示
    private TextView emptyHint2;//空的提示2

    //adapter
    private AnchorAdapter2 attendAdapter;
    /**
     * Page number that the next loadMore asks for. It is set to one past the last page that
     * returned rows, and reset to 0 when page 0 comes back empty.
     */
    private int pageIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = "我关注的";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_my_attend, null);
        return rootView;
    }

    @Override
    protected void loadData() {
        requestFollows(true);
    }

    @Override
    protected void loadMore() {
        requestFollows(false);
    }

    @Override
    protected void setupAdapter() {
        // The empty guide wraps the same root view. Its two hint texts are set once here and its
        // tip line is hidden.
        emptyView = new LoadingGuideHelper(rootView, true);
        refreshListView = (PullToRefreshListView) rootView.findViewById(R.id.id_stickynavlayout_innerscrollview);
        emptyTip = (TextView) rootView.findViewById(R.id.tv_tips);//空的tip
        emptyTip.setVisibility(View.GONE);
        emptyHint = (TextView) rootView.findViewById(R.id.tv_loading_guide);//提示
        emptyHint.setText("小主,您目前没有关注的主播哦~");
        emptyHint2 = (TextView) rootView.findViewById(R.id.tv_loading_guide2);//提示2
        emptyHint2.setText("快去寻找喜欢的主播吧!");
        // The list starts hidden and is made visible only when a reply brings rows, so the empty
        // guide shows until then.
        refreshListView.setVisibility(View.GONE);
        // BOTH lets the user pull from either end of the list.
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        // The adapter reads dataList directly, so each change to dataList below is followed by
        // notifyDataSetChanged.
        attendAdapter = new AnchorAdapter2(activity, dataList, false);
        refreshListView.setAdapter(attendAdapter);
        refreshListView.setOnRefreshListener(this);
        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The click position runs one ahead of dataList, hence position - 1. Any
                    // exception here, such as an out-of-range index, is only printed.
                    AnchorBean anchor = dataList.get(position - 1);
                    LiveUtil.enterRoom(activity, anchor);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 用户关注列表
     */
    private void requestFollows(final boolean toClear) {
        // A refresh always asks for page 0, and a load-more asks for pageIndex. For example, after
        // pages 0 and 1 have arrived, pageIndex is 2.
        final int requestPage = toClear ? 0 : pageIndex;
        HttpClient.RequestParams params = new HttpClient.RequestParams();
        // The user id is read without a login check, so a stored user object must exist when this
        // runs.
        params.putString("uid", "" + AppPreferences.getInstance().getUser().getuId());
        params.putString("act", "follow");
        params.putString("page_index", "" + requestPage);
        params.putInt("page_size", 10);
        ApiRequest.postJson("/myprofile/follow_list.php", params, new HttpClient.HttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean success, JSONObject result) {
                Log.i("result", "attend----" + (result == null ? "" : result.toString()));
                if (success) {
                    JSONArray users = result.optJSONArray("user_info");
                    if (users != null && users.length() > 0) {
                        // The old rows are cleared only once a reply has arrived, so a failed
                        // refresh keeps the current list.
                        if (toClear) {
                            dataList.clear();
                        }
                        refreshListView.setVisibility(View.VISIBLE);
                        int userCount = users.length();
                        for (int i = 0; i < userCount; i ++) {
                            JSONObject cellObj = users.optJSONObject(i);
                            AnchorBean anchor = new AnchorBean(cellObj);
                            dataList.add(anchor);
                        }
                        // Advances from the page actually requested, not from pageIndex. A refresh
                        // that returns page 0 therefore sets pageIndex to 1, however far earlier
                        // loads had gone.
                        pageIndex = requestPage + 1;
                        attendAdapter.notifyDataSetChanged();
                    } else {
                        // An empty page 0 means the user follows nobody: the list is emptied and
                        // hidden and paging restarts. An empty later page only reports that
                        // everything is loaded and leaves pageIndex alone, so the next pull-up
                        // asks for the same page again.
                        if (requestPage == 0) {
                            pageIndex = 0;
                            dataList.clear();
                            attendAdapter.notifyDataSetChanged();
                            refreshListView.setVisibility(View.GONE);
                            emptyView.setLoaded(true);
                        } else {
                            emptyView.setLoaded(false);
                            AndroidUtils.showToast(activity, R.string.loading_all);
                        }
                    }
                } else {
                    // A failed request leaves dataList and pageIndex unchanged.
                    AndroidUtils.showToast(activity, "通讯失败");
                }
                updateEmptyView(dataList);

                // The pull animation is ended on every path, whether the request succeeded or
                // failed.
                if (refreshListView != null) {
                    refreshListView.onRefreshComplete();
                }
            }
        });
    }
}
