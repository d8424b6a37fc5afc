/*
 * Shows the popularity ranking for one time period in a pull-to-refresh list and opens an anchor's
 * room when a row is tapped. newInstance packs the period and a source flag into the fragment
 * arguments, and onCreate copies them into fields. setupAdapter binds the adapter to anchorList,
 * and the callback in loadData refills that same list in place and notifies the adapter. The
 * period is sent as time_passage, and the flag picks which endpoint is called.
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
import com.cydero.m95xiu.adapter.PopularRankAdapter;
import com.cydero.m95xiu.bean.AnchorBean;
import com.cydero.m95xiu.bean.BaseUserBean;
import com.cydero.m95xiu.fragment.RefreshListFragment;
import com.cydero.m95xiu.util.ApiRequest;
import com.cydero.m95xiu.util.LiveUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class PopularRankFragment extends RefreshListFragment<AnchorBean> {

    private List<AnchorBean> anchorList;
    private PopularRankAdapter adapter;
    private String timePassage;
    private boolean fromRanking;

    public static PopularRankFragment newInstance(String timePassage,
            boolean fromRanking) {
        PopularRankFragment fragment = new PopularRankFragment();
        Bundle bundle = new Bundle();
        bundle.putString("time_passage", timePassage);
        bundle.putBoolean("isFromRanking", fromRanking);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        timePassage = getArguments().getString("time_passage");
        fromRanking = getArguments().getBoolean("isFromRanking", false);
        super.onCreate(savedInstanceState);
        title = "人气榜单";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates with no parent and keeps the view in the inherited rootView, which setupAdapter
        // later searches for the list view.
        rootView = LayoutInflater.from(activity).inflate(R.layout.f_lyt_base_hall_fame, null);
        return rootView;
    }

    @Override
    protected void setupAdapter() {
        // The adapter holds this exact list instance. loadData clears and refills it rather than
        // replacing it, so notifyDataSetChanged is enough to redraw the rows.
        anchorList = new ArrayList<AnchorBean>();
        refreshListView = (PullToRefreshListView) rootView
                .findViewById(R.id.lv_f_lyt_base_hall_fame);
        adapter = new PopularRankAdapter(activity, anchorList);
        refreshListView.setOnRefreshListener(this);
        refreshListView.setAdapter(adapter);
        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                if (anchorList != null) {
                    // List positions are one ahead of anchorList indices, so a tap at position 1
                    // opens the room of the anchor at index 0.
                    LiveUtil.enterRoom(activity, (BaseUserBean) anchorList.get(position - 1));
                }
            }
        });

        emptyView = new LoadingGuideHelper(rootView);
    }

    /**
     * Does nothing: the ranking comes from the single loadData request, so a pull for more fetches
     * nothing.
     */
    @Override
    protected void loadMore() {

    }

    @Override
    protected void loadData() {
        HttpClient.RequestParams params = new HttpClient.RequestParams();
        params.putString("time_passage", timePassage);
        // fromRanking true calls the phoneroom popularity list, and false calls the /hall_fame
        // popularity endpoint.
        String uri = fromRanking ? "/app/phoneroom/phonepopularlist.php" : "/hall_fame/popularity.php";
        ApiRequest.getJson(uri, params, new HttpClient.HttpListener() {

            @Override
            public void onHttpListener(boolean result, Object obj) {
                handleResult(result, (JSONObject) obj);
            }

            public void handleResult(boolean httpSuccessed, JSONObject obj) {
                // A failed request or a null body leaves the list untouched.
                if (httpSuccessed && obj != null) {
                    Log.i("result", "人气榜：obj:" + obj);
                    // The rows are replaced only when the body's result field is 1. Any other
                    // value keeps the previous rows, though the adapter is still notified.
                    if (obj.optInt("result") == 1) {
                        anchorList.clear();
                        JSONArray array = obj.optJSONArray("user_info");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject chartsObjct = array.optJSONObject(i);
                            AnchorBean anchor = new AnchorBean(chartsObjct);
                            anchorList.add(anchor);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
                // Runs on every outcome, so the pull indicator always stops and the empty view
                // reflects whatever anchorList now holds.
                refreshListView.onRefreshComplete();
                updateEmptyView(anchorList);
            }
        });
    }
}
