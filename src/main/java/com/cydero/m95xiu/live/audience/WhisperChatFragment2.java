/*
 * Shows a live room's private whisper list through the same pipeline as the public chat. The
 * ChatMessageBuilder calls addPendingMessage, a WhisperDispatchThread passes queued messages to
 * WhisperChatHandler as what 220 when the RecyclerView has no layout pending, and the handler
 * appends through the adapter. Every packet given to sendPacket raises a whisper count that is
 * reported to an optional OnWhisperCountListener.
 */
package com.cydero.m95xiu.live.audience;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.LiveRoomActivity;
import com.cydero.m95xiu.bean.NormalEvent;
import com.cydero.m95xiu.fragment.BaseFragment;
import com.cydero.m95xiu.live.ScrollingLayoutManager;
import com.cydero.m95xiu.live.adapter.ChatMessageAdapter;
import com.cydero.m95xiu.live.level.ChatMessageBuilder;
import com.cydero.m95xiu.live.message.SpanMessage;
import com.cydero.m95xiu.live.model.TypedPayload;
import com.cydero.m95xiu.live.model.UserInfo2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the builder's message callback and as the click listener for tagged user views.
 */
public class WhisperChatFragment2 extends BaseFragment implements View.OnClickListener,
        ChatMessageBuilder.MessageCallback {
    /**
     * Argument key under which newInstance stores the anchor id.
     */
    private static final String ANCHOR_ID = "anchor_id";
    private List<SpanMessage> messages;
    private ChatMessageAdapter adapter;
    /**
     * Raised by sendPacket and overwritten by setWhisperCount.
     */
    private int whisperCount = 0;
    private OnWhisperCountListener countListener;

    private RecyclerView recyclerView;
    private ChatMessageBuilder sender;

    public void setCountListener(OnWhisperCountListener countListener) {
        this.countListener = countListener;
    }

    public void setWhisperCount(int count) {
        this.whisperCount = count;
    }

    /**
     * Filled by addPendingMessage and drained by the dispatch thread, so it is wrapped as a
     * synchronized list.
     */
    private List<SpanMessage> pendingMessages = Collections.synchronizedList(new LinkedList<SpanMessage>());
    private boolean destroyed, hidden;
    /**
     * ui handler
     */
    private Handler uiHandler = new WhisperChatHandler(this);

    private void startDispatchThread() {
        dispatchThread = new WhisperDispatchThread(this);
        dispatchThread.start();
    }

    private WhisperDispatchThread dispatchThread;

    /**
     * Creates the fragment with the anchor id stored in its arguments.
     */
    public static WhisperChatFragment2 newInstance(int anchorId) {

        Bundle args = new Bundle();
        args.putInt(ANCHOR_ID, anchorId);
        WhisperChatFragment2 fragment = new WhisperChatFragment2();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        title = "\u79c1\u804a";
        super.onCreate(savedInstanceState);
        setChildFragment(true);
        // The dispatch thread starts before any views exist. Until initViews sets recyclerView, it
        // keeps anything it finds queued.
        startDispatchThread();
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return rootView = inflater.inflate(R.layout.f_live_whisper_chat_2, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    /**
     * Builds the list with the same adapter and layout setup as the public chat. sender is created
     * last, so sendPacket is usable only after this runs.
     */
    private void initViews() {
        // 聊天消息列表
        ScrollingLayoutManager layoutManager = new ScrollingLayoutManager(getActivity());
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_recyclerview);
        messages = new ArrayList<>();
        // 1 表示纵向
        layoutManager.setOrientation(1);
        recyclerView.setLayoutManager(layoutManager);
        // 设置RecyclerView 的插入和删除动画
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new ChatMessageAdapter(activity, messages, rootView);
        layoutManager.setScrollListener(adapter);
        recyclerView.setAdapter(adapter);
        sender = new ChatMessageBuilder((LiveRoomActivity) activity, this, this);
    }

    public void release() {
        // Clears the list, cancels and drops the handler and then stops the thread. After this,
        // addPendingMessage discards new messages.
        destroyed = true;
        if (messages != null)
            messages.clear();
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        uiHandler = null;
        if (adapter != null)
            adapter.release();
        if (dispatchThread != null) {
            dispatchThread.requestStop();
        }
    }

    /**
     * The count rises for every packet dispatched, whether or not a message ends up shown. With a
     * count of 3, one packet makes it 4 and the listener receives 4.
     */
    public void sendPacket(TypedPayload pack) {
        if (pack != null && messages != null) {
            sender.dispatchMessage(pack);
            whisperCount++;
            if (countListener != null) {
                countListener.onWhisperCountChanged(whisperCount);
            }
        }
    }

    @Override
    public void addPendingMessage(SpanMessage msg) {
        // Drops null messages and messages with empty text, and drops everything once release has
        // set uiHandler to null.
        if (msg == null || TextUtils.isEmpty(msg.text))
            return;
        if (uiHandler == null)
            return;
        pendingMessages.add(msg);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                // Only tagged UserInfo2 views are acted on, so other clicks do nothing.
                if (v.getTag() != null) {
                    if (v.getTag() instanceof UserInfo2) {
                        UserInfo2 userInfo2 = (UserInfo2) v.getTag();
                        ((LiveRoomActivity) activity).handleUserAction(userInfo2);
                    }
                }
                break;
        }
    }

    /**
     * The whisper-sent event scrolls the list to its end.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventLiveSendedPublicMessage(NormalEvent.LiveSendedWhisperMessage event) {
        adapter.scrollToBottom(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null)
            adapter.showLatestOrNotify();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Refreshes only when going from hidden to visible.
        if (hidden && isVisibleToUser && adapter != null)
            adapter.showLatestOrNotify();
        hidden = !isVisibleToUser;
    }

    public interface OnWhisperCountListener {
        void onWhisperCountChanged(int count);
    }

    /**
     * Same loop as the public dispatch thread: one message per 50 ms pass, sent only when no
     * layout is pending, and weakly tied to the fragment.
     */
    private static class WhisperDispatchThread extends Thread {
        private boolean stopRequested;
        private WeakReference<WhisperChatFragment2> owner;

        public WhisperDispatchThread(WhisperChatFragment2 owner) {
            super();
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public void run() {
            super.run();
            while (!stopRequested && owner.get() != null) {
                if (!owner.get().pendingMessages.isEmpty()) {
                    Handler handler = owner.get().uiHandler;
                    if (handler == null || owner.get().destroyed)
                        return;
                    if (owner.get().recyclerView != null && !owner.get().recyclerView.isLayoutRequested()) {
                        Message msg = handler.obtainMessage(220, owner.get().pendingMessages.get(0));
                        handler.sendMessage(msg);
                        owner.get().pendingMessages.remove(0);
                    }
                }
                SystemClock.sleep(50);
            }
        }

        public void requestStop() {
            stopRequested = true;
        }
    }

    /**
     * Unlike the public handler, this one has no empty-list gate and no icon clearing, so every
     * message reaching it is added.
     */
    private static class WhisperChatHandler extends Handler {
        private WeakReference<WhisperChatFragment2> owner;

        public WhisperChatHandler(WhisperChatFragment2 owner) {
            super();
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            if (owner != null && owner.get() != null) {
                switch (msg.what) {
                    case 220:
                        if (owner.get().messages != null) {
                            SpanMessage message = (SpanMessage) msg.obj;
                            // At 51 or more entries the oldest is removed before the new one is
                            // added.
                            if (owner.get().messages.size() >= 51) {
                                if (owner.get().isResumed() && !owner.get().hidden) {
                                    owner.get().adapter.removeFirstAndNotify();
                                } else {
                                    owner.get().adapter.removeFirstMessage();
                                }
                            }
                            // 更新 RecyclerView 数据源
                            if (owner.get().isResumed() && !owner.get().hidden) {
                                owner.get().adapter.insertMessage(message);
                            } else {
                                owner.get().adapter.addMessage(message);
                            }
                        }
                        break;
                }
            }
        }
    }


}
