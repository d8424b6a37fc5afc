/*
 * Shows a weekly ranking grouped by gift: each row is one gift with its own list of users, loaded
 * from an endpoint the caller supplies. newInstance stores the endpoint, the period and an
 * isAnchor flag in the arguments. onCreate copies them and picks the title from isAnchor, and
 * setupAdapter uses the same flag to choose the adapter. loadData rebuilds the inherited dataList
 * from the week_list array of the response.
 */
package com.cydero.m95xiu.rank;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cj.lib.app.http.HttpClient;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.View.LoadingGuideHelper;
import com.cydero.m95xiu.adapter.NormalWeekStarAdapter;
import com.cydero.m95xiu.adapter.WeekStarAdapter;
import com.cydero.m95xiu.bean.AnchorBean;
import com.cydero.m95xiu.bean.WeekStarAnchorBean;
import com.cydero.m95xiu.fragment.RefreshListFragment;
import com.cydero.m95xiu.util.ApiRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class WeekStarRankFragment extends RefreshListFragment<WeekStarAnchorBean> {

    private WeekStarAdapter adapter;
    private String url;
    private String timePassage;
    /**
     * Starts true, but onCreate overwrites it from the arguments, where a missing key reads as
     * false.
     */
    private boolean isAnchor = true;

    public static WeekStarRankFragment newInstance(String url, boolean isAnchor,
                                                   String timePassage) {
        WeekStarRankFragment fragment = new WeekStarRankFragment();
        Bundle bundle = new Bundle();
        bundle.putString("time_passage", timePassage);
        bundle.putBoolean("isAnchor", isAnchor);
        bundle.putString("url", url);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        timePassage = getArguments().getString("time_passage");
        isAnchor = getArguments().getBoolean("isAnchor");
        url = getArguments().getString("url");
        super.onCreate(savedInstanceState);
        if (isAnchor)
            title = "周星明星榜";
        else
            title = "周星富豪榜";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Only delegates to the base class; unlike StarRankFragment, it does not call setupAdapter
        // itself.
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = LayoutInflater.from(activity).inflate(R.layout.fragment_charts_week,
                null);
        return rootView;
    }

    @Override
    protected void loadData() {
        // Declared final so the callback below can include the request parameters in its log line.
        final HttpClient.RequestParams params = new HttpClient.RequestParams();
        params.putString("time_passage", timePassage);
        ApiRequest.getJson(url, params,
                new HttpClient.HttpListener() {
                    @Override
                    public void onHttpListener(boolean result, Object obj) {
                        handleResult(result, (JSONObject) obj);
                    }

                    public void handleResult(boolean httpSuccessed,
                                             JSONObject obj) {
                        Log.i("result", "params:" + params.toString()
                                + "\n httpSuccessed:" + httpSuccessed);
                        if (httpSuccessed) {
                            Log.i("result", "obj:" + obj.toString()
                                    + ";chartType:" + timePassage);
                            // Cleared only after a successful request, so a failed one keeps the
                            // previous rows on screen.
                            dataList.clear();
                            JSONArray array = obj.optJSONArray("week_list");
                            for (int i = 0; i < array.length(); i++) {
                                WeekStarAnchorBean weekStarAnchorBean = new WeekStarAnchorBean();
                                JSONObject obj_item = array.optJSONObject(i);
                                // The numeric gift_id is turned into a string, so a missing id
                                // becomes "0".
                                weekStarAnchorBean.giftId = obj_item.optInt("gift_id", 0)
                                        + "";
                                // gift_base is kept as a string and is empty when absent.
                                weekStarAnchorBean.giftCardinalNum = obj_item
                                        .optString("gift_base", "");
                                JSONArray subArray = obj_item
                                        .optJSONArray("user_info");
                                List<AnchorBean> anchorList = new ArrayList<AnchorBean>();
                                // A missing or empty user_info gives the gift an empty anchors
                                // list, so anchors is never null for beans built here.
                                if (subArray != null && subArray.length() > 0) {
                                    for (int j = 0; j < subArray
                                            .length(); j++) {
                                        JSONObject chartsObjct = subArray.optJSONObject(j);
                                        AnchorBean anchor = new AnchorBean(
                                                chartsObjct);
                                        anchorList.add(anchor);
                                    }
                                }
                                weekStarAnchorBean.anchors = anchorList;
                                dataList.add(weekStarAnchorBean);
                            }
                            adapter.notifyDataSetChanged();
                        }
                        // Runs on both success and failure, so the pull indicator stops and the
                        // empty view follows dataList.
                        refreshListView.onRefreshComplete();
                        updateEmptyView(dataList);
                    }
                });
    }

    /**
     * Empty: a pull for more fetches nothing.
     */
    @Override
    protected void loadMore() {

    }

    @Override
    protected void setupAdapter() {
        // Creates the inherited dataList that loadData later clears and fills; the adapter holds
        // this same instance.
        dataList = new ArrayList<WeekStarAnchorBean>();
        refreshListView = (PullToRefreshListView) rootView
                .findViewById(R.id.prf_listview);
        refreshListView.setOnRefreshListener(this);
        // Reads isAnchor as set in onCreate: true gives WeekStarAdapter and false gives
        // NormalWeekStarAdapter, which the type of the adapter field shows is a WeekStarAdapter
        // subtype.
        if (isAnchor)
            adapter = new WeekStarAdapter(activity, dataList);
        else
            adapter = new NormalWeekStarAdapter(activity, dataList);
        refreshListView.setAdapter(adapter);

        emptyView = new LoadingGuideHelper(rootView);
    }

}
