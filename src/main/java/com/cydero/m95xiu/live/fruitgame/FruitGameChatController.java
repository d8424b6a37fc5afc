/*
 * Builds a four-tab message area and places it in the activity's message container. On each tab
 * switch it first runs the deferred tasks queued for that tab, then sets the activity's chat panel
 * to public mode, sets it to whisper mode or hides it. Most other methods forward bet, result and
 * count updates to the public chat fragment or to the tab header.
 */
package com.cydero.m95xiu.live.fruitgame;

import android.view.View;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.View.LiveEditText;
import com.cydero.m95xiu.bean.HeaderBeanV2;
import com.cydero.m95xiu.live.audience.LiveTabsHeaderFragment;
import com.cydero.m95xiu.live.level.LevelConfig;
import com.cydero.m95xiu.live.model.GiftResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class FruitGameChatController implements LiveTabsHeaderFragment.TabChangeListener,
        WhisperChatFragment.WhisperChatListener, FruitGameGiftPanel.SelectionListener {

    /**
     * A deferred action keyed to a tab position; type -1 marks a task that the next runTasksOfType
     * call drops without running, whatever the tab.
     */
    public static abstract class ActionTask implements Runnable {
        public int type = -1;

        public ActionTask(int type) {
            super();
            this.type = type;
        }

        @Override
        public abstract void run();
    }

    private LiveFruitGameActivity activity;

    private PublicChatFragment publicChatFragment;

    private WhisperChatFragment whisperFragment;

    /**
     * 用户列表
     */
    private AudienceFragment audienceFragment;

    private TreasureBoxFragment boxFragment;

    /**
     * Each single add, contains, get or remove call locks the list; insertion order is the order
     * in which tasks run.
     */
    private List<ActionTask> pendingTasks = Collections
            .synchronizedList(new LinkedList<ActionTask>());

    private LiveTabsHeaderFragment tabs;

    public PublicChatFragment getPublicChatFragment() {
        return publicChatFragment;
    }

    public WhisperChatFragment getWhisperFragment() {
        return whisperFragment;
    }

    public AudienceFragment getAudienceFragment() {
        return audienceFragment;
    }

    public TreasureBoxFragment getBoxFragment() {
        return boxFragment;
    }

    public LiveTabsHeaderFragment getTabs() {
        return tabs;
    }

    public FruitGameChatController(LiveFruitGameActivity activity) {
        this.activity = activity;
        initTabs();
    }

    public void addPendingTask(ActionTask task) {
        // contains uses equals, which is object identity unless a subclass overrides it, so the
        // same task object is queued at most once.
        if (!pendingTasks.contains(task)) {
            pendingTasks.add(task);
        }
    }

    /**
     * Matched tasks are removed only after the loop, so indices stay valid while iterating.
     * Example: queued types [-1, 1, 2] with type 1 runs the type-1 task, drops it and the -1 task,
     * and keeps the type-2 task for a later tab change.
     */
    public void runTasksOfType(int type) {
        if (!pendingTasks.isEmpty()) {
            List<ActionTask> runTasks = new ArrayList<ActionTask>();
            for (int i = 0; i < pendingTasks.size(); i++) {
                ActionTask task = pendingTasks.get(i);
                if (task.type == -1) {
                    runTasks.add(task);
                } else if (task.type == type) {
                    task.run();
                    runTasks.add(task);
                }
            }
            pendingTasks.removeAll(runTasks);
        }
    }

    @Override
    public void onTabChanged(int position) {
        // Deferred tasks run before the panel is reconfigured. Positions follow the header order
        // in initTabs: 0 public, 1 whisper, 2 audience, 3 box.
        runTasksOfType(position);
        switch (position) {
            // The audience and box tabs hide the chat input panel.
            case 2:// 用户
            case 3:// 宝盒
                activity.getChatPanel().setPanelState(LevelConfig.ViewVisibilityState.AE_IN_VISIABLE);
                if (position == 3) {
                    audienceFragment
                            .setVisibilityState(LevelConfig.ViewVisibilityState.AE_VISIABLE);
                }
                break;
            default:
                // Opening the whisper tab clears its unread badge.
                if (position == 1) {
                    setUnreadCount(0);
                    LiveEditText editText = activity.getChatPanel().getChatEdit();
                    // If the input is still in public mode with no receiver chosen, the panel
                    // stays in public mode, and the break leaves the switch early, skipping the
                    // whisper-mode lines below.
                    if (editText != null && editText.isPublicChat()
                            && editText.getReciverChater() == null) {// 私聊
                        activity.getChatPanel().setWhisperMode(false);
                        activity.getChatPanel().setPublicMode(true);

                        activity.getChatPanel().setPanelState(LevelConfig.ViewVisibilityState.AE_VISIABLE);
                        break;
                    }
                    activity.getChatPanel().setWhisperMode(true);
                    activity.getChatPanel().setPublicMode(false);
                } else {
                    // Position 0 and any unexpected value reset the entry animation state and put
                    // the panel in public mode.
                    activity.changeAnimState(LevelConfig.LiveEntryState.LAE_NULL);
                    activity.getChatPanel().setWhisperMode(false);
                    activity.getChatPanel().setPublicMode(true);
                }
                activity.getChatPanel().setPanelState(LevelConfig.ViewVisibilityState.AE_VISIABLE);
                break;
        }
    }

    @Override
    public void onSelectionChanged(int index, int count) {
        // Passes the gift panel's selected index and count to the public chat fragment, if it
        // exists.
        if (publicChatFragment != null) {
            publicChatFragment.setGift(index, count);
        }
    }

    private void initTabs() {
        // The constructor calls this first, so getAnchor4() must already return an anchor.
        publicChatFragment = PublicChatFragment.newInstance(activity.getAnchor4().anchorId);
        whisperFragment = WhisperChatFragment.newInstance(activity
                .getAnchor4().anchorId);
        audienceFragment = new AudienceFragment();
        boxFragment = new TreasureBoxFragment();
        whisperFragment.setListener(this);
        // The argument order fixes the tab positions that onTabChanged switches on.
        tabs = LiveTabsHeaderFragment.create(new HeaderBeanV2("公聊",
                        "LivePublicChatFragment", publicChatFragment),
                new HeaderBeanV2("私聊", "LiveWhisperFragment", whisperFragment),
                new HeaderBeanV2("观众", "LiveAudienceFragment", audienceFragment),
                new HeaderBeanV2("宝盒", "LiveBoxFragment", boxFragment));
        tabs.setTabChangeListener(this);
        // commit() schedules the transaction instead of running it at once, so the tab fragments
        // are not yet attached when the constructor returns.
        activity.getSupportFragmentManager()
                .beginTransaction().replace(R.id.ll_message, tabs)
                .commit();
    }

    public void setUnreadCount(int unReadAtMe) {
        // Zero or a negative value hides the badge and resets the whisper list's scroll offset to
        // 0; a value of 3 shows the badge with the text 3.
        if (unReadAtMe <= 0) {
            whisperFragment.setScrollOffset(0);
            tabs.setRedDotText("0");
            tabs.getRedDotText().setVisibility(View.GONE);
        } else {
            tabs.setRedDotText(unReadAtMe + "");
            tabs.getRedDotText().setVisibility(View.VISIBLE);
        }
    }

    public void setPublicChatMode(int mode) {
        // These public-chat forwards have no null check, so they depend on initTabs having created
        // the fragment.
        publicChatFragment.updateLockStatus(mode);
    }

    /**
     * 清空水果机状态
     */
    public void clearPublicChat() {
        publicChatFragment.resetBets();
    }

    /**
     * 重新加载水果机
     */
    public void reloadPublicChat() {
        publicChatFragment.showFruitButton();
    }

    public void setPublicChatEnabled(boolean enable) {
        publicChatFragment.updateBetStatus(enable);
    }

    public void setPublicChatLevels(Map<Integer, Integer> map) {
        publicChatFragment.updateCurrentBetMap(map);
    }

    public void setPublicChatVisible(boolean visible) {
        publicChatFragment.setBetEnabled(visible);
    }

    public void addPublicChatMessage(GiftResult result) {
        publicChatFragment.showResult(result);
    }

    public void setTabCount(int count) {
        // Negative counts are shown as (0); a count of 7 shows (7).
        if (count <= 0) {
            tabs.setCountText("(0)");
        } else {
            tabs.setCountText("(" + count + ")");
        }
    }

    public void setAudienceCount(int count) {
        // Passes the count to removeAudience, and does nothing if the audience fragment is null.
        if (audienceFragment != null) {
            audienceFragment.removeAudience(count);
        }
    }

    public void releaseFragments() {
        // Each fragment is checked for null first; the tab header and the pending tasks are left
        // as they are.
        if (audienceFragment != null) {
            audienceFragment.releaseHandler();
        }
        if (publicChatFragment != null) {
            publicChatFragment.destroy();
        }
        if (whisperFragment != null) {
            whisperFragment.destroy();
        }
    }
}
