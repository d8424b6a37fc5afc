/*
 * Shows a live room's private chat in a RecyclerView. Built SpanMessages arrive in
 * addPendingMessage and queue in pendingMessages. A worker thread started in onCreate hands one
 * per 50 ms tick to the handler, which caps the list at 51 entries and inserts with or without
 * notifying depending on visibility. Unlike the public chat it accepts any first message, and each
 * sendMessage call raises a counter reported to an optional CountListener. onDestroy unregisters
 * from EventBus and then calls release.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.LiveGGActivity;
import com.cydero.m95xiu.bean.NormalEvent;
import com.cydero.m95xiu.fragment.BaseFragment;
import com.cydero.m95xiu.live.ScrollingLayoutManager;
import com.cydero.m95xiu.live.adapter.ChatMessageAdapter;
import com.cydero.m95xiu.live.level.ChatMessageBuilder;
import com.cydero.m95xiu.live.level.ChatMessageBuilder.MessageCallback;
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

public class WhisperChatFragment extends BaseFragment implements OnClickListener, MessageCallback {
	
	private RecyclerView recyclerView;
	// 对话列表
	private List<SpanMessage> messages;
	
	private ChatMessageAdapter adapter;

    private ChatMessageBuilder chatHelper;

	// 是否释放资源
	private volatile boolean released;

	/**
	 * Told the running total after each counted sendMessage call.
	 */
	public interface CountListener {

		void onCountChanged(int count);
	}

	private CountListener countListener;
	/**
	 * Counts dispatched payloads, not displayed messages; setMessageCount sets the base, e.g. 3
	 * followed by one sendMessage reports 4.
	 */
	private int messageCount = 0;

    /**
     * Holds the inverse of the last setUserVisibleHint value; onHiddenChanged leaves it alone.
     */
    private boolean hidden;

    public void setCountListener(CountListener countListener) {
        this.countListener = countListener;
    }

    public void setMessageCount(int messageCount) {
        this.messageCount = messageCount;
    }

    /**
     * Synchronized because addPendingMessage appends while the worker thread reads and removes the
     * head.
     */
    private List<SpanMessage> pendingMessages = Collections.synchronizedList(new LinkedList<SpanMessage>());
	
	/**
	 * 消息处理线程
	 */
    private void startMessageThread() {
        new Thread() {
            @Override
            public void run() {
                // Polls every 50 ms. Since release keeps the handler non-null, the thread exits
                // only through the released flag.
                while (!released) {
                    if (!pendingMessages.isEmpty()) {
                        if (handler == null || released) {
                            return;
                        }

                        // Waits while a layout is pending; the head stays queued and is retried 50
                        // ms later, so order is kept.
                        if (recyclerView != null && !recyclerView.isLayoutRequested()) {
                            // Only this thread removes entries, so the head read here is the one
                            // removed next.
                            Message message = handler.obtainMessage(220, pendingMessages.get(0));
                            handler.sendMessage(message);
                            pendingMessages.remove(0);
                        }
                    }
                    SystemClock.sleep(50);
                }
            }
        }.start();
    }
	
	/**
	 * Stores anchorId under "anchor_id"; nothing in this class reads it back.
	 */
	public static WhisperChatFragment newInstance(int anchorId) {
		Bundle bundle = new Bundle();
		bundle.putInt("anchor_id", anchorId);
		WhisperChatFragment f = new WhisperChatFragment();
		f.setArguments(bundle);
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		title = "私聊";
		super.onCreate(savedInstanceState);
		setChildFragment(true);
		// handler is declared further down but set at field initialization, before onCreate runs,
		// so the thread can use it at once.
		startMessageThread();
		EventBus.getDefault().register(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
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

    private void initViews() {
		ScrollingLayoutManager layoutManager = new ScrollingLayoutManager(getActivity());
		recyclerView = (RecyclerView)rootView.findViewById(R.id.rv_recyclerview);
		messages = new ArrayList<>();
		
		layoutManager.setOrientation(1);
		
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new ChatMessageAdapter(activity, messages, rootView);
        layoutManager.setScrollListener(adapter);
		recyclerView.setAdapter(adapter);
		
		// Gets this fragment as both its click listener and message callback.
		chatHelper = new ChatMessageBuilder((LiveGGActivity) activity, this, this);
	}
	
	/**
	 * 释放所有资源
	 */
	public void release() {
		released = true;
		if (adapter != null) {
			// Empties the displayed list before queued handler messages are removed; handler
			// itself stays set.
			adapter.clear();
		}
		if (handler != null) {
			// 取消所有未完成的消息
			handler.removeCallbacksAndMessages(null);
		}
		if (adapter != null) {
			adapter.release();
		}
	}

	public void sendMessage(TypedPayload payload) {
		// Payloads passed before initViews are neither dispatched nor counted.
		if (payload == null || messages == null) return;
		chatHelper.dispatchMessage(payload);
		// Counted at dispatch time, before anything is shown.
		messageCount++;
		if (countListener != null) {
			countListener.onCountChanged(messageCount);
		}
		
	}

    @Override
    public void addPendingMessage(SpanMessage msg) {
        // Rejects null messages and those with empty text.
        if (msg == null || TextUtils.isEmpty(msg.text) || handler == null) return;
        pendingMessages.add(msg);
    }
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		default:
            // Views carry the clicked user as their tag; others are ignored.
            if (v.getTag() != null && v.getTag() instanceof UserInfo2) {
				((LiveGGActivity) activity).handleClickAction((UserInfo2) v.getTag());
            }
			break;
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventLiveSendedPublicMessage(NormalEvent.LiveSendedWhisperMessage event) {
	    //私聊，滚动到底端
        adapter.scrollToBottom(true);
	}

	@Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Runs after unregistering, so no scroll event reaches the adapter after it is released.
        release();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.showLatestOrNotify();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Refreshes only on a hidden-to-visible change, showing items added silently meanwhile.
        if (hidden && isVisibleToUser && adapter != null) {
            adapter.showLatestOrNotify();
        }
        hidden = !isVisibleToUser;
    }

    /**
     * Bound to the Looper of the constructing thread; only what 220 is acted on.
     */
    private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 220:
                if (messages == null) break;

                SpanMessage message = (SpanMessage) msg.obj;

                // No type gate here; once 51 entries exist the oldest is dropped before adding, so
                // the count stays at 51.
                if (messages.size() >= 51) {
                    if (isResumed() && !hidden) {
                        adapter.removeFirstAndNotify();
                    } else {
                        adapter.removeFirstMessage();
                    }
                }

                // Visible views get the notifying insert; otherwise items are added silently and
                // shown later by showLatestOrNotify.
                if (isResumed() && !hidden) {
                    adapter.insertMessage(message);
                } else {
                    adapter.addMessage(message);
                }
				break;
			default:
				break;
			}
		};
	};

}
