/*
 * Runs a live room's audience panel with three switchable lists: current viewers with a row of
 * four seats above them, an expandable fans chart of ranked boards, and a guard list headed by the
 * anchor's nickname. initViews builds every list, sends the first requests through the
 * LiveRoomActivity socket client and asks for the seat state. Results arrive through the public
 * update methods, which refill the backing lists in place and notify the adapters. Tab clicks and
 * pulls go through the refresh methods, which only re-request when a list is empty or the shared
 * lastUpdateTime is over a minute old. Scrolling any list drives updateAnimState on the tab strip.
 * releaseHandler drops pending callbacks and stops later posts.
 */
package com.cydero.m95xiu.live.audience;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cj.xinhai.show.pay.helper.ImageLoader;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.LiveRoomActivity;
import com.cydero.m95xiu.View.WatchPayDialogFragment;
import com.cydero.m95xiu.fragment.BaseFragment;
import com.cydero.m95xiu.live.adapter.AudienceAdapter;
import com.cydero.m95xiu.live.adapter.FansAdapter;
import com.cydero.m95xiu.live.adapter.GuardListAdapter;
import com.cydero.m95xiu.live.level.LevelConfig.ViewVisibilityState;
import com.cydero.m95xiu.live.model.AudienceInfo;
import com.cydero.m95xiu.live.model.RankBoard;
import com.cydero.m95xiu.live.model.RankUser;
import com.cydero.m95xiu.live.model.SeatUser;
import com.cydero.m95xiu.live.model.UserInfo;
import com.cydero.m95xiu.live.model.UserInfo2;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.AppLog;
import com.cydero.m95xiu.util.AppPreferences;
import com.cydero.m95xiu.util.LiveUtil;
import com.cydero.m95xiu.util.ProgressDialogHelper;

import java.util.ArrayList;
import java.util.List;

public class AudienceFragment2 extends BaseFragment implements View.OnClickListener, AbsListView.OnScrollListener {

    private final String TAG = AudienceFragment2.class.getName();

    /**
     * Placeholder header for the guard list; it is added during setup and removed by the first
     * non-empty guard update.
     */
    private View emptyView;

    private List<UserInfo2> audienceList;
    private PullToRefreshListView audienceView;
    private AudienceAdapter audienceAdapter;

    private List<RankBoard> fansChartData;
    private PullToRefreshExpandableListView fansChartView;
    private ExpandableListView fansChartList;
    private FansAdapter fansChartAdapter;

    private List<UserInfo> guardList;
    private PullToRefreshListView guardView;
    private GuardListAdapter guardAdapter;

    private LinearLayout chartContainer;
    private ImageView currentAudienceTab;
    private ImageView allFansTab;
    private ImageView herGuardTab;

    private TextView numberText;

    /**
     * Header of the guard list that holds the anchor name, the guard count text and the watch
     * button.
     */
    private View headerView;

    private TextView watchText;

    /**
     * Last state applied to chartContainer; updateAnimState compares against it so that a run of
     * identical scroll events starts only one animation.
     */
    private ViewVisibilityState animState;

    /**
     * Posts the delayed onRefreshComplete calls. It is null after releaseHandler, and the refresh
     * methods then skip posting.
     */
    private Handler handler;

    /**
     * One timestamp serves all three lists. Any update method stamps it, so an audience update
     * also holds back a re-request of fans or guards for up to a minute.
     */
    private long lastUpdateTime = 0;
    /**
     * Age in milliseconds (60,000, one minute) that data in a non-empty list must exceed before a
     * pull or tab click sends a new request.
     */
    private static final int updateTime = 1000 * 60;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        title = "观众";
        super.onCreate(savedInstanceState);
        setChildFragment(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.f_live_audience, null);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Builds all lists and fires the first data requests as soon as the inflated layout is
        // available in rootView.
        initViews();
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View v) {

        // Each tab asks for data, shows its own list and hides the other two. selectTab leaves
        // only the tapped tab selected.
        switch (v.getId()) {

            case R.id.iv_current_dudience:
                selectTab(v);
                refreshAudience();

                fansChartList.setVisibility(View.GONE);
                guardView.setVisibility(View.GONE);
                audienceView.setVisibility(View.VISIBLE);

                break;
            case R.id.iv_her_guard:

                selectTab(v);
                refreshGuard();

                audienceView.setVisibility(View.GONE);
                fansChartList.setVisibility(View.GONE);
                guardView.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_all_fans:

                selectTab(v);
                refreshFans();
                audienceView.setVisibility(View.GONE);
                guardView.setVisibility(View.GONE);
                fansChartList.setVisibility(View.VISIBLE);// 榜单

                // Besides the request, the chart is refilled at once from the boards the activity
                // returns from getSeatList, so it has content before any reply arrives.
                List<RankBoard> rankBoards = ((LiveRoomActivity) activity).getSeatList();

                updateFansChart(rankBoards);

                break;
            case R.id.tv_watch:
                // The watch dialog opens only when the activity is a LiveRoomActivity and its
                // login check passes; the dialog gets 0 as its time argument.
                if (activity instanceof LiveRoomActivity && ((LiveRoomActivity) activity).checkLogin()) {
                    WatchPayDialogFragment dialog = new WatchPayDialogFragment();
                    Bundle b = new Bundle();
                    b.putInt("time", 0);
                    dialog.setArguments(b);
                    dialog.show(getFragmentManager(), "");
                }
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Going idle sets AE_VISIABLE, which runs the collapse animation on chartContainer. Touch
        // scrolling and flinging both set AE_IN_VISIABLE, which runs the expand animation. This
        // listener is attached to all three lists.
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                AppLog.error("ppp", "onScrollStateChanged+OnScrollListener.SCROLL_STATE_IDLE"
                        + scrollState);
                updateAnimState(ViewVisibilityState.AE_VISIABLE);
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                AppLog.error("ppp", "onScrollStateChanged+" + scrollState);
                updateAnimState(ViewVisibilityState.AE_IN_VISIABLE);
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                AppLog.error("ppp", "onScrollStateChanged+" + scrollState);
                updateAnimState(ViewVisibilityState.AE_IN_VISIABLE);
                break;
        }
    }

    private void initViews() {
        emptyView = LayoutInflater.from(activity).inflate(R.layout.live_watch_nothing, null);
        // The update methods clear and refill these same list objects instead of replacing them.
        // That keeps the adapters built below looking at the current data.
        audienceList = new ArrayList<UserInfo2>();
        fansChartData = new ArrayList<RankBoard>();
        guardList = new ArrayList<UserInfo>();
        headerView = LayoutInflater.from(activity).inflate(R.layout.live_audit_watch_title, null);
        TextView nameText = (TextView) headerView.findViewById(R.id.tv_name);
        numberText = (TextView) headerView.findViewById(R.id.tv_number);
        watchText = (TextView) headerView.findViewById(R.id.tv_watch);
        // The anchor name is filled only when the activity is a LiveRoomActivity and has an
        // anchor; otherwise the layout's default text stays.
        if (activity instanceof LiveRoomActivity && ((LiveRoomActivity) activity).getAnchor3() != null)
            nameText.setText(((LiveRoomActivity) activity).getAnchor3().anr_nick_name);
        audienceView = (PullToRefreshListView) rootView.findViewById(R.id.lv_locale_audience);
        // Both pull directions call the same refresh, so pulling up loads no further page; it only
        // re-requests the whole list.
        audienceView.setMode(PullToRefreshBase.Mode.BOTH);
        audienceView.setOnScrollListener(this);
        audienceView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        refreshAudience();
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        refreshAudience();
                    }
                });

        View seatView = activity.getLayoutInflater().inflate(R.layout.living_audience_seat, null);
        // The seat row is a header of the audience list, so it scrolls together with the viewers
        // below it.
        audienceView.getRefreshableView().addHeaderView(seatView);

        // The seat numbers 1 to 4 are what a tapped seat passes to grabSeat. The array slots 0 to
        // 3 are what updateSeats indexes by list position.
        seats = new SeatHolder[4];
        seats[0] = new SeatHolder(1, seatView.findViewById(R.id.seat1));
        seats[1] = new SeatHolder(2, seatView.findViewById(R.id.seat2));
        seats[2] = new SeatHolder(3, seatView.findViewById(R.id.seat3));
        seats[3] = new SeatHolder(4, seatView.findViewById(R.id.seat4));
        audienceAdapter = new AudienceAdapter(activity, audienceList);
        audienceView.setAdapter(audienceAdapter);

        fansChartView = (PullToRefreshExpandableListView) rootView.findViewById(R.id.explv_fans_chart);
        fansChartList = fansChartView.getRefreshableView();
        fansChartView.setMode(PullToRefreshBase.Mode.BOTH);
        fansChartView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ExpandableListView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ExpandableListView> refreshView) {
                        refreshFans();
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ExpandableListView> refreshView) {
                        refreshFans();
                    }
                });
        fansChartAdapter = new FansAdapter(activity, fansChartData);
        fansChartList.setAdapter(fansChartAdapter);
        fansChartList.setOnScrollListener(this);
        fansChartList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
                    long id) {
                // Consuming every group click keeps the boards expanded; a tap on a group header
                // cannot collapse it.
                return true;
            }
        });
        guardView = (PullToRefreshListView) rootView.findViewById(R.id.lv_group);
        guardView.getRefreshableView().setFooterDividersEnabled(false);
        guardView.getRefreshableView().setHeaderDividersEnabled(false);
        guardView.getRefreshableView().addHeaderView(headerView);
        guardAdapter = new GuardListAdapter(activity, guardList);
        guardView.setMode(PullToRefreshBase.Mode.BOTH);
        View view = new View(activity);

        // Adds a 60 dp spacer in the main background color as the last row of the guard list.
        AbsListView.LayoutParams paramsHead = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AndroidUtils.dpToPx(60.0F));
        view.setBackgroundColor(activity.getResources().getColor(R.color.bg_main));
        view.setLayoutParams(paramsHead);
        guardView.getRefreshableView().addFooterView(view);

        guardView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {

                try {
                    // Header rows (the title header and, while present, the empty view) occupy the
                    // first positions, so they are subtracted to get the guard index. A tap on a
                    // header or the spacer footer yields an out-of-range index, and the exception
                    // is caught and ignored.
                    LiveUtil.openUserProfile(activity,
                            guardList.get(position - guardView.getRefreshableView().getHeaderViewsCount()).getUid());
                } catch (Exception e) {
                }

            }
        });
        guardView.setOnScrollListener(this);

        // guardList was created empty above, so on first setup the empty view is always added as a
        // second header.
        if (null == guardList || 0 == guardList.size())
            guardView.getRefreshableView().addHeaderView(emptyView);
        guardView.setAdapter(guardAdapter);
        guardView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        refreshGuard();
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        refreshGuard();
                    }
                });

        chartContainer = (LinearLayout) rootView.findViewById(R.id.ll_two_charts);
        currentAudienceTab = (ImageView) rootView.findViewById(R.id.iv_current_dudience);
        allFansTab = (ImageView) rootView.findViewById(R.id.iv_all_fans);
        herGuardTab = (ImageView) rootView.findViewById(R.id.iv_her_guard);
        currentAudienceTab.setOnClickListener(this);
        allFansTab.setOnClickListener(this);
        herGuardTab.setOnClickListener(this);
        watchText.setOnClickListener(this);
        currentAudienceTab.setSelected(true);

        audienceView.setVisibility(View.VISIBLE);
        fansChartList.setVisibility(View.GONE);
        guardView.setVisibility(View.GONE);

        animState = ViewVisibilityState.AE_VISIABLE;

        handler = new Handler();

        // All three lists are requested at start, even the hidden ones. They are empty here, so
        // each request goes out without the age check.
        refreshAudience();
        refreshFans();
        refreshGuard();
        selectTab(currentAudienceTab);
        // grabSeat is called with 1 and 0 here, while a seat tap calls it with 2 and that seat's
        // number.
        if (null != ((LiveRoomActivity) activity).getSocketClient())
            ((LiveRoomActivity) activity).getSocketClient().grabSeat(1, 0);
    }

    /**
     * Removes only the first viewer with a matching user id and lowers the adapter's total by one.
     * Ids of zero or below, and ids not in the list, change nothing. For example, removing id 42
     * from a list with total 100 leaves 99.
     */
    public void removeAudience(int id) {
        if (id <= 0 || audienceAdapter == null || audienceList == null)
            return;
        int index = -1;
        for (int i = 0; i < audienceList.size(); i++) {
            UserInfo2 u = audienceList.get(i);
            if (u != null && u.getUserId() == id) {
                index = i;
                break;
            }
        }
        if (index > -1) {
            audienceList.remove(index);
            audienceAdapter.setTotalCount(audienceAdapter.getTotalCount() - 1);
            audienceAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Clears all three tabs before selecting the given one, so exactly one tab stays selected.
     */
    private void selectTab(View v) {
        allFansTab.setSelected(false);
        currentAudienceTab.setSelected(false);
        herGuardTab.setSelected(false);
        v.setSelected(true);
    }

    private boolean shouldRefresh() {

        // While lastUpdateTime is still 0 this is true. Thirty seconds after an update it is
        // false, and sixty-one seconds after it is true again.
        return System.currentTimeMillis() - lastUpdateTime > updateTime;
    }

    private void refreshAudience() {

        // The pull spinner is stopped one second later whether or not a request is sent or
        // answered, so a pull on fresh data just ends after a second.
        if (handler != null)
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {

                    audienceView.onRefreshComplete();
                }
            }, 1000);

        // An empty list always re-requests. A filled one re-requests only when shouldRefresh finds
        // the data over a minute old.
        if (audienceList.size() < 1) {

            if (activity instanceof LiveRoomActivity && null != ((LiveRoomActivity) activity).getSocketClient())
                ((LiveRoomActivity) activity).getSocketClient().requestOnlineList();

        } else {
            if (shouldRefresh()) {

                if (activity instanceof LiveRoomActivity && null != ((LiveRoomActivity) activity).getSocketClient()) {
                    ((LiveRoomActivity) activity).getSocketClient().requestOnlineList();

                }
            }
        }
    }

    /**
     * Same request-and-stop pattern as refreshAudience, applied to the guard list through
     * requestKnightList.
     */
    private void refreshGuard() {

        if (handler != null)
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {

                    guardView.onRefreshComplete();
                }
            }, 1000);

        if (guardList.size() < 1) {

            if (activity instanceof LiveRoomActivity && null != ((LiveRoomActivity) activity).getSocketClient())
                ((LiveRoomActivity) activity).getSocketClient().requestKnightList();

        } else {
            if (shouldRefresh()) {

                if (activity instanceof LiveRoomActivity && null != ((LiveRoomActivity) activity).getSocketClient()) {
                    ((LiveRoomActivity) activity).getSocketClient().requestKnightList();

                }
            }
        }
    }

    /**
     * Same request-and-stop pattern as refreshAudience, applied to the fans chart through
     * requestThreeList.
     */
    private void refreshFans() {

        if (handler != null)
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {

                    fansChartView.onRefreshComplete();
                }
            }, 1000);

        if (fansChartData.size() < 1) {

            if (activity instanceof LiveRoomActivity && null != ((LiveRoomActivity) activity).getSocketClient())
                ((LiveRoomActivity) activity).getSocketClient().requestThreeList();

        } else {
            if (shouldRefresh()) {

                if (activity instanceof LiveRoomActivity && null != ((LiveRoomActivity) activity).getSocketClient()) {
                    ((LiveRoomActivity) activity).getSocketClient().requestThreeList();

                }
            }
        }

    }

    public void releaseHandler() {
        if (handler != null) {
            // Passing null removes every pending callback, including the delayed spinner stops.
            // The later null assignment makes the refresh methods post nothing.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Only a change of state starts an animation. AE_VISIABLE runs startCollapseAnimation on
     * chartContainer, and AE_IN_VISIABLE runs startExpandAnimation.
     */
    public void updateAnimState(ViewVisibilityState animEnum) {
        if (animState == animEnum) {
            AppLog.error("ppp", "mAnimEnum == animEnum+" + true);
        } else {

            AppLog.error("ppp", "mAnimEnum == animEnum+" + false);
            animState = animEnum;
            switch (animState) {
                case AE_VISIABLE: {

                    AppLog.error("ppp", "mAnimEnum == AE_VISIABLE");

                    LiveUtil.startCollapseAnimation(chartContainer, null);

                    break;
                }
                case AE_IN_VISIABLE: {

                    AppLog.error("ppp", "mAnimEnum == AE_IN_VISIABLE");
                    LiveUtil.startExpandAnimation(chartContainer, null);

                    break;
                }
            }
        }
    }

    public void updateAudience(AudienceInfo data) {
        // The timestamp is set even when data is null, so a null reply still delays the next
        // re-request by a minute.
        lastUpdateTime = System.currentTimeMillis();

        if (null != data && null != audienceList) {
            audienceList.clear();
            audienceList.addAll(data.getBeanList());
            // two empty trailing entries
            audienceList.add(new UserInfo2());
            audienceList.add(new UserInfo2());
            // The shown total comes from the server's audience count, not from the list size, so
            // it can differ from the number of rows.
            audienceAdapter.setTotalCount(data.getAudienceCount());
            audienceAdapter.notifyDataSetChanged();
        }
    }

    public void updateFansChart(List<RankBoard> rankBoards) {
        // The timestamp and the spinner stop happen even for a null or empty board list; in that
        // case the previous chart data is kept.
        lastUpdateTime = System.currentTimeMillis();
        if (fansChartView != null) {
            fansChartView.onRefreshComplete();
        }
        if (rankBoards != null && rankBoards.size() >= 1) {
            if (fansChartData != null) {
                fansChartData.clear();
            }
            // Only a reply with exactly three boards has its third board trimmed; the list
            // returned by getRankUsers is edited directly.
            if (rankBoards.size() == 3) {
                // the third board keeps at most five users plus one empty placeholder
                List<RankUser> rankUsers = rankBoards.get(2).getRankUsers();
                if (rankUsers != null) {
                    // Worked cases: 6 users lose index 5 and regain a blank, ending at 6. Four
                    // entries ending in uid 0 drop it and regain a blank, ending at 4. Three real
                    // users simply gain a blank, ending at 4. Because of these checks, feeding the
                    // same boards again does not stack blanks.
                    if (rankUsers.size() == 6) {
                        rankUsers.remove(5);
                    } else {
                        int length = rankUsers.size();
                        if (length > 0 && rankUsers.get(length - 1).getUid() == 0) {
                            rankUsers.remove(length - 1);
                        }
                    }
                    rankUsers.add(new RankUser());
                }

            }
            if (fansChartData != null) {
                fansChartData.addAll(rankBoards);
            }
            fansChartAdapter.notifyDataSetChanged();

            // Every group is expanded after each update, and the group indicator is cleared so no
            // expand arrow shows.
            for (int i = 0; i < fansChartAdapter.getGroupCount(); i++) {
                fansChartList.expandGroup(i);
                fansChartList.setGroupIndicator(null);
            }
        }
    }

    public void updateGuardList(List<UserInfo> users) {
        // The timestamp and the spinner stop apply even when users is null or empty.
        lastUpdateTime = System.currentTimeMillis();
        if (null != guardList && null != users) {

            // An empty reply leaves the previous guards in place instead of clearing them.
            if (0 < users.size()) {

                guardList.clear();
                guardList.addAll(users);
                try {
                    // The empty view is removed once real guards arrive, and it is not added back
                    // after that.
                    guardView.getRefreshableView().removeHeaderView(emptyView);
                } catch (Exception e) {
                }

            }

        }
        // The count text shows the number of guards currently held in guardList.
        if (null != numberText)

            numberText.setText("的骑士" + "（" + guardList.size() + "）");

        if (null != guardView)

            guardView.onRefreshComplete();
        if (null != guardAdapter)
            guardAdapter.notifyDataSetChanged();

    }

    /**
     * Binds one seat view in the header row to a SeatUser and keeps it in seatInfo. bind compares
     * the old and new occupant against it, and onClick hands it to the purchase check.
     */
    private class SeatHolder implements View.OnClickListener {

        private int seatIndex;
        private View seatView;
        private TextView nameText;
        private ImageView avatarView;
        private TextView priceText;
        private ImageView coverView;

        private SeatUser seatInfo;

        public SeatHolder(int index, View view) {
            seatIndex = index;
            seatView = view;
            nameText = (TextView) seatView.findViewById(R.id.tv_user_name);
            avatarView = (ImageView) seatView.findViewById(R.id.iv_user_img);
            priceText = (TextView) seatView.findViewById(R.id.tv_seat_price);
            coverView = (ImageView) seatView.findViewById(R.id.iv_user_imag_corver);
            // Only the cover image over the avatar reacts to taps.
            coverView.setOnClickListener(this);
        }

        public void bind(SeatUser seat) {
            try {
                if (seat != null) {
                    // The toast appears only when the seat was held by the current user and the
                    // new occupant is a different user.
                    if (seatInfo != null && seatInfo.getUser() != null && AppPreferences.isCurrentUser(seatInfo.getUser().getUserId())) {
                        if (seat.getUser() != null && !AppPreferences.isCurrentUser(seat.getUser().getUserId())) {
                            AndroidUtils.showToast((Context) activity, "您的座位被 " + seat.getUser().getNickName() + " 抢下");
                        }
                    }
                    // The views are redrawn unless the same non-zero user id holds the seat before
                    // and after. For example, if user 7 stays on the seat with a new count,
                    // seatInfo and the shown price keep their old values.
                    if (null == seatInfo || null == seatInfo.getUser() || 0 == seatInfo.getUser().getUserId()
                            || null == seat.getUser() || seatInfo.getUser().getUserId() != seat.getUser().getUserId()) {
                        seatInfo = seat;
                        if (seatInfo.getUser() != null) {
                            nameText.setText(seatInfo.getUser().getNickName());
                            ImageLoader.loadImage(AudienceFragment2.this,
                                    seatInfo.getUser().getAvatarUrl(), avatarView, R.drawable.img_user_icon);
                            priceText.setText("" + seatInfo.getCount());
                            // The price is shown as the count in main_color followed by a plain
                            // currency label. This replaces the plain text set just above.
                            SpannableStringBuilder priceBuilder = new SpannableStringBuilder();
                            SpannableString valueSpan = new SpannableString("" + seatInfo.getCount());
                            valueSpan.setSpan(
                                    new ForegroundColorSpan(activity.getResources().getColor(
                                            com.cj.xinhai.show.pay.R.color.main_color)), 0, valueSpan.length(),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            priceBuilder.append(valueSpan);
                            priceBuilder.append("秀币");
                            priceText.setText(priceBuilder);
                        } else {
                            // A seat object with no user shows the waiting text and the default
                            // user icon.
                            nameText.setText("虚位以待");
                            avatarView.setImageResource(R.drawable.img_user_icon);
                            priceText.setText("");
                        }
                    }
                } else {
                    // A null seat clears seatInfo and shows the app icon instead of the user icon.
                    seatInfo = null;
                    nameText.setText("虚位以待");
                    avatarView.setImageResource(R.drawable.ic_app);
                    priceText.setText("");
                }

            } catch (Exception e) {
                // Any exception is logged and swallowed, so views updated before the failure keep
                // their new values.
                AppLog.error(TAG, e.getMessage());
                e.printStackTrace();
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_user_imag_corver:
                    // A seat is grabbed only when checkSeatPurchase accepts the current seatInfo
                    // (null for an empty seat) and a socket client exists. The progress dialog
                    // appears before grabSeat is sent with this seat's number.
                    if ((LiveRoomActivity) activity != null && ((LiveRoomActivity) activity).checkSeatPurchase(seatInfo)) {
                        if (((LiveRoomActivity) activity).getSocketClient() != null) {
                            ProgressDialogHelper.showProgressDialog(activity, "", "", true, null);
                            ((LiveRoomActivity) activity).getSocketClient().grabSeat(2, seatIndex);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Created in initViews and null before it, which is why updateSeats checks for null.
     */
    private SeatHolder[] seats;

    /**
     * List position i is bound to seats[i], which is seat number i + 1. A null list binds null to
     * all four seats and shows each one as empty.
     */
    public void updateSeats(List<SeatUser> seatList) {
        if (seatList != null) {
            for (int i = 0; i < seatList.size(); i++) {
                if (seats != null)
                    seats[i].bind(seatList.get(i));
            }
        } else {
            for (int i = 0; i < 4; i++) {
                if (seats != null)
                    seats[i].bind(null);
            }
        }
    }
}
