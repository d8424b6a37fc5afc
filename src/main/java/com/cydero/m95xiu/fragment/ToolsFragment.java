/*
 * Lists the tools fetched from update_tool.php, showing only those the server marks as sellable.
 * Views are bound in onActivityCreated; then the adapter is attached to an empty list and the
 * request starts. The listener parses toolData with Gson, appends sellable entries to that same
 * list and refreshes the adapter. Whenever the list ends up empty, whether from an error, a failed
 * result or no sellable tools, it stays visible and LoadingGuideHelper is set to its loaded state.
 */
package com.cydero.m95xiu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cj.lib.app.http.HttpClient;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.View.LoadingGuideHelper;
import com.cydero.m95xiu.adapter.ToolsAdapter2;
import com.cydero.m95xiu.bean.ToolsBean;
import com.cydero.m95xiu.util.ApiRequest;
import com.cydero.m95xiu.util.AppLog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ToolsFragment extends BaseFragment {

    private ListView listView;
    private LoadingGuideHelper stateView;
    private ToolsAdapter2 toolsAdapter;
    private List<ToolsBean> tools;

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView =   inflater.inflate(R.layout.activity_tools_layout, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must run first, because initAdapter uses listView and loadTools uses stateView.
        initView();
        initAdapter();
    }

    private void initView(){
        listView = (ListView) rootView.findViewById(R.id.lv_tools);
        stateView = new LoadingGuideHelper(rootView);
    }
    private void initAdapter(){
        // The adapter holds this same list object, so later additions need only
        // notifyDataSetChanged.
        tools =  new ArrayList<>();
        toolsAdapter = new ToolsAdapter2(getActivity(),tools);
        listView.setAdapter(toolsAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        loadTools();
    }

    private void loadTools(){
        HttpClient.RequestParams params = new HttpClient.RequestParams();
        ApiRequest.getJson("/tool/update_tool.php", params, new HttpClient.HttpListener() {
            @Override
            public void onHttpListener(boolean isSuccess, Object object) {
                JSONObject obj = (JSONObject) object;
                AppLog.verbose("update", obj.toString());
                List<ToolsBean> toolsBeans = new ArrayList<>();
                if (isSuccess) {
                    try {
                        // A missing "result" defaults to 0 and is treated as failure, like any
                        // value other than 1.
                        int err = obj.optInt("result", 0);

                        if (err== 1) {
                            String toolstr = obj.getString("toolData");
                            // An empty string or "[]" skips Gson entirely and falls through to the
                            // empty-state check at the end.
                            if (!toolstr.equals("")&&!toolstr.equals("[]")) {

                                Type type = new com.google.gson.reflect.TypeToken<List<ToolsBean>>() {}.getType();

                                List<ToolsBean> toolsBeanList = new com.google.gson.Gson().fromJson(toolstr, type);
                                if (toolsBeanList != null && toolsBeanList.size() > 0) {
                                    // 剔除不可售卖的道具
                                    for (int i = 0;i<toolsBeanList.size();i++){
                                        // Entries with can_sell equal to 0 are dropped; any other
                                        // value, for example 1 or 2, is kept.
                                        if (toolsBeanList.get(i).getCan_sell()==0){

                                        }else{
                                            tools.add(toolsBeanList.get(i));
                                        }
                                    }
                                    if (tools.size() > 0) {
                                        listView.setVisibility(View.VISIBLE);
                                        stateView.setLoaded(false);
                                        toolsAdapter.notifyDataSetChanged();
                                    } else {
                                        listView.setVisibility(View.VISIBLE);
                                        stateView.setLoaded(true);
                                    }

                                }
                            }

                        } else {
                            AppLog.verbose("ffff", "MainActivityCheckVisionUpdateException: " + err);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        AppLog.error("Exception", "MainActivityCheckVisionUpdateException: " + e.getMessage());
                    }

                } else {
                    AppLog.verbose("ffff", "MainActivityCheckVisionUpdateException: http error");
                }
                // Final fallback for every path that left the list empty.
                if (tools.isEmpty()) {
                    listView.setVisibility(View.VISIBLE);
                    stateView.setLoaded(true);
                }
            }
        });
    }
}
