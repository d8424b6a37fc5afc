/*
 * Shows a horizontal strip of room viewers: up to three gift-ranking leaders first, then the
 * current audience list, both fetched through the activity's player. The constructor finds the
 * list view, wires the adapter and sends the first pair of requests. Replies come back through
 * updateGiftRank and updateAudienceList. Each one edits the single shared audienceList in place,
 * redraws the adapter and queues its next request on RefreshHandler. Entries are split by the
 * isGiftRankTop flag, so each update replaces only its own kind, and onVisibilityChanged2 slides
 * the strip in from the left or out to the left.
 */
package com.cydero.m95xiu.phive;

import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.PhiveBaseActivity;
import com.cydero.m95xiu.adapter.LeftSpaceDecoration;
import com.cydero.m95xiu.live.model.AudienceInfo;
import com.cydero.m95xiu.live.model.RankBoard;
import com.cydero.m95xiu.live.model.RankUser;
import com.cydero.m95xiu.live.model.UserInfo2;
import com.cydero.m95xiu.live.level.LevelConfig;
import com.cydero.m95xiu.phive.b.FansAdapter;
import com.cydero.m95xiu.phive.anchor.DanmuSettings;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.AppLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 直播间排行榜视图对象
 */
public class AudienceRankPanel extends PhiveOverlayPanel {

    /**
     * Converted once at class load; LeftSpaceDecoration uses it as the gap to the left of each
     * item.
     */
    private static final int itemSpacing = AndroidUtils.dpToPx(5.0F); // 观众列表项间隔
    private RecyclerView recyclerView;
    private FansAdapter rankAdapter;
    /**
     * Shared by the adapter and both update methods and edited in place: entries flagged
     * isGiftRankTop sit first, plain viewers after them.
     */
    private LinkedList<UserInfo2> audienceList;
    private LinearLayoutManager layoutManager;

    // 观众列表排行榜刷新时间
    private long audienceRefreshMs = 60 * 1000;

    // 礼物排行榜刷新时间
    private long giftRefreshMs = (60 + 6) * 1000;
    //最后一次更新数据时间
    private long lastUpdateTime = 0;

    /**
     * Viewer total from the latest audience reply; handed to the activity on each audience update.
     */
    public int audienceCount = 0;
    /**
     * Built with the no-argument Handler constructor, so messages run on the looper of the thread
     * that creates the panel; it holds the panel only weakly.
     */
    private Handler refreshHandler = new RefreshHandler(
            this);

    /**
     * Order matters: initViews must set recyclerView before initRecyclerView attaches the layout
     * manager and adapter, and initRecyclerView ends by sending the first requests.
     */
    public AudienceRankPanel(
            PhiveBaseActivity act) {
        super(act, null);
        initViews();
        initRecyclerView();
    }

    private void initViews() {
        recyclerView = (RecyclerView) activity.findViewById(R.id.rv_recyclerview_mood);
    }

    @Override
    public void unbindListeners() {

    }

    /**
     * The list is created before the adapter so both hold the same LinkedList; later edits show up
     * through notifyDataSetChanged.
     */
    private void initRecyclerView() {
        audienceList = new LinkedList<>();
        rankAdapter = new FansAdapter(audienceList, activity);
        rankAdapter.setOnItemClickListener(new FansAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Object data, View view) {
                // While the audience info panel is showing, a tap closes it with the video event instead of opening the
                // user card.
                if(!activity.getRoomHelper().isShown()
                        ){
                    if(data!=null){
                        UserInfo2 user = (UserInfo2) data;
                        openAudienceInfo(user);
                    }
                }else{
                    activity.onLiveEvent(DanmuSettings.PhiveEventType.PAE_VIDEO);
                }
            }
        });

        layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new LeftSpaceDecoration(itemSpacing));
        recyclerView.setAdapter(rankAdapter);
        // Starts the refresh cycle: without these first requests no reply arrives and no timer is
        // ever queued.
        refreshData();
    }

    /**
     * Asks for both lists; each reply arrives later through updateGiftRank or updateAudienceList.
     */
    private void refreshData() {
        requestFansCharts();
        requestAudienceList();
    }

    /**
     * 请求礼物排行榜数据
     */
    private void requestFansCharts() {
        // Skipped when the player is absent; the timer chain then stops, because only a reply
        // queues the next request.
        if (activity!=null && activity.getPlayer()!=null) {
            AppLog.error("321", "mActivity.getPhiveWebSocket().getPhoneFansCharts();");

            activity.getPlayer().requestThreeList();

        }
    }

    /**
     * 请求观众列表数据
     */
    private void requestAudienceList() {
        if (activity!=null && activity.getPlayer()!=null) {
            AppLog.error("321", "mActivity.getPhiveWebSocket().getPhoneAudienceList();");
            activity.getPlayer().requestOnlineList2();
        }
    }

    /**
     * Sets messageFlag to 2 and stores the user on the room helper before raising LAE_AUD_INFO, so
     * whatever handles that event can read this viewer.
     */
    private void openAudienceInfo(UserInfo2 userInfo2) {
        activity.messageFlag = 2;
        activity.getRoomHelper().setAudience(userInfo2);
        activity.onLiveEvent(DanmuSettings.PhiveEventType.LAE_AUD_INFO);
    }

    /**
     * 更新观众列表
     */
    public void updateAudienceList(AudienceInfo audienceInfoBean) {
        // Stamped before any check, so even a null or empty reply counts as an update.
        lastUpdateTime = System.currentTimeMillis();

        if (audienceInfoBean == null || audienceList == null)
            return;
        List<UserInfo2> tmp = audienceInfoBean.getBeanList();
        // An empty reply leaves the list untouched and queues no new request, so the audience
        // refresh cycle continues only while replies carry viewers.
        if (tmp != null && tmp.size() > 0) {
            // 先删除普通观众
            for (Iterator<UserInfo2> iterator = audienceList.iterator(); iterator.hasNext(); ) {
                UserInfo2 u = iterator.next();
                if (!u.isGiftRankTop()) {
                    iterator.remove();
                }
            }
            // 添加排行后的普通观众数据
            for (int i = 0; i < tmp.size(); i++) {
                audienceList.addLast(tmp.get(i));
            }
            // 设置观众数
            audienceCount = audienceInfoBean.getAudienceCount();
            // Empties the list returned by getBeanList once its items are copied.
            tmp.clear();
            scheduleAudienceUpdate();
        }
    }

    /**
     * 更新礼物排行数据
     */
    public void updateGiftRank(List<RankBoard> giftRank) {
        // Reads only the first board, so giftRank must be non-null and non-empty.
        List<RankUser> us = giftRank.get(0).getRankUsers();
        List<UserInfo2> ul = new ArrayList<>();
        if (us != null && us.size() > 0) {
            // Converts at most three entries: i 0..2 are copied, i 3 is skipped and i 4 breaks, so
            // with five ranked users ul holds the first three in rank order.
            for (int i = 0; i < us.size(); i++) {
                if (i < 3) {
                    UserInfo2 u = new UserInfo2();
                    u.setNickname(us.get(i).getNickname());
                    u.setAvatarUrl(us.get(i).getAvatarUrl());
                    u.setUserId(us.get(i).getUid());
                    u.setWealthLevel(us.get(i).getWealthLev());
                    u.setGiftValue(us.get(i).getContribution());
                    u.setVipLevel(us.get(i).getVip());
                    u.setUserId(us.get(i).getUid());
                    u.setGiftRankTop(true);
                    ul.add(u);
                }
                if (i > 3)
                    break;
            }
            // While audienceList is still empty nothing is inserted, so leaders appear only once
            // an audience reply has filled the list and a later gift reply arrives.
            if (audienceList != null && audienceList.size() > 0) {
                // 先删除礼物前三位
                for (Iterator<UserInfo2> iterator = audienceList.iterator(); iterator.hasNext(); ) {
                    UserInfo2 u = iterator.next();
                    if (u.isGiftRankTop()) {
                        iterator.remove();
                    }
                }
                // Inserts at indices 0..n-1 to keep rank order ahead of plain viewers; e.g.
                // [oldTop, A, B] with leaders X, Y becomes [X, Y, A, B]. ul holds 1 to 3 entries
                // here.
                switch (ul.size()) {
                    case 1:
                        audienceList.add(0, ul.get(0));
                        break;
                    case 2:
                        audienceList.add(0, ul.get(0));
                        audienceList.add(1, ul.get(1));
                        break;
                    case 3:
                    default:
                        audienceList.add(0, ul.get(0));
                        audienceList.add(1, ul.get(1));
                        audienceList.add(2, ul.get(2));
                        break;
                }
            }
            ul.clear();
            if (rankAdapter != null) {
                AppLog.error("321", "mAdapter.notifyDataSetChanged()--礼物榜单数据");
                rankAdapter.notifyDataSetChanged();
            }
        } else {
            // No ranked users: nothing changes and no next gift request is queued.
            return;
        }

        // Removing a pending message first keeps at most one gift refresh queued, so repeated
        // replies do not multiply the timers.
        if (refreshHandler != null && refreshHandler.hasMessages(RefreshHandler.REFRESH_GIFT_RANK_CHARTS)) {
            refreshHandler.removeMessages(RefreshHandler.REFRESH_GIFT_RANK_CHARTS);
        }
        // Next gift request after 66 seconds; the audience list waits 60.
        refreshHandler.sendEmptyMessageDelayed(RefreshHandler.REFRESH_GIFT_RANK_CHARTS, giftRefreshMs);
    }

    /**
     * Publishes the count to the activity's onPageSelected and redraws the list. It then queues
     * the next audience request after 60 seconds, and the remove-then-send pair keeps one message
     * pending.
     */
    private void scheduleAudienceUpdate() {
        if(activity!=null){
            activity.onPageSelected(audienceCount);
        }

        if (rankAdapter != null) {
            AppLog.error("321", "mAdapter.notifyDataSetChanged()--观众数据");
            rankAdapter.notifyDataSetChanged();
        }

        if (refreshHandler != null && refreshHandler.hasMessages(RefreshHandler.REFRESH_AUDIENCE_LIST)) {
            refreshHandler.removeMessages(RefreshHandler.REFRESH_AUDIENCE_LIST);
        }
        refreshHandler.sendEmptyMessageDelayed(RefreshHandler.REFRESH_AUDIENCE_LIST, audienceRefreshMs);
    }

    @Override
    public void onVisibilityChanged2(LevelConfig.ViewVisibilityState visibilityState, DanmuSettings.PhiveEventType eventType, long delay) {
        // Ignores requests that match the current state, so repeated show or hide calls do not
        // restart the slide.
        if ((visibilityState == LevelConfig.ViewVisibilityState.AE_VISIABLE && isShown())
                || (visibilityState == LevelConfig.ViewVisibilityState.AE_IN_VISIABLE && !isShown())) {
            return;
        }
        // container comes from the base panel; without it there is nothing to animate.
        if (container==null) {
            return;
        }
        switch (visibilityState) {
            case AE_VISIABLE:
                container.clearAnimation();
                // Slides from one own width left of its place (x = -1) to its place, over 400 ms
                // with deceleration, starting after delay ms.
                TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
                animation.setDuration(400);
                // setFillAfter holds the end position until onAnimationEnd clears the animation.
                animation.setFillAfter(true);
                animation.setInterpolator(new DecelerateInterpolator());
                animation.setStartOffset(delay);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // Made visible at the start so the slide-in can be seen.
                        if (!isShown()) {
                            container.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        container.clearAnimation();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                container.setAnimation(animation);
                animation.start();
                break;
            case AE_IN_VISIABLE:
                container.clearAnimation();
                // Slides from its place to 1.25 own widths to the left.
                TranslateAnimation animation2 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1.25f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
                animation2.setDuration(400);
                animation2.setFillAfter(true);
                animation2.setInterpolator(new DecelerateInterpolator());
                animation2.setStartOffset(delay);
                animation2.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        if (!isShown()) {
                            container.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        container.clearAnimation();
                        // Hidden with INVISIBLE, which keeps its layout space, once the slide
                        // ends.
                        if (isShown()) {
                            container.setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                recyclerView.setAnimation(animation2);
                animation2.start();
                break;
            default:
                break;
        }
    }

    /**
     * Runs the timed refreshes queued by the update methods: message 100 re-requests the audience
     * list and 101 the gift ranking.
     */
    private static class RefreshHandler extends Handler {

        /**
         * Weak so queued delayed messages do not keep a discarded panel reachable; messages that
         * arrive after it is collected are dropped.
         */
        private WeakReference<AudienceRankPanel> activityRef;

        public static final int REFRESH_GIFT_RANK_CHARTS = 101;
        public static final int REFRESH_AUDIENCE_LIST = 100;

        public RefreshHandler(AudienceRankPanel a) {
            activityRef = new WeakReference<>(a);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef.get() != null) {
                switch (msg.what) {
                    case REFRESH_AUDIENCE_LIST:
                        activityRef.get().requestAudienceList();
                        break;
                    case REFRESH_GIFT_RANK_CHARTS:
                        activityRef.get().requestFansCharts();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
