package com.cydero.m95xiu.live;

import android.view.View;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.LiveRoomActivity;
import com.cydero.m95xiu.View.LiveEditText;
import com.cydero.m95xiu.bean.HeaderBeanV2;
import com.cydero.m95xiu.live.audience.AudienceFragment2;
import com.cydero.m95xiu.live.audience.LiveBoxFragment;
import com.cydero.m95xiu.live.audience.LiveTabsHeaderFragment;
import com.cydero.m95xiu.live.audience.PublicChatFragment2;
import com.cydero.m95xiu.live.audience.WhisperChatFragment2;
import com.cydero.m95xiu.live.level.LevelConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Hosts the four live-room tabs (public chat, whisper, audience, box) under R.id.rl_message, keeps
 * the whisper unread badge and runs tasks queued for a tab until that tab is selected.
 */
public class LiveTabController implements LiveTabsHeaderFragment.TabChangeListener,
        WhisperChatFragment2.OnWhisperCountListener, GiftPanelController.GiftNumberListener {
    private LiveTabsHeaderFragment tabs;
    private PublicChatFragment2 publicChatFragment;
    private WhisperChatFragment2 whisperFragment;
    private AudienceFragment2 audienceFragment;
    private LiveBoxFragment boxFragment;
    private LiveRoomActivity activity;
    /**
     * Duplicates are dropped by List.contains, so a second equal task is ignored while the first
     * is still queued.
     */
    public void addPendingAction(PendingTask task) {
        if (!pendingActions.contains(task)) {
            pendingActions.add(task);
        }
    }

    private List<PendingTask> pendingActions = Collections
            .synchronizedList(new LinkedList<PendingTask>());

    /**
     * A task bound to a tab position; type -1 marks a task that is discarded unrun the next time
     * any tab is selected.
     */
    public abstract static class PendingTask implements Runnable {
        public int type = -1;

        public PendingTask(int type) {
            this.type = type;
        }

        @Override
        public abstract void run();
    }

    /**
     * Runs every queued task whose type equals tabType and drops those plus any type -1 tasks;
     * tasks for other tabs stay queued. Removal happens after the loop so indices stay stable
     * during iteration.
     */
    public void runPendingActions(int tabType) {
        if (!pendingActions.isEmpty()) {
            List<PendingTask> doneRunnables = new ArrayList<PendingTask>();
            for (int i = 0; i < pendingActions.size(); i++) {
                PendingTask r = pendingActions.get(i);
                if (r.type == -1) {
                    doneRunnables.add(r);
                    continue;
                } else if (r.type == tabType) {
                    r.run();
                    doneRunnables.add(r);
                }
            }
            pendingActions.removeAll(doneRunnables);
        }
    }

    public PublicChatFragment2 getPublicChatFragment() {
        return publicChatFragment;
    }

    public WhisperChatFragment2 getWhisperFragment() {
        return whisperFragment;
    }

    public AudienceFragment2 getAudienceFragment() {
        return audienceFragment;
    }

    public LiveBoxFragment getBoxFragment() {
        return boxFragment;
    }

    public LiveTabsHeaderFragment getTabs() {
        return tabs;
    }

    public LiveTabController(LiveRoomActivity activity) {
        this.activity = activity;
        initTabs();
    }

    /**
     * Creation order matters: the whisper fragment needs the anchor id, and its count listener is
     * set before the header is built so badge updates reach this controller.
     */
    private void initTabs() {
        publicChatFragment = new PublicChatFragment2();
        whisperFragment = WhisperChatFragment2.newInstance(activity.getAnchor3().anchorId);
        audienceFragment = new AudienceFragment2();
        boxFragment = new LiveBoxFragment();
        whisperFragment.setCountListener(this);
        // Header order fixes the tab positions used in onTabChanged: 0 public, 1 whisper, 2
        // audience, 3 box.
        tabs = LiveTabsHeaderFragment.create(
                new HeaderBeanV2("公聊", "LivePublicChatFragment",
                        publicChatFragment), new HeaderBeanV2("私聊",
                        "LiveWhisperFragment", whisperFragment),
                new HeaderBeanV2("观众", "LiveAudienceFragment",
                        audienceFragment), new HeaderBeanV2("宝盒",
                        "LiveBoxFragment", boxFragment));
        tabs.setTabChangeListener(this);
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.rl_message, tabs).commit();
    }

    @Override
    public void onTabChanged(int position) {
        // Pending tasks run before the bottom panel is reconfigured for the new tab.
        runPendingActions(position);
        // positions follow the header order: public, whisper, audience, box
        switch (position) {
        case 2:
        case 3:
            activity.getSocketClient().onTabSwitched();
            activity.getBottomPanel().setPanelState(LevelConfig.ViewVisibilityState.AE_IN_VISIABLE);
            if (position == 3) {
                audienceFragment.updateAnimState(LevelConfig.ViewVisibilityState.AE_VISIABLE);
            }
            break;
        default:
            activity.getSocketClient().onTabSwitched();
            // Opening the whisper tab clears the badge; if the input is being edited with no
            // whisper receiver, the panel stays in public mode and the method returns early via
            // break.
            if (position == 1) {
                setUnreadBadge(0);
                LiveEditText editText = activity.getBottomPanel().getChatEdit();
                if (editText != null && editText.isPublicChat() && editText.getReciverChater() == null) {
                    activity.getBottomPanel().setWhisperEnabled(false);
                    activity.getBottomPanel().setPublicEnabled(true);
                    activity.getBottomPanel().setPanelState(LevelConfig.ViewVisibilityState.AE_VISIABLE);
                    break;
                } else {
                    activity.getBottomPanel().setWhisperEnabled(true);
                    activity.getBottomPanel().setPublicEnabled(false);
                }
            } else {
                // Leaving a closed bottom panel resets the live entry animation state before
                // public input is enabled.
                if (!activity.getBottomPanel().isShowing()) {
                    activity.setLiveAnimState(LevelConfig.LiveEntryState.LAE_NULL);
                }
                activity.getBottomPanel().setWhisperEnabled(false);
                activity.getBottomPanel().setPublicEnabled(true);
            }
            activity.getBottomPanel().setPanelState(LevelConfig.ViewVisibilityState.AE_VISIABLE);
            break;
        }
    }

    @Override
    public void onWhisperCountChanged(int count) {
        // While the whisper tab is shown incoming whispers count as read, so the badge stays
        // hidden.
        if (tabs.getCurrentIndex() == 1) {
            setUnreadBadge(0);
        } else {
            setUnreadBadge(count);
        }
    }

    @Override
    public void onGiftNumberChanged(int number, int receiveGiftId) {
        if (publicChatFragment != null)
            publicChatFragment.setGift(number, receiveGiftId);
    }

    /**
     * A zero or negative count hides the red dot; counts of 100 or more show "99+", e.g. 150 gives
     * "99+", 42 gives "42".
     */
    public void setUnreadBadge(int count) {
        if (count <= 0 && whisperFragment != null) {
            if (whisperFragment != null)
                whisperFragment.setWhisperCount(0);
            tabs.setRedDotText("0");
            tabs.getRedDotText().setVisibility(View.GONE);
        } else {
            tabs.setRedDotText(count >= 100 ? "99+" : ("" + count));
            tabs.getRedDotText().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Negative counts are shown as "(0)".
     */
    public void setUnreadCountText(int count) {
        if (count <= 0) {
            tabs.setCountText("(0)");
        } else {
            tabs.setCountText("(" + count + ")");
        }
    }

    public void setAudienceCount(int size) {
        if (audienceFragment != null)
            audienceFragment.removeAudience(size);
    }

    public void release() {
        if (audienceFragment != null)
            audienceFragment.releaseHandler();
        if (publicChatFragment != null)
            publicChatFragment.release();
        if (whisperFragment != null)
            whisperFragment.release();
    }
}
