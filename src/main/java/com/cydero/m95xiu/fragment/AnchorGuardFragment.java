/*
 * Shows a paged list of anchors in a pull-to-refresh list, fetched from the anchorguard list
 * endpoint with action "1". Tapping a row opens that anchor's room through LiveUtil.enterRoom.
 * setupAdapter wires the list, the adapter and the empty guide. loadData, loadMore and the
 * visibility hint all lead to requestGuardList, which resets or keeps pageIndex and sends the
 * request. Its reply handler owns the shared dataList: it replaces rows on a refresh, appends them
 * on a load-more, and shows or hides the list and empty guide, while shouldLoad blocks loads while
 * the tab is hidden.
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

/**
 * 我守护的主播
 *
 */
public class AnchorGuardFragment extends RefreshListFragment<AnchorBean> {


    /**
     * Built in setupAdapter over the shared dataList with its flag set to true, and notified after
     * each change the reply handler makes to dataList.
     */
    private AnchorAdapter2 anchorAdapter;

    private TextView guideText;
    private TextView guideSubText;
    /**
     * Next page to request, counted from 1. A refresh resets it to 1 and each non-empty page adds
     * 1, so a refresh that returns rows makes the next load-more ask for page 2. An empty or
     * failed reply leaves it unchanged.
     */
    private int pageIndex = 1;
    /**
     * Follows the last visibility hint, and loadData and loadMore do nothing while it is false, so
     * a hidden tab sends no requests. It starts true, so a load that comes before any hint still
     * runs.
     */
    private boolean shouldLoad = true;
    private TextView tipsText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = "我守护的";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_my_attend, null);
        return rootView;
    }

    /**
     * Each time the tab becomes visible, the list refreshes from page 1 directly, without going
     * through loadData.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            shouldLoad = true;
            requestGuardList(true);
        } else {
            shouldLoad = false;
        }


    }

    @Override
    protected void loadData() {
        if (shouldLoad) {
            requestGuardList(true);
        }
    }

    @Override
    protected void loadMore() {
        if (shouldLoad) {
            requestGuardList(false);
        }
    }


    /**
     * The list starts hidden with the empty-guide texts set, and stays hidden until a reply brings
     * rows. Mode.BOTH allows pulling from both ends, and the fragment itself is registered as the
     * refresh listener.
     */
    @Override
    protected void setupAdapter() {
        emptyView = new LoadingGuideHelper(rootView, true);
        refreshListView = (PullToRefreshListView) rootView
                .findViewById(R.id.id_stickynavlayout_innerscrollview);
        tipsText = (TextView) rootView.findViewById(R.id.tv_tips);
        tipsText.setVisibility(View.GONE);

        guideText = (TextView) rootView.findViewById(R.id.tv_loading_guide);
        guideText.setText("小主," + "您目前没有守护的主播哦~");

        guideSubText = (TextView) rootView.findViewById(R.id.tv_loading_guide2);
        guideSubText.setText("为喜欢的主播开通骑士吧！");
        refreshListView.setVisibility(View.GONE);

        refreshListView.setMode(Mode.BOTH);

        anchorAdapter = new AnchorAdapter2(activity, dataList, true);
        refreshListView.setAdapter(anchorAdapter);

        refreshListView.setOnRefreshListener(this);
        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                try {
                    // The pull-to-refresh list counts its header as position 0, so tapping the
                    // first row gives position 1 and reads dataList.get(0). A position outside
                    // dataList throws, and the exception is caught below.
                    BaseUserBean room = dataList.get(position - 1);
                    LiveUtil.enterRoom(activity, room);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Sends the stored user's session id and uid with the current page; the anonymous listener
     * below then appends or replaces rows depending on refresh.
     */
    private void requestGuardList(final boolean refresh) {

        if (refresh) {
            pageIndex = 1;
        }

        RequestParams params = new RequestParams();
        params.putString("session_id", AppPreferences.getInstance().getUser().getuSessionId());
        params.putString("uid", AppPreferences.getInstance().getUser().getuId() + "");
        // The same endpoint also serves AnchorManagerFragment, which sends action "2"; this
        // fragment sends "1".
        params.putString("action", "1");
        params.putString("page_index", "" + pageIndex);

        ApiRequest.getJson("/app/anchorguard/myanchorguard_list.php", params, new HttpListener() {
            @Override
            public void onHttpListener(boolean success, Object object) {
                JSONObject jobj = (JSONObject) object;
                handleGuardResponse(success, jobj);
            }

            public void handleGuardResponse(boolean success, JSONObject jobj) {
                Log.i("result", "guard----" + (jobj == null ? "" : jobj.toString()));

                if (success) {
                    JSONArray jarray = jobj.optJSONArray("anchorlist");
                    if (jarray != null && jarray.length() > 0) {
                        // The list is cleared only once a reply has arrived, so a failed refresh
                        // keeps the old rows.
                        if (refresh) {
                            dataList.clear();
                        }
                        refreshListView.setVisibility(View.VISIBLE);
                        // Each array element becomes an AnchorBean; on a load-more, the new rows
                        // follow the ones already shown.
                        for (int i = 0; i < jarray.length(); i++) {
                            JSONObject jb_title = jarray.optJSONObject(i);
                            AnchorBean anchor = new AnchorBean(jb_title);
                            dataList.add(anchor);
                        }
                        pageIndex++;
                        anchorAdapter.notifyDataSetChanged();
                    } else {
                        // An empty refresh clears the rows and shows the empty guide.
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
                // Runs for every outcome, including a failed request, once dataList holds its
                // final contents for this reply.
                updateEmptyView(dataList);

                if (null != refreshListView) {
                    // Ends the refresh indicator whichever branch was taken above.
                    refreshListView.onRefreshComplete();
                }

            }
        });
    }

}
