/*
 * Shows a live room's audience panel with two lists that take turns on screen: a pull-to-refresh
 * list of current viewers and an expandable chart list of RankBoard groups. The bottom buttons and
 * pull gestures go through refreshAudience, which allows at most one socket list request per list
 * every 2000 ms. switchList then picks which list is visible, and updateNoDataTips shows or hides
 * the empty hint. The host LiveGGActivity pushes data in through the public updateAudience and
 * updateFans, which stop the refresh spinners and rewrite audienceList or fansGroupList, the
 * collections the two adapters were built with. These fields stay null until initViews runs from
 * onActivityCreated, and scrolling either list animates the fansLayout chart strip through
 * setChartVisibility.
 */
package com.cydero.m95xiu.live.audience;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.LiveGGActivity;
import com.cydero.m95xiu.fragment.BaseFragment;
import com.cydero.m95xiu.live.adapter.AudienceAdapter2;
import com.cydero.m95xiu.live.adapter.FansAdapter;
import com.cydero.m95xiu.live.level.LevelConfig;
import com.cydero.m95xiu.live.model.AudienceInfo;
import com.cydero.m95xiu.live.model.RankBoard;
import com.cydero.m95xiu.live.model.UserInfo2;
import com.cydero.m95xiu.util.AppLog;
import com.cydero.m95xiu.util.LiveUtil;

import java.util.ArrayList;
import java.util.List;

public class AudienceFragment extends BaseFragment implements
        View.OnClickListener, AbsListView.OnScrollListener {

    // 刷新模式
    private final static int REFRESH_MEMBER = 1; // 刷新当前观众
    /**
     * Both codes serve as the listMode value and as the argument passed to the socket client's
     * requestList. switchList shows the audience list for any value other than REFRESH_CONTRIBUTE.
     */
    private final static int REFRESH_CONTRIBUTE = 2; // 刷新私聊列表 群贡献榜

    private PullToRefreshListView audienceListView; // 当前观众列表
    private PullToRefreshExpandableListView fansChartList; // 全帮榜列表

    private AudienceAdapter2 audienceAdapter; // 当前观众数据适配器
    private FansAdapter fansAdapter; // 全帮榜数据适配器
    private ExpandableListView fansExpandableView; // 全帮榜控件 每帮分为列表项
    private ImageView currentAudienceButton; // 当前观众按钮
    private ImageView allFansButton; // 全帮榜按钮
    private ImageView groupContributeButton; // 群贡献榜按钮
    private TextView noDataTips;

    /**
     * Starts at 0 and is set to REFRESH_MEMBER by initViews; afterwards only switchList changes
     * it. updateAudience applies data only when this is not REFRESH_CONTRIBUTE, and updateFans
     * only when it is.
     */
    private int listMode = 0; // 列表切换模式 1: 当前观众 2: 私聊或全帮榜模式
    /**
     * Last state passed to setChartVisibility, which compares against it so that repeated scroll
     * callbacks with the same state do not restart the animation.
     */
    private LevelConfig.ViewVisibilityState currentVisibility; // 私聊列表布局显示状态记录
    private LinearLayout fansLayout; // 两个并列图表布局：私聊和帮贡献图表的布局

    // 刷新相关
    private long lastAudienceRefresh = 0; // 上次刷新本场观众的毫秒数
    /**
     * Both timestamps start at 0, so the first refresh of each list is always accepted, because
     * the gap to the current time is far above 2000 ms.
     */
    private long lastFansRefresh = 0; // 上次刷新私聊的毫秒数
    /**
     * Created in initViews and cleared by releaseHandler. The delayed spinner stops in
     * refreshAudience and updateAudience post to their own new Handler instances, so
     * releaseHandler does not cancel those.
     */
    private Handler handler;

    /**
     * Cleared and refilled in place rather than reassigned, then announced to audienceAdapter,
     * which was built with this list, through notifyDataSetChanged.
     */
    private List<UserInfo2> audienceList; // 观众数据集合
    /**
     * Same in-place handling as audienceList, but announced to fansAdapter.
     */
    private List<RankBoard> fansGroupList; // 榜单数据集合

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // title is assigned before super.onCreate, so it is already set when the base class
        // onCreate runs.
        title = "观众";
        super.onCreate(savedInstanceState);
        setChildFragment(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.gg_live_audience, null);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initViews reads rootView and casts activity to LiveGGActivity, so it runs here, once
        // both the view and the activity exist.
        initViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // A refresh is requested first, subject to the 2000 ms limit. The list is then filled at
        // once from the host's current AudienceInfo, without waiting for that request.
        case R.id.iv_current_dudience:
            refreshAudience(REFRESH_MEMBER);
            // switchList must run before updateAudience: it sets listMode to REFRESH_MEMBER, and
            // otherwise updateAudience would skip the data while the chart list was active.
            switchList(REFRESH_MEMBER);
            if (((LiveGGActivity) activity).getCurrentGameData() != null) {
                updateAudience(((LiveGGActivity) activity)
                        .getCurrentGameData());
            }

            updateNoDataTips(REFRESH_MEMBER);
            break;

        case R.id.iv_all_fans:
            refreshAudience(REFRESH_CONTRIBUTE);
            // Likewise, updateFans fills the list only when listMode is REFRESH_CONTRIBUTE, so the
            // switch has to come first.
            switchList(REFRESH_CONTRIBUTE);
            updateFans(((LiveGGActivity) activity).getUserList());
            updateNoDataTips(REFRESH_CONTRIBUTE);
            break;

        // The group contribution button is registered as a listener in initViews but has no case
        // here, so its clicks end in this branch and do nothing.
        default:
            break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {

    }

    /**
     * Registered on both lists. The idle state asks for AE_VISIABLE, and touch-scroll and fling
     * ask for AE_IN_VISIABLE.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
        // 当不滚动时
        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
            setChartVisibility(LevelConfig.ViewVisibilityState.AE_VISIABLE);
            break;
        // 当开始滚动
        case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
            // This case falls through into the fling case, so setChartVisibility runs a second
            // time with the same state and returns at once.
            setChartVisibility(LevelConfig.ViewVisibilityState.AE_IN_VISIABLE);
        case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
            setChartVisibility(LevelConfig.ViewVisibilityState.AE_IN_VISIABLE);
            break;
        }
    }

    /**
     * Builds both lists and their adapters around fresh empty collections and hides fansLayout. It
     * then fills the audience list from the host if the host already holds data.
     */
    private void initViews() {
        listMode = REFRESH_MEMBER;

        audienceList = new ArrayList<UserInfo2>();
        fansGroupList = new ArrayList<RankBoard>();
        // 当前无数据的提示语
        noDataTips = ((TextView) rootView.findViewById(R.id.tv_nodata_tips));

        // 初始化 观众列表控件
        audienceListView = (PullToRefreshListView) rootView
                .findViewById(R.id.lv_locale_audience);
        // Mode.BOTH lets both pull-down and pull-up fire. Both handlers call the same
        // refreshAudience(REFRESH_MEMBER), so either gesture requests the same member list and
        // there is no separate paging.
        audienceListView.setMode(PullToRefreshBase.Mode.BOTH);
        audienceListView.setOnScrollListener(this);
        audienceListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        refreshAudience(REFRESH_MEMBER);
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        refreshAudience(REFRESH_MEMBER);
                    }
                });
        audienceAdapter = new AudienceAdapter2(activity, audienceList);
        audienceListView.setAdapter(audienceAdapter);

        // 初始化 私聊列表控件
        fansChartList = (PullToRefreshExpandableListView) rootView
                .findViewById(R.id.explv_fans_chart);
        // The adapter, scroll listener and group click listener go on the inner ExpandableListView
        // returned by getRefreshableView, not on the pull-to-refresh wrapper.
        fansExpandableView = fansChartList.getRefreshableView();
        fansChartList.setMode(PullToRefreshBase.Mode.BOTH);
        fansChartList
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ExpandableListView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ExpandableListView> refreshView) {
                        refreshAudience(REFRESH_CONTRIBUTE);
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ExpandableListView> refreshView) {
                        refreshAudience(REFRESH_CONTRIBUTE);
                    }
                });
        fansAdapter = new FansAdapter(activity, fansGroupList);
        fansExpandableView.setAdapter(fansAdapter);
        fansExpandableView.setOnScrollListener(this);

        fansExpandableView
                .setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

                    @Override
                    public boolean onGroupClick(ExpandableListView parent,
                            View v, int groupPosition, long id) {
                        // Consuming every group click stops the user from collapsing groups;
                        // updateFans expands all groups after each fill.
                        return true;
                    }
                });

        // 初始化 底部 当前观众 全帮榜 群贡献 按钮
        currentAudienceButton = ((ImageView) rootView
                .findViewById(R.id.iv_current_dudience));
        allFansButton = ((ImageView) rootView.findViewById(R.id.iv_all_fans));
        groupContributeButton = ((ImageView) rootView
                .findViewById(R.id.iv_group_contribute));
        currentAudienceButton.setOnClickListener(this);
        allFansButton.setOnClickListener(this);
        groupContributeButton.setOnClickListener(this);

        // 初始化 私聊和群贡献榜控件
        fansLayout = (LinearLayout) rootView
                .findViewById(R.id.ll_two_charts);
        // fansLayout starts GONE while currentVisibility starts at AE_VISIABLE. The first
        // touch-scroll or fling is therefore the first state change, and it runs
        // LiveUtil.startExpandAnimation.
        fansLayout.setVisibility(View.GONE);
        currentVisibility = LevelConfig.ViewVisibilityState.AE_VISIABLE;

        handler = new Handler();

        // When the host has no data yet, the list stays empty and the no-data tip below is shown.
        if (((LiveGGActivity) activity).getCurrentGameData() != null) {
            updateAudience(((LiveGGActivity) activity).getCurrentGameData());
        }

        updateNoDataTips(REFRESH_MEMBER);
    }

    // 当有用户离开时，以用户对象信息为依据，从观众列表中删除此用户
    public void removeAudience(int ruid) {
        // Non-positive uids are ignored, as are calls made before initViews has created the list
        // and the adapter.
        if (ruid <= 0 || audienceAdapter == null || audienceList == null) {
            return;
        }
        // A linear search for the first entry with a matching uid. Null entries are skipped, and
        // any later entries with the same uid stay in the list.
        int loc = -1;
        for (int i = 0; i < audienceList.size(); i++) {
            UserInfo2 curUser = audienceList.get(i);
            if (curUser != null) {
                if (curUser.getUid() == ruid) {
                    loc = i;
                    break;
                }
            }
        }

        if (loc > -1) {
            audienceList.remove(loc);
            // The adapter's total is lowered only when a row was actually removed. For example, a
            // total of 35 with uid 12 present becomes 34 with one row fewer, while an unknown uid
            // leaves both unchanged.
            audienceAdapter.setTotalAudience(audienceAdapter.getTotalAudience() - 1);
            audienceAdapter.notifyDataSetChanged();
        }
    }

    // 是否显示 无数据提示
    private void updateNoDataTips(int showModel) {
        // The tip is hidden only when the list for the given mode exists and has at least one
        // entry; an unknown mode always shows it. Right after updateAudience the audience list
        // holds at least the two blank entries it appends, so the tip stays hidden even when
        // getBeanList was empty.
        boolean hasData = false;
        switch (showModel) {
            case REFRESH_MEMBER:
                if (audienceList != null && audienceList.size() > 0) {
                    hasData = true;
                }
                break;
            case REFRESH_CONTRIBUTE:
                if (fansGroupList != null && fansGroupList.size() > 0) {
                    hasData = true;
                }
                break;
            default:
                hasData = false;
                break;
        }
        if (noDataTips != null)
            noDataTips.setVisibility(hasData ? View.GONE : View.VISIBLE);
    }

    // 根据要显示的列表模式，切换列表显示与隐藏
    private void switchList(int toModel) {
        // default is written first, but Java still matches case REFRESH_CONTRIBUTE for the value
        // 2. Every other value lands in default, including REFRESH_MEMBER, 0 and any type taken
        // from AudienceInfo. Only the two list widgets are toggled here; fansLayout is left to
        // setChartVisibility.
        switch (toModel) {
        default:
            // 更新 listMode 为 当前观众
            listMode = REFRESH_MEMBER;
            // 显示 本场观众列表
            audienceListView.setVisibility(View.VISIBLE);
            // 隐藏 全帮榜 / 群贡献榜 图表
            fansExpandableView.setVisibility(View.GONE);
            break;

        case REFRESH_CONTRIBUTE:
            // 更新 listMode 为 私聊模式
            listMode = REFRESH_CONTRIBUTE;
            // 隐藏 本场观众
            audienceListView.setVisibility(View.GONE);
            // 显示 全帮榜 / 群贡献榜 两个图表
            fansExpandableView.setVisibility(View.VISIBLE);

            break;
        }
    }

    /**
     * Removes every pending callback and message on handler, then drops the handler; because of
     * the null check, a second call does nothing.
     */
    public void releaseHandler() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
    }

    // 刷新当前观众 / 私聊 / 帮贡献 列表 2s内只能进行一次刷新
    private void refreshAudience(int refreshModel) {
        long refreshTime = System.currentTimeMillis();
        long temp;
        // 是否允许刷新
        boolean isCanUpdate = false;

        switch (refreshModel) {
        case REFRESH_MEMBER:
            // Each list is limited on its own: a request goes out only when more than 2000 ms have
            // passed since that list's last accepted refresh. Example: last accepted at 10000 and
            // a pull at 11500 gives |−1500| = 1500, which is blocked. A pull at 12001 gives 2001,
            // which is accepted and stored as the new last time. Because of Math.abs, a clock that
            // moved back by more than 2000 ms is also accepted.
            temp = lastAudienceRefresh - refreshTime;
            // 上次和本次刷新时间的时间差超过2000毫秒
            if (!(Math.abs(temp) > 2000)) {
                // When the refresh is blocked, the audience spinner stops after a 1000 ms delay,
                // while the fans spinner below stops immediately.
                isCanUpdate = false;
                // 让刷新转轮转动1s后停止
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        audienceListView.onRefreshComplete();
                    }
                }, 1000);
            } else {
                // The timestamp is stored only for accepted refreshes, so repeated blocked pulls
                // do not extend the wait.
                lastAudienceRefresh = refreshTime;
                isCanUpdate = true;
            }
            break;
        case REFRESH_CONTRIBUTE:
            temp = lastFansRefresh - refreshTime;
            // 上次和本次刷新时间的时间差超过2000毫秒
            if (!(Math.abs(temp) > 2000)) {
                isCanUpdate = false;
                // 让刷新转轮立即停止
                fansChartList.onRefreshComplete();
            } else {
                lastFansRefresh = refreshTime;
                isCanUpdate = true;
            }
            break;
        default:
            isCanUpdate = false;
            break;
        }
        AppLog.info("aaaa", "isCanUpdate:" + isCanUpdate);
        // An accepted refresh sends no request when the host has no socket client, yet its stored
        // timestamp still blocks the next 2000 ms.
        if (isCanUpdate) {
            // 刷新
            if (((LiveGGActivity) activity).getSocketClient() != null) {
                ((LiveGGActivity) activity).getSocketClient().requestList(
                        refreshModel);
            }
        }
    }

    // 切换两个图表布局的显示状态
    public void setChartVisibility(LevelConfig.ViewVisibilityState visibilityState) {

        // Returns early when the state is unchanged, so only real transitions start an animation.
        if (currentVisibility == visibilityState) {
            return;
        }

        currentVisibility = visibilityState;

        // AE_IN_VISIABLE, set while scrolling, runs startExpandAnimation on fansLayout.
        // AE_VISIABLE, set when idle or on new audience data, runs startCollapseAnimation. Any
        // other state only updates currentVisibility.
        switch (currentVisibility) {
        case AE_IN_VISIABLE:
            LiveUtil.startExpandAnimation(fansLayout, null);
            break;
        case AE_VISIABLE:
            LiveUtil.startCollapseAnimation(fansLayout, null);
            break;
        default:
            break;
        }
    }

    public void updateAudience(AudienceInfo audienceInfo) {
        // The audience spinner is always stopped 1000 ms later, even when the data below is
        // skipped.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (audienceListView != null) {
                    audienceListView.onRefreshComplete();
                }
            }
        }, 1000);
        // Data is applied only outside contribute mode. The list is cleared and refilled from
        // getBeanList, then two blank UserInfo2 entries are appended, so 8 viewers yield 10 rows.
        // The adapter total comes from getAudienceCount, not from the list size.
        if (audienceInfo != null && audienceList != null && listMode != REFRESH_CONTRIBUTE) {
            audienceList.clear();
            audienceInfo.getType();

            audienceList.addAll(audienceInfo.getBeanList());
            audienceList.add(new UserInfo2());
            audienceList.add(new UserInfo2());
            audienceAdapter.setTotalAudience(audienceInfo.getAudienceCount());
            audienceAdapter.notifyDataSetChanged();
            AppLog.verbose("ffff", "updateAudience 本场");
            // 根据模式 切换 列表显示
            switchList(audienceInfo.getType());
            // Resets the chart strip to AE_VISIABLE, which runs the collapse animation if a scroll
            // had left it in AE_IN_VISIABLE.
            setChartVisibility(LevelConfig.ViewVisibilityState.AE_VISIABLE);
        }

        // 是否显示 无用户提示语
        updateNoDataTips(REFRESH_MEMBER);

    }

    // 更新私聊列表
    public void updateFans(List<RankBoard> boards) {

        // The spinner is stopped first, so it ends even when the boards are null or empty and the
        // method returns early. In that case the old fans list and the tip are left as they were.
        if (fansChartList != null) {
            fansChartList.onRefreshComplete();
        }

        if (boards == null || boards.size() < 1) {
            return;
        }

        // Boards are applied only in contribute mode. After refilling, every group is expanded,
        // because group clicks are consumed and ExpandableListView groups start collapsed.
        if (listMode == REFRESH_CONTRIBUTE) {
            if (fansGroupList != null) {
                fansGroupList.clear();
            }
            fansGroupList.addAll(boards);

            fansAdapter.notifyDataSetChanged();
            for (int i = 0; i < fansAdapter.getGroupCount(); i++) {
                fansExpandableView.expandGroup(i);
                // Clearing the indicator removes the default group arrow; the same call repeats
                // for each group with the same effect.
                fansExpandableView.setGroupIndicator(null);
            }
        }

        // 是否显示 无用户提示语
        updateNoDataTips(REFRESH_CONTRIBUTE);

    }
}
