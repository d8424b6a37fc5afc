/*
 * Shows a pull-to-refresh grid of recommended anchors that the user can select and then follow.
 * Tapping a cell toggles its id in attenIds, and the two buttons follow either the selected ids or
 * every anchor on screen. Pulling down posts page_index to the recommend endpoint; a non-empty
 * page replaces the grid and clears the selection. Following needs a logged-in user and goes
 * through LiveUtil.setFollowState, which receives the listener given to setOnAttenListener.
 */
package com.cydero.m95xiu.View;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.cj.lib.app.http.HttpClient;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.adapter.AnchorAttentionAdapter;
import com.cydero.m95xiu.bean.AnchorBean;
import com.cydero.m95xiu.callback.BooleanCallback;
import com.cydero.m95xiu.login.LoginActivity;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.ApiRequest;
import com.cydero.m95xiu.util.AppLog;
import com.cydero.m95xiu.util.AppPreferences;
import com.cydero.m95xiu.util.LiveUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Nothing is loaded on construction, so the grid stays empty until loadRecommendList is called or
 * the user pulls down.
 */
public class AttenDynamicView extends FrameLayout implements View.OnClickListener, AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener2<ScrollView> {

    private GridView anchorGrid;
    private TextView clickButton;
    private TextView allButton;

    /**
     * Ids of the anchors currently selected. After initView, both lists are only cleared and
     * refilled, never reassigned, so the references handed to the adapter stay the same objects.
     */
    private List<Integer> attenIds;
    private List<AnchorBean> anchors;
    private AnchorAttentionAdapter adapter;

    /**
     * Page to request next. It goes up by one after each non-empty page and returns to 0 when the
     * server reports no more, so the next pull starts from the first page again.
     */
    private int pageIndex = 0;

    private PullToRefreshScrollView refreshScroll;
    private Context context;

    public AttenDynamicView(Context context) {
        super(context);
        initView(context);
    }

    public AttenDynamicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AttenDynamicView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        inflate(context, R.layout.dynamic_atten_recomment, this);
        attenIds = new ArrayList<Integer>();
        anchors = new ArrayList<AnchorBean>();

        clickButton = (TextView) findViewById(R.id.tv_atten_click);
        allButton = (TextView) findViewById(R.id.tv_atten_all);

        anchorGrid = (GridView) findViewById(R.id.gv_recomment);
        adapter = new AnchorAttentionAdapter(this.context, anchors, attenIds);
        anchorGrid.setAdapter(adapter);

        anchorGrid.setOnItemClickListener(this);
        clickButton.setOnClickListener(this);
        allButton.setOnClickListener(this);
        refreshScroll = (PullToRefreshScrollView) findViewById(R.id.scroll_attens);
        refreshScroll.setOnRefreshListener(this);
        // Only pulling from the start is enabled, so refreshes arrive through onPullDownToRefresh.
        refreshScroll.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // Nothing is selected yet, so the follow button starts in its unselected style.
        updateButtonState();
    }

    private BooleanCallback attenListener = null;

    public BooleanCallback getmOnAttenListener() {
        return attenListener;
    }

    public void setOnAttenListener(BooleanCallback attenListener) {
        this.attenListener = attenListener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_atten_click:
                followAnchors(getAttenString());
                break;
            case R.id.tv_atten_all:
                // Selects every anchor: attenIds is refilled from anchors and each bean is marked
                // "atten", then the whole list is followed.
                attenIds.clear();
                for (int i = 0; i < anchors.size(); i++) {
                    attenIds.add(anchors.get(i).anchorId);
                    anchors.get(i).anr_extra_msg = "atten";
                }
                updateButtonState();
                adapter.notifyDataSetChanged();
                // The id string is built from anchors rather than attenIds, although both hold the
                // same ids at this point.
                followAnchors(getAllAttenString());
                break;
            default:
                break;
        }
    }

    // 下拉刷新
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        loadRecommendList();
    }

    // 上拉刷新
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
    }

    /**
     * The follow button takes the main highlighted style while at least one anchor is selected,
     * and the grey unselected style otherwise.
     */
    public void updateButtonState() {
        if (attenIds != null && attenIds.size() > 0) {
            clickButton.setBackgroundResource(R.drawable.main_color_btn_selector);
            ColorStateList color = context.getResources().getColorStateList(R.drawable.tv_white_toalph50_selector);
            clickButton.setTextColor(color);
        } else {
            clickButton.setBackgroundResource(R.drawable.dynamic_atten_btn_not_select_selector);
            clickButton.setTextColor(context.getResources().getColor(R.color.tips_custom));
        }
    }

    /**
     * Joins the selected ids with commas and drops the trailing comma, e.g. [12, 34] gives
     * "12,34," and then "12,34". No selection gives an empty string, which followAnchors rejects
     * with a toast.
     */
    private String getAttenString() {
        String attenString = "";
        for (int i = 0; i < attenIds.size(); i++) {
            attenString += attenIds.get(i) + ",";
        }
        if (!attenString.equals("")) {
            attenString = attenString.substring(0, attenString.length() - 1);
        }

        Log.v("ffff", "getAttenString-->" + attenString);
        return attenString;
    }

    private String getAllAttenString() {
        String attenString = "";
        for (int i = 0; i < anchors.size(); i++) {
            attenString += anchors.get(i).anchorId + ",";
        }
        if (!attenString.equals("")) {
            attenString = attenString.substring(0, attenString.length() - 1);
        }

        Log.v("ffff", "getAttenString all-->" + attenString);
        return attenString;
    }

    /**
     * 关注单个或多个主播
     */
    private void followAnchors(String user_ids) {
        if (!AppPreferences.getInstance().isLogin()) {
            AndroidUtils.startActivityWithExtras(context, LoginActivity.class, null);
        } else {
            if (user_ids != null && !user_ids.equals("")) {
                LiveUtil.setFollowState(true, AppPreferences.getInstance().getUser().getuId() + "", user_ids,
                        attenListener);
            } else {
                AndroidUtils.showToast(context, "您还未选中任何主播");
            }
        }
    }

    /**
     * The response arrives in the HttpListener below, which passes it to onRecommendLoaded on
     * success, shows a failure toast otherwise, and ends the refresh animation in either case.
     */
    public void loadRecommendList() {
        HttpClient.RequestParams params = new HttpClient.RequestParams();
        params.putString("page_index", pageIndex + "");

        ApiRequest.postJson("/circle/recommend_list.php", params, new HttpClient.HttpListener() {

            @Override
            public void onHttpListener(boolean suc, Object obj) {
                // The response object is cast to JSONObject before it is handled.
                handleResponse(suc, (JSONObject) obj);

            }

            public void handleResponse(boolean suc, JSONObject doc) {
                Log.v("RecommentAttens", "asyncLoadRecommentAttens-->" + doc.toString());
                if (suc) {
                    onRecommendLoaded(doc);
                } else {
                    AndroidUtils.showToast(context, "加载失败");
                    AppLog.error("Exception", "asyncLoadRecommentAttens error");
                }
                if (refreshScroll != null) {
                    refreshScroll.onRefreshComplete();
                }
                Log.v("ffff", "mRecomAttensData -- " + anchors.size());
            }
        });
    }

    /**
     * result 1 with a non-empty user_info array replaces the grid and advances pageIndex, e.g.
     * from 0 to 1. result 1 with an empty array, or result 2, both mean the list is exhausted:
     * pageIndex returns to 0 and the "loading_all" message is shown. Any other code only shows a
     * failure toast.
     */
    private void onRecommendLoaded(JSONObject doc) {
        int code = doc.optInt("result", 0);
        if (code == 1) {
            JSONArray user_info = doc.optJSONArray("user_info");
            if (user_info != null && user_info.length() > 0) {
                ++pageIndex;
                // Clearing the old selection here keeps attenIds from holding ids that are no
                // longer shown, and the button is reset to match.
                attenIds.clear();
                anchors.clear();
                updateButtonState();
                for (int j = 0; j < user_info.length(); j++) {
                    try {
                        // An entry that fails to parse is skipped with a toast, and the rest of
                        // the page still loads.
                        JSONObject anchor = (JSONObject) user_info.get(j);
                        if (anchor != null) {
                            AnchorBean anchorData = new AnchorBean(anchor);
                            anchors.add(anchorData);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AndroidUtils.showToast(context, "加载失败");
                    }
                }
                adapter.notifyDataSetChanged();
            } else {
                pageIndex = 0;
                AndroidUtils.showToast(context, R.string.loading_all);
            }
        } else if (code == 2) {
            pageIndex = 0;
            AndroidUtils.showToast(context, R.string.loading_all);
        } else {
            AndroidUtils.showToast(context, "加载失败");
        }
        if (refreshScroll != null) {
            refreshScroll.onRefreshComplete();
        }
        Log.v("ffff", "mRecomAttensData -- " + anchors.size());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AnchorBean data = anchors.get(position);
        AppLog.info("fly", "-------item被点击");
        if (data != null) {
            // Tapping toggles the anchor: a first tap selects it and a second tap deselects it.
            if (!attenIds.contains(data.anchorId)) {
                attenIds.add(data.anchorId);
            } else {
                // The cast makes the call resolve to remove(Object), so the id is removed by value
                // instead of being read as a list index.
                attenIds.remove((Integer) data.anchorId);
            }
            updateButtonState();
            adapter.notifyDataSetChanged();
        }
    }

}
