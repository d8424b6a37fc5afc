/*
 * Shows the wealth ranking for one time period in a pull-to-refresh list and opens a user's room
 * when a row is tapped. The period given to newInstance travels through the fragment arguments
 * into timePassage, which loadData sends to one fixed endpoint. The user_info array in the
 * response then refills the anchorList that setupAdapter bound to the RankAdapter.
 */
package com.cydero.m95xiu.rank;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.cj.lib.app.http.HttpClient;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.View.LoadingGuideHelper;
import com.cydero.m95xiu.adapter.RankAdapter;
import com.cydero.m95xiu.bean.AnchorBean;
import com.cydero.m95xiu.bean.BaseUserBean;
import com.cydero.m95xiu.fragment.RefreshListFragment;
import com.cydero.m95xiu.util.ApiRequest;
import com.cydero.m95xiu.util.LiveUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class RichRankFragment extends RefreshListFragment<AnchorBean> {

    private List<AnchorBean> anchorList;
    private RankAdapter adapter;
    private String timePassage;

    public static RichRankFragment newInstance(String timePassage) {
        RichRankFragment fragment = new RichRankFragment();
        Bundle bundle = new Bundle();
        bundle.putString("time_passage", timePassage);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        timePassage = getArguments().getString("time_passage");
        super.onCreate(savedInstanceState);
        title = "财富榜单";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = LayoutInflater.from(activity).inflate(R.layout.f_lyt_base_hall_fame, null);
        return rootView;
    }

    @Override
    protected void setupAdapter() {
        // A new list is created here and handed to the adapter, and later loads change this same
        // instance in place.
        anchorList = new ArrayList<AnchorBean>();
        refreshListView = (PullToRefreshListView) rootView
                .findViewById(R.id.lv_f_lyt_base_hall_fame);
        adapter = new RankAdapter(activity, anchorList);
        refreshListView.setOnRefreshListener(this);
        refreshListView.setAdapter(adapter);
        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                if (anchorList != null) {
                    // List positions are offset by one from anchorList, so position 1 maps to
                    // index 0.
                    LiveUtil.enterRoom(activity, (BaseUserBean) anchorList.get(position - 1));
                }
            }
        });
        emptyView = new LoadingGuideHelper(rootView);
    }

    /**
     * Left empty: the ranking is not paged, so a pull for more fetches nothing.
     */
    @Override
    protected void loadMore() {

    }

    @Override
    protected void loadData() {
        HttpClient.RequestParams params = new HttpClient.RequestParams();
        params.putString("time_passage", timePassage);
        // This is always the same endpoint; only time_passage differs between instances.
        ApiRequest.getJson("/hall_fame/rich.php", params,
                new HttpClient.HttpListener() {

                    @Override
                    public void onHttpListener(boolean result, Object obj) {
                        handleResult(result, (JSONObject) obj);
                    }

                    public void handleResult(boolean httpSuccessed, JSONObject obj) {
                        // Unlike the popularity list, no result code is checked here: any
                        // successful request clears the rows and rebuilds them from user_info.
                        if (httpSuccessed) {
                            Log.i("result", "财富榜：obj:" + obj);
                            // Because the list is cleared first, a response with an empty
                            // user_info array leaves an empty list, which updateEmptyView then
                            // shows as the empty state.
                            anchorList.clear();
                            JSONArray array = obj.optJSONArray("user_info");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject chartsObjct = array.optJSONObject(i);
                                AnchorBean anchor = new AnchorBean(chartsObjct);
                                anchorList.add(anchor);
                            }
                            adapter.notifyDataSetChanged();
                        }
                        // Called whether or not the request succeeded, so the refresh spinner
                        // stops and the empty state tracks the list after a failure too.
                        refreshListView.onRefreshComplete();
                        updateEmptyView(anchorList);
                    }
                });
    }

}
