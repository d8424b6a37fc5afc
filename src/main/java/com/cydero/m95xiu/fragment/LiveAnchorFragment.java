/*
 * Shows one category of the live hall as a two-column pull-to-refresh grid, where each list row
 * holds a left and a right anchor. The creation arguments pick the category: titleIndex selects a
 * type id from the cached title list, and anchorType keys the per-category anchor cache. On the
 * first load after the view is built, cached anchors are shown without a request. Otherwise
 * requestAnchors fetches a page, pairs the anchors into rows, and stores page 0 back into the
 * cache. The first category (titleIndex 0) also gets a banner header fed from cached activity data
 * until it is dismissed, and empty or non-empty states reach the loading guide as Handler
 * messages.
 */
package com.cydero.m95xiu.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cj.lib.app.http.HttpClient;
import com.cj.xinhai.show.pay.callback.BannerChangeListener;
import com.cj.xinhai.show.pay.helper.ImageLoader;
import com.cj.xinhai.show.pay.view.BannerView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.View.LoadingGuideHelper;
import com.cydero.m95xiu.bean.AnchorBean;
import com.cydero.m95xiu.bean.LiveAnchorData;
import com.cydero.m95xiu.util.ApiRequest;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.AppLog;
import com.cydero.m95xiu.util.AppPreferences;
import com.cydero.m95xiu.util.LiveDataCache;
import com.cydero.m95xiu.util.LiveUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

public class LiveAnchorFragment extends RefreshListFragment<LiveAnchorData> implements Handler.Callback {

    /**
     * Keys for the arguments Bundle, written by newInstance and read back in onCreate.
     */
    private static String anchorTypeKey = "anchor_type";
    public static String titleIndexKey = "title_index";
    /**
     * Codes for handleMessage. DISABLE calls setLoaded(true) on the guide and may carry
     * replacement guide text in obj. ENABLE calls setLoaded(false).
     */
    private final static int MSG_CONTENT_ENABLE = 0;
    private final static int MSG_CONTENT_DISABLE = 1;
    /**
     * Static, so one dismissal of the banner holds for every instance for the life of the process.
     * While it is false, only titleIndex 0 gets a banner.
     */
    private static boolean bannerDismissed = false;

    private LiveAnchorAdapter adapter;
    private String anchorType;
    private int titleIndex;
    private BannerView banner;
    private Handler handler;
    /**
     * True from each onCreateView until the first loadData, which is the only load that may use
     * cached anchors.
     */
    private boolean firstLoad;
    /**
     * Page to request next. A refresh resets it to 0, and each page that returns anchors raises it
     * by one.
     */
    private int pageIndex = 0;

    /**
     * The category travels in the arguments Bundle, so it is still there when the system
     * re-creates the fragment.
     */
    public static LiveAnchorFragment newInstance(String anchorType, int titleIndex) {
        LiveAnchorFragment anchorFragment = new LiveAnchorFragment();
        Bundle bundle = new Bundle();
        bundle.putString(anchorTypeKey, anchorType);
        bundle.putInt(titleIndexKey, titleIndex);
        anchorFragment.setArguments(bundle);
        return anchorFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_living_listview, null);
        firstLoad = true;
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments the fragment falls back to the popular category with titleIndex left
        // at 0. title is set only on this path.
        if (bundle != null) {
            anchorType = bundle.getString(anchorTypeKey);
            titleIndex = bundle.getInt(titleIndexKey);
        } else {
            anchorType = "人气";
            title = "直播大厅--" + anchorType;
        }
    }

    @Override
    protected void setupAdapter() {
        // The handler is created on the thread running setupAdapter. It delivers messages to
        // handleMessage on that thread, after the current callback has returned.
        handler = new Handler(this);

        refreshListView = (PullToRefreshListView) rootView.findViewById(R.id.prs_live_show);
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        refreshListView.setOnRefreshListener(this);
        emptyView = new LoadingGuideHelper(rootView);

        // The banner is added as a list header before setAdapter. On dismissal it removes itself,
        // sets the static flag and drops its reference, so updateBanner and onDestroy skip it from
        // then on.
        if (!bannerDismissed && titleIndex == 0) {
            banner = new BannerView(activity);
            refreshListView.getRefreshableView().addHeaderView(banner);
            banner.setBannarChangeListener(new BannerChangeListener() {
                @Override
                public void onBannarChangeListener() {
                    refreshListView.getRefreshableView().removeHeaderView(banner);
                    bannerDismissed = true;
                    banner = null;
                }
            });
        }

        // 设置Adapter，以供使用
        adapter = new LiveAnchorAdapter(activity, dataList);
        refreshListView.setAdapter(adapter);
    }

    /**
     * Public entry for a forced reload of page 0. The spinner shown here is stopped by
     * onRefreshComplete when the reply arrives.
     */
    public void startRefresh() {
        refreshListView.setRefreshing(true);
        // PullToRefresh 2.1.1's setRefreshing only shows the spinner; it calls no refresh listener.
        requestAnchors(true);
    }

    @Override
    protected void loadData() {
        // firstLoad is cleared before the cache is checked. An empty cache therefore leads
        // straight to a request, and every later load requests too.
        if (firstLoad) {
            // 看看有没有缓存
            List<LiveAnchorData> cacheData = LiveDataCache.getInstance().getLiveAnchors(anchorType);
            firstLoad = false;
            if (cacheData != null && cacheData.size() > 0) {
                // 把缓存下来的主播直接显示就可以
                dataList.clear();
                // Cached anchors come with the cached banner data, so the header matches the list
                // without a request.
                if (!bannerDismissed && titleIndex == 0) {
                    JSONArray bannerValues = LiveDataCache.getCachedJson();
                    updateBanner(bannerValues);
                }
                dataList.addAll(cacheData);
                adapter.notifyDataSetChanged();
                updateEmptyView(dataList);
            } else {
                // 没有缓存，就自己去请求吧
                requestAnchors(true);
            }
        } else {
            requestAnchors(true);
        }
    }

    @Override
    protected void loadMore() {
        requestAnchors(false);
    }

    /**
     * Banner data lives in LiveDataCache rather than in the fragment, so each resume redraws the
     * header from whatever was stored last.
     */
    @Override
    public void onResume() {
        if (!bannerDismissed && titleIndex == 0) {
            JSONArray bannerValues = LiveDataCache.getCachedJson();
            updateBanner(bannerValues);
        }
        super.onResume();

    }

    /**
     * Ignores null arrays and arrays whose text is empty or "[]". It also does nothing once the
     * banner has been dismissed or was never created.
     */
    private void updateBanner(JSONArray bannerValues) {
        if (bannerValues != null && !bannerValues.toString().equals("") && !bannerValues.toString().equals("[]")) {
            if (banner != null) {
                banner.update(bannerValues);
            }
        }
    }

    /**
     * toClear true restarts paging at page 0, and false asks for pageIndex. The reply handler
     * updates the banner, the cache, dataList and the empty guide, in that order.
     */
    public void requestAnchors(final boolean toClear) {

        if (toClear) {
            pageIndex = 0;
        }

        HttpClient.RequestParams params = new HttpClient.RequestParams();
        params.putString("page_index", pageIndex + "");
        params.putString("version", "1");
        params.putInt("area_id", LiveDataCache.getLiveType());
        // titleIndex must be a valid index into the loaded title list, or get throws before any
        // request is made.
        int typeId = LiveDataCache.getInstance().loadTitles().get(titleIndex).getTitleId();
        params.putInt("type", typeId);
        // Guests send uid 0.
        params.putInt("uid", AppPreferences.getInstance().isLogin() ? AppPreferences.getInstance().getUser().getuId() : 0);
        AppLog.info("livinng", "-------" + params.toString());

        ApiRequest.getJson("/show/anchor_list_v3.php", params, new HttpClient.HttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean success, JSONObject result) {
                AppLog.info("livinng", "-------" + result.toString());
                if (success) {
                    int errorCode = result.optInt("result");
                    if (errorCode == 1) {//请求成功

                        // 先更新banner
                        JSONArray users = result.optJSONArray("user_info");
                        //直播列表第一页的row为0的需要展示banner
                        if (!bannerDismissed && titleIndex == 0) {
                            // The activity list is stored in the shared cache first and then read
                            // back into the header. This way onResume and other instances see the
                            // same data.
                            LiveDataCache.setCachedJson(result.optJSONArray("activies"));
                            updateBanner(LiveDataCache.getCachedJson());
                        }

                        // 第一页数据，且数据不为空的时候才更新缓存
                        if (pageIndex == 0 && users != null && users.length() > 0) {
                            LiveDataCache.getInstance().cacheAnchors(anchorType, users);
                        }

                        if (users != null && users.length() > 0) {//数据不为空
                            // Also clears on a load-more that still asks for page 0 because no
                            // page has returned anchors yet.
                            if (toClear || pageIndex == 0) {
                                //第一页的话同样需要清除所有的(如果有)
                                dataList.clear();
                            }
                            int userCount = users.length();
                            // Anchors are paired into rows two at a time. For example, 5 anchors
                            // give rows (0,1), (2,3) and (4,null), and bindAnchor hides a null
                            // right half.
                            if (userCount == 1) {//刚好只有一个
                                JSONObject cellObj = users.optJSONObject(0);
                                LiveAnchorData data = new LiveAnchorData();
                                data.lData = new AnchorBean(cellObj);
                                data.rData = null;
                                dataList.add(data);
                            } else if (userCount > 1) {//可以判断左右区
                                for (int i = 0; i < userCount; i += 2) {
                                    LiveAnchorData data = new LiveAnchorData();
                                    data.lData = new AnchorBean(users.optJSONObject(i));
                                    if (i + 1 < userCount) {
                                        data.rData = new AnchorBean(users.optJSONObject(i + 1));
                                    } else {
                                        data.rData = null;
                                    }
                                    dataList.add(data);
                                }
                            }
                            // Raised only after anchors arrive, so an empty or failed page is
                            // asked for again on the next pull.
                            pageIndex++;
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            // An empty refresh shows no toast. An empty load-more says there is no
                            // more and keeps pageIndex unchanged.
                            if (!toClear) {
                                AndroidUtils.showToast("没有更多");
                            }
                        }
                    }
                    // A success with a result other than 1 still ends the pull animation, as does
                    // the failure branch.
                    if (refreshListView != null) {
                        refreshListView.onRefreshComplete();
                    }
                } else {
                    // Handled before the message queued below, which sets the final guide state
                    // from dataList.
                    handler.sendEmptyMessage(MSG_CONTENT_DISABLE);
                    AndroidUtils.showToast(R.string.unknow_err);
                    if (refreshListView != null) {
                        refreshListView.onRefreshComplete();
                    }
                }

                // Whatever the outcome, the guide state follows dataList. Rows present send
                // ENABLE; none send DISABLE with the no-anchors text.
                if (dataList.size() > 0) {
                    handler.sendEmptyMessage(MSG_CONTENT_ENABLE);
                } else {
                    Message message = handler.obtainMessage(MSG_CONTENT_DISABLE);
                    message.obj = "暂无主播在线，去别的分类看看吧";
                    message.sendToTarget();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Releases the banner before the reference is dropped.
        if (banner != null) {
            banner.clear();
        }
        banner = null;
        super.onDestroy();
    }

    /**
     * Each item is one LiveAnchorData row of up to two anchors. The adapter reads the fragment's
     * dataList directly, so getCount follows that list.
     */
    public class LiveAnchorAdapter extends BaseAdapter {

        private Context context;
        private List<LiveAnchorData> anchors;
        /**
         * One holder field that every getView call reassigns. It is valid only inside that call.
         */
        private AnchorRowHolder holder;

        public LiveAnchorAdapter(Context context, List<LiveAnchorData> anchors) {
            this.context = context;
            this.anchors = anchors;
        }

        @Override
        public int getCount() {
            return anchors.size();
        }

        @Override
        public Object getItem(int position) {
            return anchors.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view has its holders bound once and stored as its tag, and a recycled view
            // reuses them. bindAnchor therefore resets each view it may change.
            if (convertView == null) {
                holder = new AnchorRowHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.live_listview_adapter, null);
                holder.leftCell.rootView = (RelativeLayout) convertView.findViewById(R.id.live_item_1);
                holder.rightCell.rootView = (RelativeLayout) convertView.findViewById(R.id.live_item_2);
                holder.waterfallItem = (LinearLayout) convertView.findViewById(R.id.ll_waterfall_item);

                bindItemViews(holder.leftCell.rootView, holder.leftCell);
                bindItemViews(holder.rightCell.rootView, holder.rightCell);
                convertView.setTag(holder);
            } else {
                holder = (AnchorRowHolder) convertView.getTag();
            }

            // set holder content
            AnchorBean anchor = this.anchors.get(position).lData;
            bindAnchor(anchor, holder.leftCell);

            anchor = this.anchors.get(position).rData;
            bindAnchor(anchor, holder.rightCell);

            return convertView;
        }

        private void bindItemViews(View itemView, AnchorCellHolder holder) {
            holder.bodyView = (RelativeLayout) itemView.findViewById(R.id.rl_item);
            holder.coverImage = (ImageView) itemView.findViewById(R.id.iv_anchor_img);
            holder.nameText = (TextView) itemView.findViewById(R.id.tv_anchor_name);
            holder.audienceText = (TextView) itemView.findViewById(R.id.tv_audience_num);
            holder.moodIcon = (ImageView) itemView.findViewById(R.id.iv_moods);
            holder.rankIcon = (ImageView) itemView.findViewById(R.id.iv_rankingLev);
            holder.coverageView = (ImageView) itemView.findViewById(R.id.iv_coverage);
        }

        private void bindAnchor(AnchorBean anchor, AnchorCellHolder holder) {
            // INVISIBLE keeps the cell's space in the row, so a row with only a left anchor still
            // lays out the right cell's slot.
            holder.rootView.setVisibility(View.INVISIBLE);
            if (anchor != null) {
                holder.rootView.setVisibility(View.VISIBLE);
                // set image
                ImageLoader.loadImage(getContext(), anchor.anr_show_img_url, holder.coverImage, R.drawable.live_icon_default);

                if (anchor.anr_is_liveing) {//正在直播
                    Drawable leftri = getResources().getDrawable(R.drawable.living_true);
                    leftri.setBounds(0, 0, leftri.getMinimumWidth(), leftri.getMinimumHeight());
                    holder.audienceText.setCompoundDrawables(leftri, null, null, null);
                    // Counts of 10000 and above collapse to "1W+". For example, 12345 shows "1W+"
                    // and 9999 shows "9999".
                    String peoples = anchor.anr_audience_count >= 10000 ? "1W+" : "" + anchor.anr_audience_count;
                    holder.audienceText.setText(peoples);
                } else {
                    Drawable leftri = getResources().getDrawable(R.drawable.living_false);
                    leftri.setBounds(0, 0, leftri.getMinimumWidth(), leftri.getMinimumHeight());
                    holder.audienceText.setCompoundDrawables(leftri, null, null, null);
                    holder.audienceText.setText("休息中");
                }
                holder.nameText.setText(anchor.anr_nick_name);
                // The icon's visibility is set on both branches so that a recycled cell does not
                // keep an icon from its previous anchor.
                if (!TextUtils.isEmpty(anchor.deck_url)) {
                    holder.moodIcon.setVisibility(View.VISIBLE);
                    ImageLoader.loadImage(LiveAnchorFragment.this, anchor.deck_url, holder.moodIcon, R.drawable.transparent);
                } else {
                    holder.moodIcon.setVisibility(View.GONE);
                }

                // Only levels 1 to 3 have a ranking icon. Any other value hides it.
                switch (anchor.rankingLev) {
                    case 1:
                        holder.rankIcon.setVisibility(View.VISIBLE);
                        holder.rankIcon.setImageResource(R.drawable.live_ranking1);
                        break;
                    case 2:
                        holder.rankIcon.setVisibility(View.VISIBLE);
                        holder.rankIcon.setImageResource(R.drawable.live_ranking2);
                        break;
                    case 3:
                        holder.rankIcon.setVisibility(View.VISIBLE);
                        holder.rankIcon.setImageResource(R.drawable.live_ranking3);
                        break;
                    default:
                        holder.rankIcon.setVisibility(View.GONE);
                        break;
                }

                // set click
                holder.coverageView.setTag(anchor);
                holder.coverageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final AnchorBean _anchor = (AnchorBean) v.getTag();
                        LiveUtil.enterRoom(context, _anchor);
                    }
                });
            }
        }
    }

    /**
     * Holds both halves of a row. The cell holders are created here so getView can fill their
     * views in directly.
     */
    public class AnchorRowHolder {

        LinearLayout waterfallItem;
        AnchorCellHolder leftCell;
        AnchorCellHolder rightCell;

        public AnchorRowHolder() {
            leftCell = new AnchorCellHolder();
            rightCell = new AnchorCellHolder();
        }
    }

    public class AnchorCellHolder {
        public RelativeLayout rootView;
        public RelativeLayout bodyView;
        public ImageView coverImage;
        public ImageView moodIcon;
        public ImageView rankIcon;
        public ImageView coverageView;
        public TextView nameText;
        public TextView audienceText;
    }

    /**
     * Runs on the handler's thread for messages sent from the request callback. Only the two codes
     * above are handled.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_CONTENT_DISABLE:
                emptyView.setLoaded(true);
                String msgContent = (String) msg.obj;
                if (msgContent != null) {
                    emptyView.getGuideText().setText(msgContent);
                }
                break;
            case MSG_CONTENT_ENABLE:
                emptyView.setLoaded(false);
                break;
        }
        return false;
    }
}
