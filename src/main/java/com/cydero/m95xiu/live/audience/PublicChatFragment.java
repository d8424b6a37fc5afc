/*
 * Shows a live room's public chat in a RecyclerView and hosts its broadcast, shade and slide
 * overlays plus a one-tap gift button. Built SpanMessages reach addPendingMessage and wait in
 * pendingMessages. A background thread moves one every 50 ms onto the handler, which caps the list
 * at 51 entries and inserts with or without notifying depending on visibility. The list stays
 * empty until a type -4 message arrives; requestInitialMessages builds one, and a repeating
 * handler task calls it after three idle minutes. onCreate starts the thread and event
 * subscription before initViews runs in onActivityCreated, so messages handled earlier are
 * dropped.
 */
package com.cydero.m95xiu.live.audience;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cj.xinhai.show.pay.helper.ImageLoader;
import com.cj.xinhai.show.pay.helper.ImageLoader.ImageLoadListener;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.LiveGGActivity;
import com.cydero.m95xiu.bean.AnchorBean;
import com.cydero.m95xiu.bean.NormalEvent;
import com.cydero.m95xiu.db.bean.GiftBean;
import com.cydero.m95xiu.fragment.BaseFragment;
import com.cydero.m95xiu.live.BroadcastOverlay;
import com.cydero.m95xiu.live.BroadcastOverlay.BroadcastListener;
import com.cydero.m95xiu.live.ChatBannerView;
import com.cydero.m95xiu.live.GiftPanelController.ReceiverListener;
import com.cydero.m95xiu.live.LevelBannerView;
import com.cydero.m95xiu.live.ScrollingLayoutManager;
import com.cydero.m95xiu.live.adapter.ChatMessageAdapter;
import com.cydero.m95xiu.live.gift2.GiftManager;
import com.cydero.m95xiu.live.level.ChatMessageBuilder;
import com.cydero.m95xiu.live.level.ChatMessageBuilder.MessageCallback;
import com.cydero.m95xiu.live.level.LevelConfig.ViewVisibilityState;
import com.cydero.m95xiu.live.message.SpanMessage;
import com.cydero.m95xiu.live.model.LiveChatMessage;
import com.cydero.m95xiu.live.model.SenderInfo;
import com.cydero.m95xiu.live.model.TypedPayload;
import com.cydero.m95xiu.live.model.UserInfo2;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.AppPreferences;
import com.cydero.m95xiu.util.UiConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the ChatMessageBuilder callback, the gift panel's receiver listener and the broadcast
 * overlay listener; pendingMessages is the structure the worker thread shares with these
 * callbacks.
 */
public class PublicChatFragment extends BaseFragment implements OnClickListener, BroadcastListener,
        MessageCallback, ReceiverListener {
	
	private LevelBannerView slideManager;
	
	private RecyclerView recyclerView;
	
	/**
	 * Created in initViews and handed to chatAdapter; while it is null, sendMessage and the
	 * handler ignore their input.
	 */
	private List<SpanMessage> messages;
	
	private ChatMessageAdapter chatAdapter;
	
	private ChatMessageBuilder chatHelper;
	
	//切换对象
	private UserInfo2 anchorInfo;
	// 广播
	private RelativeLayout broadcastLayout;
	
	// 礼物发送
	private TextView giftCountView;
	/**
	 * Gift and count sent by tv_gift_count; set through setGift, which keeps giftCount at 1 or
	 * more.
	 */
	private int giftId;
	private int giftCount;
	
	// 广播管理器
	private BroadcastOverlay broadcastManager;
	
	private RelativeLayout slideParent;
	
	private FrameLayout shadeParent;
	// 遮罩
	private ChatBannerView shadeManager;
	
	// 动画状态
	private ViewVisibilityState animState;
	
	// 是否释放资源
	private volatile boolean released;
	// 上次活跃时间
	private long lastActivityTime;
	private long lastGiftTime;

	/**
	 * Holds the inverse of the last setUserVisibleHint value; onHiddenChanged does not update it.
	 */
	private boolean hidden;

	/**
	 * Synchronized because addPendingMessage appends while the worker thread reads and removes the
	 * head.
	 */
	private List<SpanMessage> pendingMessages = Collections.synchronizedList(new LinkedList<SpanMessage>());
	
	/**
	 * Stores anchorId under "anchor_id" in the arguments; the gift receiver is taken from the
	 * activity in initAnchor instead.
	 */
	public static PublicChatFragment newInstance(int anchorId) {
		Bundle bundle = new Bundle();
		bundle.putInt("anchor_id", anchorId);
		PublicChatFragment f = new PublicChatFragment();
		f.setArguments(bundle);
		return f;
	}

	/**
	 * 消息处理线程
	 */
	private void startMessageThread() {
		// Polls every 50 ms for the whole life of the fragment. It exits once the handler is
		// gone or the fragment is released or destroyed, whether or not messages are pending.
		new Thread() {
            @Override
            public void run() {
                while (true) {
                    Handler h = handler;
                    if (h == null || released) return;
                    if (!pendingMessages.isEmpty()) {

                        // Waits while a layout pass is pending; the message stays at the head and
                        // is retried on the next 50 ms tick, so arrival order is kept.
                        if (recyclerView != null && !recyclerView.isLayoutRequested()) {
                            // Only this thread removes entries, so the head read here is the one
                            // removed below even if addPendingMessage appends meanwhile.
                            Message message = h.obtainMessage(220, pendingMessages.get(0));
                            h.sendMessage(message);
                            pendingMessages.remove(0);
                        }
                    }
                    SystemClock.sleep(50);
                }
            }
        }.start();
	}
	
	/**
	 * Runs on the Looper of the thread that constructs the fragment; release sets it to null,
	 * which ends the worker thread, stops the periodic task and makes addPendingMessage drop
	 * input.
	 */
	private volatile Handler handler=new Handler(){
        @Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 220:
			    if (messages == null) break;
                SpanMessage message = (SpanMessage) msg.obj;

                // Until the list holds something, only a type -4 message is accepted; anything
                // else arriving first is discarded, not kept for later.
                if (messages.size() > 0 || message.span.getType() == -4) {
                    // At 51 entries the oldest is removed before the new one is added, so the
                    // count goes back to 51 and never exceeds it.
                    if (messages.size() >= 51) {
                        SpanMessage spanMessage = messages.get(0);
                        // Visible views get the notifying removal; otherwise the list changes
                        // silently and showLatestOrNotify catches up in onResume or
                        // setUserVisibleHint.
                        if (isResumed() && !hidden) {
                            chatAdapter.removeFirstAndNotify();
                        } else {
                            chatAdapter.removeFirstMessage();
                        }

                        // For a dropped unread entry with sortOrder 2 whose bitmap is still
                        // unrecycled, the icon reference is cleared; the icon must be a
                        // BitmapDrawable here or the cast throws.
                        if (spanMessage.sortOrder == 2 && spanMessage.icon != null && !spanMessage.isRead) {
                            BitmapDrawable bitmapDrawable = (BitmapDrawable) spanMessage.icon;
                            if (bitmapDrawable.getBitmap() != null && !bitmapDrawable.getBitmap().isRecycled()) {
                                spanMessage.icon = null;
                            }
                        }
                    }

                    if (isResumed() && !hidden) {
                        chatAdapter.insertMessage(message);
                    } else {
                        chatAdapter.addMessage(message);
                    }

                    // Marks activity so the three-minute task in initViews does not inject another
                    // type -4 message.
                    lastActivityTime = System.currentTimeMillis();
                }
				break;
			}
		};
	};

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		title = "公聊";
		super.onCreate(savedInstanceState);
		setChildFragment(true);
		initAnchor();
		// The thread needs only handler and pendingMessages, both set at field initialization, so
		// it can start before any view exists.
		startMessageThread();
		// Registered here and unregistered in onDestroy.
		EventBus.getDefault().register(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.f_live_public_chat, null);
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
	}

	@Override
	public void onClick(View v) {
	    int id = v.getId();
        switch (id) {
            case R.id.tv_gift_count:
            	// A result of 0 sends nothing; 1 sends through sendGift and any other nonzero
            	// value through sendBackpackGift, both addressed to anchorInfo.
            	int result =((LiveGGActivity)activity).checkGiftSendable(false, giftId, giftCount);
        		if(result!=0){
        			// Allows one send per 500 ms; a faster tap only shows a toast.
        			if(canSendGift()){
        				if(result==1){		
        					if(((LiveGGActivity)activity).getSocketClient()!=null){
        						((LiveGGActivity)activity).getSocketClient().sendGift(giftId, giftCount, AppPreferences.getInstance().getUser().getuSessionId(), anchorInfo.getUserId());
        					}
        				}else{
        					if(((LiveGGActivity)activity).getSocketClient()!=null){
        						((LiveGGActivity)activity).getSocketClient().sendBackpackGift(giftId, giftCount, AppPreferences.getInstance().getUser().getuSessionId(), anchorInfo.getUserId());
        					}
        				}        				
        			}else{
        				AndroidUtils.showToast(activity, "哥哥你送礼太快啦...");
        			}
        		}
                break;
            default:
        		// Other views carry the clicked user as their tag; onItemClick2 routes adapter
        		// clicks here too.
        		if (v.getTag() != null && v.getTag() instanceof UserInfo2) {
					((LiveGGActivity)activity).handleClickAction((UserInfo2)v.getTag());
        		}
                break;
        }
	}
	
	/**
	 * 分发广播
	 */
    public synchronized void dispatchBroadcast(LiveChatMessage msg) {
		// Null messages are ignored, as are calls before initViews or after release, when
		// broadcastManager is null.
		if (msg == null) return;
		
		if (broadcastManager != null) {
			broadcastManager.submitMessage(msg);
		}
	}
	
	public synchronized void dispatchShade(LiveChatMessage msg) {
		if (msg == null) return;
		
		// Created on first use, so it needs shadeParent from initViews; release discards it and
		// the next message builds a new one.
		if (shadeManager == null) {
			shadeManager = new ChatBannerView(activity, shadeParent);
		}
		shadeManager.addMessage(msg);			
	}
	
    public synchronized void dispatchSlide(LiveChatMessage msg) {
        if (msg == null) return;

        // Built lazily like the shade overlay, but release leaves this one in place.
        if (slideManager == null) {
            slideManager = new LevelBannerView(activity, slideParent);
        }
        slideManager.addMessage(msg);
    };
	
	private void initViews() {
		ScrollingLayoutManager layoutManager = new ScrollingLayoutManager(getActivity());
		recyclerView = (RecyclerView)rootView.findViewById(R.id.rv_recyclerview);
		messages = new ArrayList<>();
		
		// 1 is the value of LinearLayoutManager.VERTICAL.
		layoutManager.setOrientation(1);
		
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		chatAdapter = new ChatMessageAdapter(activity, messages, rootView);
		// The adapter receives the layout manager's scroll events and works on the messages list
		// it was constructed with.
		layoutManager.setScrollListener(chatAdapter);
		recyclerView.setAdapter(chatAdapter);
		
		broadcastLayout = (RelativeLayout)rootView.findViewById(R.id.rl_broatcast);
		broadcastManager = new BroadcastOverlay(rootView, this);
		
		shadeParent = (FrameLayout)rootView.findViewById(R.id.fl_shadeParent);
		
		slideParent=(RelativeLayout)rootView.findViewById(R.id.fl_slideParent);
		
		giftCountView = (TextView)rootView.findViewById(R.id.tv_gift_count);
		shadeParent = (FrameLayout)rootView.findViewById(R.id.fl_shadeParent);
		giftCountView.setOnClickListener(this);
		broadcastLayout.setEnabled(false);
		animState = ViewVisibilityState.AE_INIT;
		//礼物初始化为ID是103的
		giftId = 103;
		giftCount = 1;
		// Applies the default gift 103 x1; this needs giftCountView, so it must follow the lookup
		// above.
		setGift(giftId, giftCount);

		lastActivityTime = 0;
		// 每三分钟模拟一个消息
		handler.post(new Runnable() {
			@Override
			public void run() {
				// First run: lastActivityTime is 0, so the gap exceeds 180000 ms and a type -4
				// message is requested at once, which unlocks the empty list; later runs fire only
				// after three minutes without an inserted message.
				long now = System.currentTimeMillis();
				if (now - lastActivityTime >= 3 * 60 * 1000) {
					lastActivityTime = now;
					requestInitialMessages();
				}
				// Reschedules itself every 180000 ms until release nulls handler.
				if(handler != null){
					handler.postDelayed(this, 3 * 60 * 1000);
				}
			}
		});
		
		// sendMessage uses chatHelper, and it returns early until initViews has created messages.
		chatHelper = new ChatMessageBuilder((LiveGGActivity)activity, this,this);
	}
	
	private void initAnchor() {
		anchorInfo = new UserInfo2();
		if(activity!=null && activity instanceof LiveGGActivity){
			AnchorBean anchorBean = ((LiveGGActivity)activity).getAnchor2();
			if(handler!=null){
				// Delayed 100 ms, so the listener is registered on a later handler pass after
				// onCreate returns.
				handler.postDelayed(new Runnable(){
					@Override
					public void run() {
						if(((LiveGGActivity)activity).getGiftPanel() != null){
							((LiveGGActivity)activity).getGiftPanel().setReceiverListener(PublicChatFragment.this);
						}
					}}, 100);
			}
			// Without an anchor, anchorInfo stays an empty UserInfo2 until onReceiverSelected
			// supplies one.
			if (anchorBean != null) {
				anchorInfo.setUserId(anchorBean.anchorId);
				anchorInfo.setNickName(anchorBean.anr_nick_name);
			}
		}
		
	}

	private static final int FLASH_DELAY_MILLISECONDS = 500;

	private long flashDelayTime;

	// 礼物是否可发
	private boolean canSendGift() {
		long currentTime = System.currentTimeMillis();
		// abs treats a backward clock jump like elapsed time. Example: last send at 1000, a tap at
		// 1300 gives 300 and is refused; at 1600 it gives 600, passes and stores 1600.
		// flashDelayTime starts at 0, so the first tap passes.
		if (Math.abs(currentTime - flashDelayTime) >= FLASH_DELAY_MILLISECONDS) {
			flashDelayTime = currentTime;
			return true;
		} else {
			return false;
		}
	}
	
	// 设置礼物数目
	public void setGift(int giftId, int giftCount) {
		this.giftId = giftId;
		// Counts below 1 become 1, e.g. setGift(103, 0) shows x1.
		this.giftCount = giftCount < 1 ? 1 : giftCount;
		// The default icon shows until the gift image loads; an unknown gift id hides the button
		// instead.
		Drawable icon =activity.getResources().getDrawable(R.drawable.show_gift_normal);
		icon.setBounds(0, 0, UiConstants.giftIconSize, UiConstants.giftIconSize);
		giftCountView.setCompoundDrawables(icon, null, null, null);
		GiftBean gift = GiftManager.getInstance().getGiftBean(giftId);
		
		if (gift != null) {
			ImageLoader.loadImageWithListener(this, gift.getGiftImage(), new ImageLoadListener() {
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					if (loadedImage != null && giftCountView != null) {
						giftCountView.setVisibility(View.VISIBLE);
						Drawable drawable = new BitmapDrawable(loadedImage);
						drawable.setBounds(0, 0, UiConstants.giftIconSize, UiConstants.giftIconSize);

						giftCountView.setCompoundDrawables(drawable, null, null, null);
						// Reads the field when loading completes, so after a quick second setGift
						// the newer count is shown.
						giftCountView.setText("x" + PublicChatFragment.this.giftCount);
			        }
				}
			});			   
		}else{
			giftCountView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 释放所有资源
	 */
	public void release() {
		// Setting released first makes the worker thread exit on its next check.
		released = true;
		if (broadcastManager != null) {
			broadcastManager.release();
			broadcastManager = null;
		}
		
		if (shadeManager != null) {
			shadeManager.release();
			shadeManager = null;
		}
		
		// Clearing the queue before nulling the field stops the periodic task and any message not
		// yet handled.
		if (handler != null) {
			// 取消所有未完成的消息
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		
		if (messages != null && !messages.isEmpty()) {
		}
		
		if (chatAdapter != null) chatAdapter.release();
	}

	// 构造一条类型为 -4 的消息并分发
	public void requestInitialMessages() {
		// Type -4 is the only type the handler accepts into an empty list.
		TypedPayload payload = new TypedPayload();
		payload.setType(-4);

		SenderInfo senderInfo = new SenderInfo();
		senderInfo.index = 0;
        // selected carries whether a user is logged in; index is fixed at 0.
        senderInfo.selected = AppPreferences.getInstance().isLogin();
		payload.setData(senderInfo);
		
		sendMessage(payload);
	}

	public void sendMessage(TypedPayload payload) {
		// Dropped before initViews has created messages; otherwise handed to chatHelper.
		if (payload == null || messages == null) return;
		chatHelper.dispatchMessage(payload);
		
	}
  
	@Override
	public void onReceiverSelected(UserInfo2 selectedUser) {
		if(selectedUser != null){
			// Null selections keep the previous receiver; later sends from tv_gift_count go to
			// this user.
			anchorInfo = selectedUser;
		}
	}

	@Override
	public void onShow() {
		
	}

	@Override
	public void onHide() {
		
	}

	@Override
	public void onItemClick2(View v) {
		onClick(v);
	}

	@Override
	public void addPendingMessage(SpanMessage msg) {
		// Rejects null or empty-text messages and anything after release nulls handler; accepted
		// ones are shown in arrival order by the worker thread.
		if (msg == null || TextUtils.isEmpty(msg.text) || handler == null) return;
		pendingMessages.add(msg);
	}

    // 成功发送公聊
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventLiveSendedPublicMessage(NormalEvent.LiveSendedPublicMessage event) {
        //公聊，滚动到底部
        chatAdapter.scrollToBottom(true);
    }

    // 成功发送礼物
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventLiveSendedGift(NormalEvent.LiveSendedGift event) {
        //礼物，滚动到底部
        chatAdapter.scrollToBottom(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventLiveChatOperated(NormalEvent.LiveChatOperated event) {
        chatAdapter.scrollToBottom(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the worker thread on its next check even if release was never called.
        released = true;
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (chatAdapter != null) {
            // Catches up on items added silently while the fragment was not resumed.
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
        // Refreshes only on a hidden-to-visible change; hidden starts false, so the first visible
        // hint does nothing extra.
        if (hidden && isVisibleToUser && chatAdapter != null) {
            chatAdapter.showLatestOrNotify();
        }
        hidden = !isVisibleToUser;
    }


}
