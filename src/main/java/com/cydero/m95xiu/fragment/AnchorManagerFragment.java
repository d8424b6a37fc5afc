/*
 * Shows a paged list of anchors in a pull-to-refresh list, fetched from the same anchorguard list
 * endpoint as AnchorGuardFragment but with action "2" and the adapter flag set to false. Tapping a
 * row opens that anchor's room through LiveUtil.enterRoom. loadData, loadMore and the visibility
 * hint all funnel into requestManagedList, which resets or keeps pageIndex and sends the request.
 * Its reply handler replaces rows on a refresh or appends them on a load-more in the shared
 * dataList, and switches between the list and the empty guide. shouldLoad stops loads while the
 * tab is hidden.
 */
package com.cydero.m95xiu.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cj.lib.app.http.HttpClient.HttpListener;
import com.cj.lib.app.http.HttpClient.RequestParams;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.View.LoadingGuideHelper;
import com.cydero.m95xiu.adapter.AnchorAdapter2;
import com.cydero.m95xiu.bean.AnchorBean;
import com.cydero.m95xiu.bean.BaseUserBean;
import com.cydero.m95xiu.util.ApiRequest;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.AppPreferences;
import com.cydero.m95xiu.util.LiveUtil;
import org.json.JSONArray;
import org.json.JSONObject;

public class AnchorManagerFragment extends RefreshListFragment<AnchorBean> {


    /**
     * Created in setupAdapter over dataList with its flag set to false, and notified whenever the
     * reply handler changes dataList.
     */
    private AnchorAdapter2 anchorAdapter;

    private TextView guideText;
    private TextView guideSubText;
    /**
     * Page to request next, starting at 1. A refresh sets it back to 1 and each page that brings
     * rows adds 1, so after a refresh with rows the next load-more asks for page 2. Empty or
     * failed replies do not move it.
     */
    private int pageIndex = 1;
    /**
     * Mirrors the last visibility hint: while it is false, loadData and loadMore send nothing. It
     * starts true, so loads before any hint still go out.
     */
    private boolean shouldLoad = true;
    private TextView tipsText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = "我管理的";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_my_attend, null);
        return rootView;
    }

    /**
     * Becoming visible always triggers an immediate refresh from page 1, bypassing loadData.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            shouldLoad = true;
            requestManagedList(true);
        } else {
            shouldLoad = false;
        }


    }

    @Override
    protected void loadData() {
        if (shouldLoad) {
            requestManagedList(true);
        }
    }

    @Override
    protected void loadMore() {
        if (shouldLoad) {
            requestManagedList(false);
        }
    }


    /**
     * The list is hidden until a reply has rows, with the empty-guide texts already in place. Both
     * pull directions are enabled, and this fragment handles the refresh callbacks.
     */
    @Override
    protected void setupAdapter() {
        emptyView = new LoadingGuideHelper(rootView, true);
        refreshListView = (PullToRefreshListView) rootView
                .findViewById(R.id.id_stickynavlayout_innerscrollview);
        tipsText = (TextView) rootView.findViewById(R.id.tv_tips);
        tipsText.setVisibility(View.GONE);

        guideText = (TextView) rootView.findViewById(R.id.tv_loading_guide);
        guideText.setText("小主," + "您目前没有管理的主播哦~");

        guideSubText = (TextView) rootView.findViewById(R.id.tv_loading_guide2);
        guideSubText.setText("快和喜欢的主播打好关系吧！");
        refreshListView.setVisibility(View.GONE);

        refreshListView.setMode(Mode.BOTH);

        anchorAdapter = new AnchorAdapter2(activity, dataList, false);
        refreshListView.setAdapter(anchorAdapter);

        refreshListView.setOnRefreshListener(this);
        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                try {
                    // Position 0 is the pull-to-refresh header, so position 1 maps to
                    // dataList.get(0). Out-of-range taps throw, and the exception is caught and
                    // printed.
                    BaseUserBean room = dataList.get(position - 1);
                    LiveUtil.enterRoom(activity, room);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Posts the stored user's session id and uid with the current page; the listener below decides
     * from refresh whether rows replace or extend the list.
     */
    private void requestManagedList(final boolean refresh) {

        if (refresh) {
            pageIndex = 1;
        }

        RequestParams params = new RequestParams();
        params.putString("session_id", AppPreferences.getInstance().getUser().getuSessionId());
        params.putString("uid", AppPreferences.getInstance().getUser().getuId() + "");
        // Action "2" is what separates this list from AnchorGuardFragment, which calls the same
        // endpoint with "1".
        params.putString("action", "2");
        params.putString("page_index", "" + pageIndex);

        ApiRequest.getJson("/app/anchorguard/myanchorguard_list.php", params, new HttpListener() {
            @Override
            public void onHttpListener(boolean success, Object object) {
                JSONObject jobj = (JSONObject) object;
                handleManagerResponse(success, jobj);
            }

            public void handleManagerResponse(boolean success, JSONObject jobj) {
                Log.i("result", "manager----" + (jobj == null ? "" : jobj.toString()));

                if (success) {
                    JSONArray jarray = jobj.optJSONArray("anchorlist");
                    // Rows are replaced only when the reply has data; an empty reply to a load
                    // more keeps what was shown.
                    if (jarray != null && jarray.length() > 0) {
                        if (refresh) {
                            dataList.clear();
                        }
                        refreshListView.setVisibility(View.VISIBLE);
                        // Every element of the anchorlist array becomes an AnchorBean added at the
                        // end of dataList.
                        for (int i = 0; i < jarray.length(); i++) {
                            JSONObject jb_title = jarray.optJSONObject(i);
                            AnchorBean anchor = new AnchorBean(jb_title);
                            dataList.add(anchor);
                        }
                        pageIndex++;
                        anchorAdapter.notifyDataSetChanged();
                    } else {
                        // An empty refresh clears the rows and shows the full guide.
                        if (refresh) {
                            dataList.clear();
                            anchorAdapter.notifyDataSetChanged();
                            refreshListView.setVisibility(View.GONE);
                            emptyView.setLoaded(true);
                        } else {
                            emptyView.setLoaded(false);
                            AndroidUtils.showToast(activity, R.string.loading_all);
                        }

                    }
                } else {
                    AndroidUtils.showToast(activity, "通讯失败");
                }
                // Called for every outcome, after dataList has its final contents for this reply.
                updateEmptyView(dataList);

                if (null != refreshListView) {
                    // Stops the refresh indicator regardless of which branch ran.
                    refreshListView.onRefreshComplete();
                }

            }
        });
    }
}
