/*
 * For a logged-in user, shows a paged pull-to-refresh list from the person_followdynamics
 * endpoint, with all rows in one dataList. Users whose type is 1 get dynamic posts as DynamicBean
 * rows; other users get followed anchors as AnchorBean rows. onResume clears the list, attaches
 * the DynamicAdapter for type-1 users and calls loadData, and loadData and loadMore pick the
 * branch and call loadDynamics with refresh true or false. The reply handler fills dataList and
 * advances pageIndex, and on a refresh it copies the returned user_info into the stored user and
 * saves it. Every reply ends the refresh indicator.
 */
package com.cydero.m95xiu.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.cj.lib.app.http.HttpClient.HttpListener;
import com.cj.lib.app.http.HttpClient.RequestParams;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.DynamicEditActivity;
import com.cydero.m95xiu.adapter.DynamicAdapter;
import com.cydero.m95xiu.adapter.MineAnchorAdapter;
import com.cydero.m95xiu.bean.AnchorBean;
import com.cydero.m95xiu.bean.DynamicBean;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.ApiRequest;
import com.cydero.m95xiu.util.AppPreferences;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的动态
 *
 */
public class MyDynamicFragment extends RefreshListFragment<Object> implements
        OnClickListener {

    private MineAnchorAdapter anchorAdapter;

    /**
     * Created once in onResume for type-1 users over dataList, and reused on later resumes.
     */
    private DynamicAdapter dynamicAdapter;
    private int offset = 0;

    /**
     * Page sent to the server, counted from 0. A refresh sets it to 0 and each non-empty page adds
     * 1, so a refresh that returns rows makes the next load-more ask for page 1. Empty pages leave
     * it unchanged, so pulling again at the end asks for the same page.
     */
    private int pageIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = "我的动态";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_my_dynamic, null);
        return rootView;
    }

    /**
     * refresh selects page 0 and an emptied list. isAnchor chooses the weibo branch and is sent as
     * isAnchor 1 or 0.
     */
    private void loadDynamics(final boolean refresh, final boolean isAnchor) {

        // Clearing before the request empties the visible list at once; each adapter that exists
        // is notified, since either may be showing dataList.
        if (refresh) {
            pageIndex = 0;
            dataList.clear();
            if (null != dynamicAdapter) {
                dynamicAdapter.notifyDataSetChanged();
            }
            if (null != anchorAdapter) {
                anchorAdapter.notifyDataSetChanged();
            }
        }
        RequestParams params = new RequestParams();
        params.putInt("uid", AppPreferences.getInstance().getUser()
                .getuId());
        params.putString("act", "follow");
        params.putInt("page_index", pageIndex);

        if (isAnchor) {
            params.putInt("isAnchor", 1);
        } else {
            params.putInt("isAnchor", 0);
        }
        Log.i("result", "mine参数----" + params.toString());
        ApiRequest.postJson("/myprofile/person_followdynamics.php", params,
                new HttpListener() {
                    @Override
                    public void onHttpListener(boolean success, Object object) {
                        JSONObject jObj = (JSONObject) object;
                        handleResponse(success, jObj);
                    }

                    public void handleResponse(boolean success, JSONObject jObj) {
                        Log.i("result", "mine----" + jObj.toString());
                        if (success) {
                            // Only result 1 is treated as data. Any other value leaves the list as
                            // it is and shows no toast, though the refresh indicator still stops
                            // at the end.
                            if (jObj.optInt("result") == 1) {
                                // The list is cleared again when the reply arrives, so only this
                                // reply's rows follow. The stored user profile is updated only on
                                // a refresh, never on a load-more.
                                if (refresh) {
                                    dataList.clear();
                                    JSONObject jUBadge = jObj
                                            .optJSONObject("user_info");
                                    // Fields missing from user_info take the optInt default of 0
                                    // or the given optString default, so a missing value
                                    // overwrites the stored one rather than keeping it.
                                    if (AppPreferences.getInstance()
                                            .isLogin()) {
                                        if (jUBadge != null) {
                                            AppPreferences.getInstance().getUser()
                                                    .setDiamond(jUBadge
                                                            .optInt("diamond"));
                                            AppPreferences.getInstance().getUser()
                                                    .setuCoin(jUBadge
                                                            .optInt("gold"));
                                            AppPreferences.getInstance().getUser()
                                                    .setuStarLev(jUBadge
                                                            .optInt("star_level"));

                                            AppPreferences.getInstance()
                                                    .getUser()
                                                    .setuWealthLev(
                                                            jUBadge.optInt("wealth_level"));
                                            AppPreferences.getInstance()
                                                    .getUser()
                                                    .setuUnreadNewsCount(
                                                            jUBadge.optInt("news_count"));
                                            AppPreferences
                                                    .getInstance()
                                                    .getUser()
                                                    .setuAllCars(
                                                            jUBadge.optString("allcar", ""));
                                            AppPreferences.getInstance()
                                                    .getUser()
                                                    .setVipExpires(
                                                            jUBadge.optInt("viptime", 0));
                                            AppPreferences.getInstance()
                                                    .getUser()
                                                    .setuCarTime(
                                                            jUBadge.optString("allcar_time", ""));

                                            // userown and user_badge are optional nested objects;
                                            // when either is absent, its vip, car or badge fields
                                            // keep their stored values.
                                            JSONObject userOwn = jUBadge
                                                    .optJSONObject("userown");
                                            if (userOwn != null) {
                                                AppPreferences.getInstance()
                                                        .getUser()
                                                        .setVipType(userOwn.optInt("vip", 0));
                                                AppPreferences.getInstance()
                                                        .getUser()
                                                        .setuCarId(
                                                                userOwn.optInt("car", 0));
                                            }

                                            JSONObject user_badge = jUBadge
                                                    .optJSONObject("user_badge");

                                            if (user_badge != null) {
                                                AppPreferences.getInstance()
                                                        .getUser()
                                                        .setBadgeIds(
                                                                user_badge.optString("badge"));
                                                AppPreferences.getInstance()
                                                        .getUser()
                                                        .setBadgeTimes(
                                                                user_badge.optString("badge_time"));
                                            }
                                            // Saves all the setters above in one call, and only
                                            // when user_info was present.
                                            AppPreferences.getInstance()
                                                    .saveUser();
                                        }
                                    }
                                }
                                // Anchor users read the weibo array as DynamicBean rows, and
                                // others read follow as AnchorBean rows. Both kinds go into the
                                // same dataList, which is why it holds Object.
                                if (isAnchor) {
                                    final JSONArray jArrayAnchorDynamics = jObj
                                            .optJSONArray("weibo");
                                    if (jArrayAnchorDynamics != null && jArrayAnchorDynamics.length() > 0) {
                                        for (int index = 0; index < jArrayAnchorDynamics
                                                .length(); index++) {
                                            final JSONObject jAnchorDynamic = jArrayAnchorDynamics
                                                    .optJSONObject(index);
                                            // Array elements that are not JSON objects come back
                                            // null from optJSONObject and are skipped.
                                            if (null != jAnchorDynamic) {
                                                DynamicBean anchorDynamic = new DynamicBean(
                                                        jAnchorDynamic);
                                                dataList.add(anchorDynamic);
                                            }
                                        }
                                        pageIndex++;
                                        if (null != dynamicAdapter) {
                                            dynamicAdapter
                                                    .notifyDataSetChanged();
                                        }
                                    } else {
                                        // An empty page after a refresh passes silently; only an
                                        // empty load-more tells the user there is no more.
                                        if (!refresh) {
                                            AndroidUtils.showToast(activity,
                                                    R.string.loading_no_more);
                                        }
                                    }
                                } else {
                                    final JSONArray jArrayAnchor = jObj
                                            .optJSONArray("follow");
                                    if (jArrayAnchor != null && jArrayAnchor.length() > 0) {
                                        for (int index = 0; index < jArrayAnchor
                                                .length(); index++) {
                                            final JSONObject jAnchor = jArrayAnchor
                                                    .optJSONObject(index);
                                            AnchorBean tempAnchor = new AnchorBean(jAnchor);
                                            dataList.add(tempAnchor);
                                        }
                                        pageIndex++;
                                        if (null != anchorAdapter) {
                                            anchorAdapter.notifyDataSetChanged();
                                        }
                                    } else {
                                        if (!refresh) {
                                            AndroidUtils.showToast(activity,
                                                    R.string.loading_no_more);
                                        }
                                    }
                                }
                            }
                        } else {
                            // A failed request keeps the current rows and pageIndex.
                            AndroidUtils.showToast(activity,
                                    R.string.title_outline);
                        }
                        // Reached on every outcome, so the pull indicator always stops.
                        refreshListView.onRefreshComplete();
                    }
                }
        );
    }

    /**
     * Users of type 1 load anchor dynamics and others load their followed anchors. Without a
     * login, no request is sent and the indicator is just stopped.
     */
    @Override
    protected void loadData() {
        if (AppPreferences.getInstance().isLogin()) {
            if (AppPreferences.getInstance().getUser().getuType() == 1) {
                loadDynamics(true, true);
            } else {
                loadDynamics(true, false);
            }
        } else {
            refreshListView.onRefreshComplete();
        }
    }

    /**
     * Makes the same choice as loadData, but appends the next page instead of restarting at page
     * 0.
     */
    @Override
    protected void loadMore() {
        if (AppPreferences.getInstance().isLogin()) {
            if (AppPreferences.getInstance().getUser().getuType() == 1) {
                loadDynamics(false, true);
            } else {
                loadDynamics(false, false);
            }
        } else {
            refreshListView.onRefreshComplete();
        }
    }

    /**
     * Only finds the list and enables pulling from both ends; onResume attaches the adapter later.
     */
    @Override
    protected void setupAdapter() {
        refreshListView = (PullToRefreshListView) rootView
                .findViewById(R.id.prs_mine);
        refreshListView.setMode(Mode.BOTH);
        refreshListView.setOnRefreshListener(this);
    }

    /**
     * Every resume empties the list and runs a full refresh, so coming back to this screen reloads
     * from page 0. For type-1 users, the DynamicAdapter is attached and item clicks are turned off
     * before loading, and loadData runs before super.onResume.
     */
    @Override
    public void onResume() {

        dataList.clear();
        if (AppPreferences.getInstance().isLogin()) {
            if (AppPreferences.getInstance().getUser().getuType() == 1) {
                if (null == dynamicAdapter) {
                    dynamicAdapter = new DynamicAdapter(activity,
                            dataList);
                }
                refreshListView.setAdapter(dynamicAdapter);
                refreshListView.setOnItemClickListener(null);
            }
        }
        loadData();
        super.onResume();
    }

    /**
     * The iv_send_dynamic view opens DynamicEditActivity with no extras; any other id is ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_send_dynamic:
                AndroidUtils.startActivityWithExtras(activity,
                        DynamicEditActivity.class, null);
                break;

            default:
                break;
        }
    }

}
