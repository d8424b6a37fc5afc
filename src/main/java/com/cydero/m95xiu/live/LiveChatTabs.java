package com.cydero.m95xiu.live;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.LiveGGActivity;
import com.cydero.m95xiu.View.LiveEditText;
import com.cydero.m95xiu.bean.HeaderBeanV2;
import com.cydero.m95xiu.live.GiftPanel.GiftSelectListener;
import com.cydero.m95xiu.live.audience.AudienceFragment;
import com.cydero.m95xiu.live.audience.BoxFragment;
import com.cydero.m95xiu.live.audience.LiveTabsHeaderFragment;
import com.cydero.m95xiu.live.audience.LiveTabsHeaderFragment.TabChangeListener;
import com.cydero.m95xiu.live.audience.PublicChatFragment;
import com.cydero.m95xiu.live.audience.WhisperChatFragment;
import com.cydero.m95xiu.live.audience.WhisperChatFragment.CountListener;
import com.cydero.m95xiu.live.level.LevelConfig.LiveEntryState;
import com.cydero.m95xiu.live.level.LevelConfig.ViewVisibilityState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Holds the four chat tabs in header order: 0 public, 1 whisper, 2 audience, 3 box. It also runs
 * tasks queued to fire when a given tab is shown.
 */
public class LiveChatTabs implements CountListener,
        TabChangeListener, GiftSelectListener{
    private PublicChatFragment publicChatTab;
    private WhisperChatFragment whisperChatTab;
    private AudienceFragment audienceTab;
    private BoxFragment boxTab;

    private LiveTabsHeaderFragment tabsFragment;
    private LiveGGActivity activity;
    /**
     * A synchronized list, because tasks may be added from other threads while dispatchTabTasks
     * runs.
     */
    private List<TabTask> tabListeners = Collections.synchronizedList(new LinkedList<TabTask>());

    public LiveTabsHeaderFragment getTabsFragment() {
        return tabsFragment;
    }

    public PublicChatFragment getPublicChatTab() {
        return publicChatTab;
    }

    public WhisperChatFragment getWhisperChatTab() {
        return whisperChatTab;
    }

    public AudienceFragment getAudienceTab() {
        return audienceTab;
    }

    public BoxFragment getBoxTab() {
        return boxTab;
    }

    /**tab集合
     */
    public LiveChatTabs(LiveGGActivity act) {
        activity = act;
        initTabs();
    }

    /**
     * Duplicates are checked with equals. TabTask does not override equals, so the check is by
     * identity.
     */
    public void addTabTask(TabTask tabTask) {
        if (!tabListeners.contains(tabTask)) {
            tabListeners.add(tabTask);
        }
    }


    /**
     * Each task whose type matches the index runs once and is then removed. Tasks with type -1 are
     * removed without running. Removal waits until after the loop, so the indexes stay valid while
     * iterating.
     */
    public void dispatchTabTasks(int index) {
        if (!tabListeners.isEmpty()) {
            List<TabTask> toRemoved = new ArrayList<TabTask>();
            for (int i = 0; i < tabListeners.size(); i++) {
                TabTask tabTask = tabListeners.get(i);
                if (tabTask.taskType == -1) {
                    toRemoved.add(tabTask);
                }else if (tabTask.taskType == index) {
                    tabTask.run();
                    toRemoved.add(tabTask);
                }
            }
            tabListeners.removeAll(toRemoved);
        }
    }

    /**
     * 切换tab
     */
    @Override
    public void onTabChanged(int index) {
        // Queued tasks run before the input panel changes below.
        dispatchTabTasks(index);
        switch (index) {
            case (2):
            case (3):
                // On the audience and box tabs the input panel is hidden. The audience tab also
                // shows its chart.
                activity.getInputController().setInputVisibility(ViewVisibilityState.AE_IN_VISIABLE);
                if (index == 3) {
                    audienceTab.setChartVisibility(ViewVisibilityState.AE_VISIABLE);
                }
                break;
            default:
                // 私聊页清空未读数
                if (index == 1) {
                    setUnreadCount(0);
                    LiveEditText editText = activity.getInputController().getEditText();
                    if (editText != null && editText.isPublicChat() && editText.getReciverChater() == null) {
                        activity.getInputController().setTalkIconSelected(false);
                        activity.getInputController().setPrivateChat(true);
                        activity.getInputController().setInputVisibility(ViewVisibilityState.AE_VISIABLE);
                        return;
                    } else {
                        activity.getInputController().setTalkIconSelected(true);
                        activity.getInputController().setPrivateChat(false);
                    }
                } else {
                    activity.switchLiveAnim(LiveEntryState.LAE_NULL);
                    activity.getInputController().setTalkIconSelected(false);
                    activity.getInputController().setPrivateChat(true);
                }
                activity.getInputController().setInputVisibility(ViewVisibilityState.AE_VISIABLE);
                break ;
        }
    }

    @Override
    public void onCountChanged(int count) {
        // While the whisper tab is showing, new whispers never produce a red dot.
        if (tabsFragment.getCurrentIndex() == 1) {
            setUnreadCount(0);
        } else {
            setUnreadCount(count);
        }
    }

    /**礼物选择监听回调
     */
    @Override
    public void onGiftSelected(int giftId,int number) {
        if (null != publicChatTab) {
            publicChatTab.setGift(giftId, number);
        }
    }

    private void initTabs() {
        publicChatTab = PublicChatFragment.newInstance(activity.getAnchor2().anchorId);
        whisperChatTab = WhisperChatFragment.newInstance(activity.getAnchor2().anchorId);
        audienceTab = new AudienceFragment();
        boxTab = new BoxFragment();

        whisperChatTab.setCountListener(this);
        tabsFragment = LiveTabsHeaderFragment.create(new HeaderBeanV2("公聊",
                        "LivePublicChatFragment", publicChatTab),
                new HeaderBeanV2("私聊", "LiveWhisperFragment",
                        whisperChatTab), new HeaderBeanV2("观众",
                        "LiveAudienceFragment", audienceTab),
                new HeaderBeanV2("宝盒", "LiveBoxFragment", boxTab));
        tabsFragment.setTabChangeListener(this);
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction fTransaction = fm.beginTransaction();
        // The header fragment replaces the ll_message container. Indexes in onTabChanged follow
        // the order of the HeaderBeanV2 entries passed here.
        fTransaction.replace(R.id.ll_message, tabsFragment).commit();
    }

    /**
     * 设置私聊未读条
     */
    public void setUnreadCount(int count) {
        // A count of 0 or less resets the whisper tab's own count and hides the red dot. A
        // positive count only updates the dot.
        if (count <= 0) {
            whisperChatTab.setMessageCount(0);
            tabsFragment.setRedDotText("0");
            tabsFragment.getRedDotText().setVisibility(View.GONE);
        } else {
            tabsFragment.setRedDotText(count + "");
            tabsFragment.getRedDotText().setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置头部标题栏显示的数量
     */
    public void setTabTitleCount(int count) {
        if (count <= 0) {
            tabsFragment.setCountText("(0)");
        } else {
            tabsFragment.setCountText("(" + count + ")");
        }
    }

    /**移除观众
     */
    public void setAudienceCount(final int receivId) {
        if (audienceTab != null) {
            audienceTab.removeAudience(receivId);
        }
    }

    public void releaseChats() {
        if (audienceTab != null)
            audienceTab.releaseHandler();
        if (publicChatTab != null) {
            publicChatTab.release();
        }
        if (whisperChatTab != null) {
            whisperChatTab.release();
        }
    }

    public static abstract class TabTask implements Runnable {
        /**
         * -1 marks a task to be discarded at the next dispatch without running.
         */
        public int taskType = -1;
        public TabTask(int toTabType) {
            this.taskType = toTabType;
        }
    }
}
