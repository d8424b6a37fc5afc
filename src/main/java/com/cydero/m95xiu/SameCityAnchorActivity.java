/*
 * Shows a paged, pull-to-refresh grid of anchors for one city and lets the user switch cities from
 * a popup grid. initViews() builds the title bar and grid. loadData(boolean) queries
 * /discovery/city_wide.php, appends the returned anchors to the inherited items list and advances
 * pageIndex. The chosen city and the city list are kept in the LiveDataCache singleton's filter
 * state, so they outlast this activity and are shared with anything else reading that state.
 * Choosing a city in the popup stores it and reloads from the first page.
 */
package com.cydero.m95xiu;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.cj.lib.app.http.HttpClient;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.View.LoadingGuideHelper;
import com.cydero.m95xiu.View.TitleBar;
import com.cydero.m95xiu.adapter.AnchorAdapter;
import com.cydero.m95xiu.adapter.CityListAdapter;
import com.cydero.m95xiu.bean.AnchorBean;
import com.cydero.m95xiu.bean.CityBean;
import com.cydero.m95xiu.util.ApiRequest;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.LiveDataCache;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SameCityAnchorActivity extends BaseGridPullRefreshActivity<AnchorBean> implements
        OnClickListener {
    private PullToRefreshGridView pullGridView;
    /**
     * Non-null only while the city popup is open; every dismiss path here also resets it to null,
     * which is how onClick tells open from closed.
     */
    private PopupWindow cityPopup;
    private TitleBar titleBar;

    private AnchorAdapter adapter;
    /**
     * Next page to request: starts at 1, is reset to 1 on refresh and is incremented after each
     * successful response.
     */
    private int pageIndex = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageName = "同城主播";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_tv:
                finish();
                break;

            case R.id.tv_send_dynamic:
                // Toggles the city popup; it opens only when a non-empty city list is cached, so
                // until a response has supplied cities a tap does nothing.
                if (cityPopup == null) {
                    if(getCityList()!=null && getCityList().size()>0){
                        showCityPopup(v);
                    }
                } else {
                    cityPopup.dismiss();
                    cityPopup = null;
                }
                break;
            case R.id.iv_up:
                // The arrow inside the popup layout closes it.
                if (cityPopup != null && cityPopup.isShowing()) {
                    cityPopup.dismiss();
                    cityPopup = null;
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void loadData() {
        loadData(true);
    }


    @Override
    protected void loadMore() {
        loadData(false);
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.acticity_same_city);
        titleBar = new TitleBar(this);
        titleBar.setTitles("发现", "同城主播");
        // Puts a location icon to the right of the button text; the text becomes the current city
        // name below when one is cached.
        titleBar.getRightButton().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.location_selector, 0);
        titleBar.getRightButton().setCompoundDrawablePadding(20);
        titleBar.getRightButton().setOnClickListener(this);

        pullGridView = (PullToRefreshGridView) findViewById(R.id.pull_gridview);
        // BOTH enables the pull-down and pull-up gestures; this activity is the refresh listener.
        pullGridView.setMode(Mode.BOTH);
        pullGridView.setOnRefreshListener(this);
        adapter = new AnchorAdapter(this, items);
        pullGridView.setAdapter(adapter);

        loadingView = new LoadingGuideHelper(this);
        if (getCurrentCity() != null) {
            titleBar.getRightButton().setText(getCurrentCity().getCityName());
        }

    }

    /**
     * A refresh (true) resets paging and empties the grid at once, before the request is sent; a
     * load-more (false) keeps the existing items. Example: after two successful loads pageIndex is
     * 3, so loadMore() asks for page 3, while a refresh asks for page 1 again.
     */
    private void loadData(final boolean refresh) {
        if (refresh) {
            pageIndex = 1;
            items.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        HttpClient.RequestParams params = new HttpClient.RequestParams();
        params.putInt("page_index", pageIndex);
        if (getCurrentCity() != null) {
            params.putString("city_id", getCurrentCity().getCityId());
        }
        // The flag depends on whether a city list is already cached; the response's city_list is
        // read below only when none is cached.
        if (getCityList() != null && getCityList().size() >= 1) {
            params.putString("is_city_list", "2");
        } else {
            params.putString("is_city_list", "1");
        }
        ApiRequest.getJson("/discovery/city_wide.php", params, new HttpClient.HttpListener() {

            @Override
            public void onHttpListener(boolean result, Object object) {
                JSONObject json = (JSONObject) object;
                handleResult(result, json);
            }

            public void handleResult(boolean result, JSONObject json) {
                if (pullGridView != null) {
                    // Ends the pull animation on every response, including failures.
                    pullGridView.onRefreshComplete();
                }
                if (result && json != null) {
                    // Advances on any successful response, even one whose anchor_list is empty.
                    pageIndex++;
                    JSONArray list = json.optJSONArray("anchor_list");
                    if (list != null) {
                        int length = list.length();
                        if (length > 0) {
                            for (int i = 0; i < length; i++) {
                                items.add(new AnchorBean(list.optJSONObject(i)));
                            }
                        } else if (refresh) {
                            AndroidUtils.showToast(SameCityAnchorActivity.this, "暂无同城主播");
                        } else {
                            AndroidUtils.showToast(SameCityAnchorActivity.this, "亲，没有更多了");
                        }
                    }
                    // Cities are stored only while none are cached, so the first non-empty
                    // city_list is kept and later ones are ignored.
                    if (getCityList() == null || getCityList().size() < 1) {
                        /** 城市列表数据 */
                        JSONArray cityList = json.optJSONArray("city_list");
                        if (cityList != null && !cityList.toString().equals("")
                                && !cityList.toString().equals("[]")) {
                            int cityLength = cityList.length();
                            List<CityBean> cityBeans = new ArrayList<CityBean>();
                            for (int i = 0; i < cityLength; i++) {
                                CityBean bean = new CityBean(cityList.optJSONObject(i));
                                if (bean != null) {
                                    cityBeans.add(bean);
                                }
                            }
                            setCityList(cityBeans);
                        }
                    }
                    /** 城市头部数据 */
                    if (json.optJSONObject("my_city") != null
                            && !json.optJSONObject("my_city").toString().equals("{}")) {
                        setCurrentCity(new CityBean(json.optJSONObject("my_city")));
                    }

                    // setLoaded receives true only when no anchors are held after this response.
                    if (items != null && items.size() > 0) {
                        loadingView.setLoaded(false);
                    } else {
                        loadingView.setLoaded(true);
                    }

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    private void showCityPopup(final View v) {
        View view = LayoutInflater.from(SameCityAnchorActivity.this).inflate(R.layout.pop_same_city,
                null);
        ImageView arrowImageView = (ImageView) view.findViewById(R.id.iv_up);
        arrowImageView.setOnClickListener(this);
        GridView gridView = (GridView)view.findViewById(R.id.gd_pop);
        gridView.setAdapter(new CityListAdapter(this, getCityList(),
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Relies on CityListAdapter having tagged each cell with its Integer
                        // position in the cached city list.
                        final int position = (Integer) v.getTag();
                        setCurrentCity(getCityList().get(position));
                        // Stores the chosen city in the shared filter state, then reloads from
                        // page 1 with its city_id.
                        loadData(true);
                        if (cityPopup != null) {
                            cityPopup.dismiss();
                            cityPopup = null;
                            // The title text changes only when the popup was still open at the
                            // time of the tap.
                            titleBar.getRightButton().setText(getCurrentCity().getCityName());
                        }
                    }
                }));

        // The popup height is the display height minus a configured top offset; for example, a
        // 1920 px display with an offset of 300 gives a 1620 px popup.
        int height = AndroidUtils.getDisplayHeight(this)
                - getResources().getInteger(R.integer.same_city_pop_top);
        cityPopup = new PopupWindow(view, LayoutParams.MATCH_PARENT,
                height);

        cityPopup.setTouchable(true);
        cityPopup.setOutsideTouchable(true);
        // The 0xf4 alpha makes the white background nearly opaque.
        cityPopup.setBackgroundDrawable(new ColorDrawable(0xf4ffffff));
        cityPopup.getContentView().setClickable(true);
        // Catches back while the popup's content has focus, closing it and clearing the field;
        // returning true consumes the key so it does not also finish the activity.
        cityPopup.getContentView().setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                if (keyCode == KeyEvent.KEYCODE_BACK && cityPopup.isShowing()) {
                    cityPopup.dismiss();
                    cityPopup = null;
                    handled = true;

                }
                return handled;
            }
        });
        // Anchored at the bottom of the window that holds v, so with the computed height the top
        // offset stays uncovered.
        cityPopup.showAtLocation(v, Gravity.BOTTOM, 0, 0);
    }

    /**
     * The current city and city list are read from and written to the LiveDataCache singleton and
     * never held in fields here; both setters ignore null.
     */
    private CityBean getCurrentCity() {
        return LiveDataCache.getInstance().getFilterState().getCityBean();
    }

    private void setCurrentCity(CityBean bean) {
        if (bean != null) {
            LiveDataCache.getInstance().getFilterState().setCityBean(bean);
        }
    }

    private List<CityBean> getCityList() {
        return LiveDataCache.getInstance().getFilterState().getCityBeans();
    }

    private void setCityList(List<CityBean> list) {
        if (list != null) {
            LiveDataCache.getInstance().getFilterState().setCityBeans(list);
        }
    }
}
