/*
 * Runs the private chat pane of the fruit-game live room, using the same pipeline as the public
 * pane. Lines queued by addPendingMessage are handed one at a time by a 50 ms polling thread,
 * started in onCreate, to the main-thread handler. The handler drops the oldest entry once 51 are
 * held and inserts the new one, notifying the view only while the pane is visible. Requests go out
 * through a ChatMessageBuilder created in initViews. onDestroy unregisters from EventBus and then
 * tears down the pane through destroy.
 */
package com.cydero.m95xiu.live.fruitgame;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.bean.NormalEvent;
import com.cydero.m95xiu.fragment.BaseFragment;
import com.cydero.m95xiu.live.ScrollingLayoutManager;
import com.cydero.m95xiu.live.adapter.ChatMessageAdapter;
import com.cydero.m95xiu.live.level.ChatMessageBuilder;
import com.cydero.m95xiu.live.message.SpanMessage;
import com.cydero.m95xiu.live.model.TypedPayload;
import com.cydero.m95xiu.live.model.UserInfo2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Takes chat lines and item clicks from ChatMessageBuilder through MessageCallback, and handles
 * clicks on views tagged with a user.
 */
public class WhisperChatFragment extends BaseFragment implements View.OnClickListener, ChatMessageBuilder.MessageCallback {
    private RecyclerView recyclerView;
    private ChatMessageAdapter chatAdapter;

    //message related
    private List<SpanMessage> messageList;
    /**
     * Appended to by addPendingMessage and drained only by the polling thread, so it is
     * synchronized.
     */
    private List<SpanMessage> pendingMessages = Collections.synchronizedList(new LinkedList<SpanMessage>());

    private ChatMessageBuilder requester;

    /**
     * Volatile because destroy writes it on the main thread and the polling loop reads it as its
     * exit condition.
     */
    private volatile boolean destroyed;

    /**
     * Set only in setUserVisibleHint and true while the pane is not visible to the user.
     */
    private boolean hidden;

    private WhisperChatListener listener;

    private int scrollOffset = 0;

    public interface WhisperChatListener {

    }

    public void setListener(WhisperChatListener listener) {
        this.listener = listener;
    }

    public void setScrollOffset(int offset) {
        scrollOffset = offset;
    }

    /**
     * Bound to the Looper of the constructing thread, so adapter changes stay off the polling
     * thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Unlike the public pane, this handler accepts any message, even into an empty
                // list.
                case 220: {
                    if (messageList != null) {
                        SpanMessage spMessage = (SpanMessage) msg.obj;

                        // drop the oldest message once the list is full
                        if (messageList.size() >= 51) {
                            if (isResumed() && !hidden) {
                                chatAdapter.removeFirstAndNotify();
                            } else {
                                chatAdapter.removeFirstMessage();
                            }
                        }
                        // While the pane is paused or hidden, lines are added silently, and
                        // onResume or setUserVisibleHint catches the view up later.
                        if (isResumed() && !hidden) {
                            chatAdapter.insertMessage((SpanMessage) msg.obj);
                        } else {
                            chatAdapter.addMessage((SpanMessage) msg.obj);
                        }

                    }
                    break;
                }
            }
        }
    };

    /**
     * Same 50 ms FIFO polling as the public pane. It waits while recyclerView is null or a layout
     * is pending, and ends once destroyed is set.
     */
    private void startMessageThread() {
        new Thread() {
            public void run() {
                // destroy never clears handler, so the destroyed flag is what ends this loop.
                while (!destroyed) {
                    if (!pendingMessages.isEmpty()) {
                        if (handler != null && !destroyed) {
                            if (recyclerView == null || recyclerView.isLayoutRequested()) {

                            } else {
                                // Appends happen only at the tail and this thread is the only
                                // remover, so get(0) and remove(0) always refer to the same line.
                                Message msg = handler.obtainMessage(220, pendingMessages.get(0));
                                handler.sendMessage(msg);
                                pendingMessages.remove(0);
                            }
                        } else {
                            break;
                        }
                    }
                    SystemClock.sleep(50);
                }
            }
        }.start();
    }

    /**
     * Stores the anchor id under "anchor_id"; this class does not read it back.
     */
    public static WhisperChatFragment newInstance(int anchorId) {
        WhisperChatFragment fragment = new WhisperChatFragment();

        Bundle args = new Bundle();
        args.putInt("anchor_id", anchorId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        title = "私聊";
        super.onCreate(savedInstanceState);
        setChildFragment(true);
        // Starts before the views exist. It waits while recyclerView is null, so early lines stay
        // queued.
        startMessageThread();
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.f_live_whisper_chat_2, null);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Creates the adapter over messageList and the requester that sendRequest uses; both are
     * needed before requests or lines can be shown.
     */
    private void initViews() {
        ScrollingLayoutManager layoutManager = new ScrollingLayoutManager(getActivity());
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_recyclerview);
        messageList = new ArrayList<SpanMessage>();
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new android.support.v7.widget.DefaultItemAnimator());
        chatAdapter = new ChatMessageAdapter(activity, messageList, rootView);
        layoutManager.setScrollListener(chatAdapter);
        recyclerView.setAdapter(chatAdapter);
        requester = new ChatMessageBuilder((LiveFruitGameActivity) activity, this, this);
    }

    public void destroy() {
        // Set first so the polling thread stops handing over lines before the adapter is cleared
        // and released.
        destroyed = true;
        if (chatAdapter != null) {
            chatAdapter.clear();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (chatAdapter != null) {
            chatAdapter.release();
        }
    }

    /**
     * Ignored before initViews, when messageList is still null.
     */
    public void sendRequest(TypedPayload request) {
        if (request != null) {
            if (messageList != null) {
                requester.dispatchMessage(request);
            }
        }

    }

    @Override
    public void addPendingMessage(SpanMessage message) {
        // Null messages and messages with empty text are dropped; the list is synchronized, so
        // callers may be on any thread.
        if (message != null && !TextUtils.isEmpty(message.text)) {
            if (handler != null) {
                pendingMessages.add(message);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Views tagged with a UserInfo2 hand that user to the activity.
            default:
                if (v.getTag() != null && v.getTag() instanceof UserInfo2) {
                    ((LiveFruitGameActivity) activity).handleUserAction((UserInfo2) v.getTag());
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventLiveSendedPublicMessage(NormalEvent.LiveSendedWhisperMessage message) {
        chatAdapter.scrollToBottom(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Runs after unregistering, so no scroll event can reach the adapter after it is released.
        destroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (chatAdapter != null) {
            // Shows lines that were added silently while the fragment was not resumed.
            chatAdapter.showLatestOrNotify();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // hidden still holds the previous state here, so showLatestOrNotify runs only on a change
        // from hidden to visible.
        if (hidden && isVisibleToUser) { // 上次隐藏了
            if (chatAdapter != null) {
                chatAdapter.showLatestOrNotify();
            }
        }
        hidden = !isVisibleToUser;
    }
}
