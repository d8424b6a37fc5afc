/*
 * Shows a live room's public chat list, along with broadcast, shade and slide effects, a one-tap
 * gift button and a timed gathering entry. The ChatMessageBuilder turns each TypedPayload into
 * SpanMessages and hands them back through addPendingMessage, which puts them in a synchronized
 * queue. A PublicDispatchThread takes the head of that queue at most once every 50 ms, and only
 * when the RecyclerView has no layout pending. It sends that message to PublicChatHandler as what
 * 220, and the handler caps the list and appends through the adapter. onCreate starts the thread,
 * initViews builds the views and the builder, and release stops the handler and the thread.
 */
package com.cydero.m95xiu.live.audience;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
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
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cj.xinhai.show.pay.helper.ImageLoader;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.LiveRoomActivity;
import com.cydero.m95xiu.bean.AnchorBean;
import com.cydero.m95xiu.bean.NormalEvent;
import com.cydero.m95xiu.db.bean.GiftBean;
import com.cydero.m95xiu.fragment.BaseFragment;
import com.cydero.m95xiu.live.BroadcastOverlay;
import com.cydero.m95xiu.live.ChatBannerView;
import com.cydero.m95xiu.live.GiftPanelController;
import com.cydero.m95xiu.live.LevelBannerView;
import com.cydero.m95xiu.live.ScrollingLayoutManager;
import com.cydero.m95xiu.live.adapter.ChatMessageAdapter;
import com.cydero.m95xiu.live.chat.ChatClient;
import com.cydero.m95xiu.live.gift2.GiftManager;
import com.cydero.m95xiu.live.level.ChatMessageBuilder;
import com.cydero.m95xiu.live.level.LevelConfig;
import com.cydero.m95xiu.live.message.SpanMessage;
import com.cydero.m95xiu.live.model.LiveChatMessage;
import com.cydero.m95xiu.live.model.SenderInfo;
import com.cydero.m95xiu.live.model.TypedPayload;
import com.cydero.m95xiu.live.model.UserInfo2;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.AppPreferences;
import com.cydero.m95xiu.util.LiveUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the builder's message callback, the broadcast overlay's listener and the gift receiver
 * listener, so those collaborators call back into this fragment.
 */
public class PublicChatFragment2 extends BaseFragment implements View.OnClickListener, BroadcastOverlay.BroadcastListener, ChatMessageBuilder.MessageCallback, GiftPanelController.ReceiverListener {
    /**
     * Passed to ChatMessageAdapter in initViews. The UI handler reads its size to decide whether
     * to admit a message and when to drop the oldest one.
     */
    private List<SpanMessage> messages;
    private ChatMessageAdapter adapter;
    private RecyclerView recyclerView;

    /**
     * The user a gift from the gift button goes to. It starts as the anchor (or an empty
     * UserInfo2) and is replaced whenever onReceiverSelected gets a non-null item.
     */
    private UserInfo2 currentUser;
    /**
     * 广播视图管理
     */
    private BroadcastOverlay broadcastManager;

    /**
     * 阴影播放效果
     */
    private ChatBannerView shadeEffect;
    /**
     * 滑动播放效果
     */
    private LevelBannerView slideEffect;
    /**
     * 播放效果的父控件
     */
    private FrameLayout shadeParent;
    private RelativeLayout slideParent;
    private RelativeLayout broadcastLayout;
    private RelativeLayout collectionLayout;
    private TextView giftCountView;
    private TextView collectNameView;
    private ImageView collectionIcon;
    /**
     * The gift and count that the gift button sends. setGift keeps giftCount at 1 or more.
     */
    private int giftId;
    private int giftCount;
    public static final int GIFT_ICON_SIZE = AndroidUtils.dpToPx(22f);
    private ChatMessageBuilder sender;
    /**
     * 播放效果类型状态
     */
    private LevelConfig.ViewVisibilityState effectState;
    /**
     * Only reported by isReady. onCreate resets it to false before super.onCreate.
     */
    private boolean ready;
    private int anchorId;
    /**
     * Time of the last keep-alive or of the last message the handler displayed. The 3-minute
     * runnable compares against it.
     */
    private long lastRefreshTime;
    private int collectRoomId;
    /*clear the memory to release the bitmap resource*/
    private Bitmap cachedBitmap;

    /**
     * Written by addPendingMessage and read and removed by the dispatch thread, so it is wrapped
     * as a synchronized list.
     */
    private List<SpanMessage> pendingMessages = Collections.synchronizedList(new LinkedList<SpanMessage>());
    /**
     * destroyed is set by release and makes the dispatch thread return. hidden follows
     * setUserVisibleHint and decides whether the adapter notifies at once or only stores the
     * message.
     */
    private boolean destroyed, hidden;
    /**
     * Time of the last accepted gift tap, used by isGiftAllowed. It starts at 0, so the first tap
     * always passes.
     */
    private long lastGiftTime;

    /**
     * ui handler
     */
    private Handler uiHandler = new PublicChatHandler(this);

    /**
     * Starts a new thread on each call. Only onCreate calls it, and release stops the thread
     * through dispatchThread.
     */
    private void startDispatchThread() {
        dispatchThread = new PublicDispatchThread(this);
        dispatchThread.start();
    }

    private PublicDispatchThread dispatchThread;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        title = "\u516c\u804a";
        ready = false;
        super.onCreate(savedInstanceState);
        // initAnchor and startDispatchThread run after super.onCreate, which is where activity is
        // expected to be available.
        setChildFragment(true);
        initAnchor();
        startDispatchThread();
        // The user tool value is requested here and again in onActivityCreated, each time only if
        // a socket client exists.
        ChatClient chatClient = ((LiveRoomActivity) activity).getSocketClient();
        if (chatClient != null) {
            chatClient.requestUserToolValue();
        }

        // Registers for the scroll events below. onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    /**
     * 初始化主播信息
     */
    private void initAnchor() {
        // An empty UserInfo2 keeps currentUser non-null even when the activity is not a
        // LiveRoomActivity or has no anchor.
        currentUser = new UserInfo2();
        if (activity != null && activity instanceof LiveRoomActivity) {
            AnchorBean anchor = ((LiveRoomActivity) activity).getAnchor3();
            if(uiHandler != null){
                // Registers as the gift manager's receiver listener 100 ms later on the UI
                // handler. If the gift manager is still null at that moment, nothing retries.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(((LiveRoomActivity) activity).getGiftManager() != null)
                        {
                            ((LiveRoomActivity) activity).getGiftManager().setReceiverListener(PublicChatFragment2.this);
                        }
                    }
                },100);
            }
            if (anchor != null) {
                anchorId = anchor.anchorId;
                currentUser.setUserId(anchor.anchorId);
                currentUser.setNickName(anchor.anr_nick_name);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stores rootView for initViews. The null parent means the root gets no layout params from
        // container.
        return rootView = inflater.inflate(R.layout.f_live_public_chat, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        // initViews runs first because it needs rootView from onCreateView and the activity.
        ChatClient chatClient = ((LiveRoomActivity) getActivity()).getSocketClient();
        if (chatClient != null) {
            chatClient.requestUserToolValue();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_gift_count:
                // 调用activity的送礼方法
                int sendGift = ((LiveRoomActivity) activity).checkGiftSendable(false, giftId, giftCount, currentUser.getUserId());
                if (sendGift != 0) {
                    if (isGiftAllowed()) {
                        if (sendGift == 1) {
                            if (((LiveRoomActivity) activity).getSocketClient() != null) {
                                ((LiveRoomActivity) activity).getSocketClient().sendGift(giftId, giftCount, AppPreferences.getInstance().getUser().getuSessionId(), currentUser.getUserId());
                            }
                        } else {
                            if (((LiveRoomActivity) activity).getSocketClient() != null) {
                                ((LiveRoomActivity) activity).getSocketClient().sendBackpackGift(giftId, giftCount, AppPreferences.getInstance().getUser().getuSessionId(), currentUser.getUserId());
                            }
                        }
                    } else {
                        AndroidUtils.showToast(activity, "\u54e5\u54e5\u4f60\u9001\u793c\u592a\u5feb\u5566...");
                    }
                }
                break;
            case R.id.rl_collection:
                // Enters the gathering room with a 200 ms pop animation that scales 1 to 1.2
                // around the centre. If the gathering room is already this anchor's room, it only
                // shows a toast.
                if (collectRoomId != anchorId) {
                    ScaleAnimation animation = new ScaleAnimation(1, 1.2f, 1, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
                    animation.setDuration(200);
                    v.startAnimation(animation);
                    LiveUtil.enterRoomByUid(activity, collectRoomId);
                } else {
                    AndroidUtils.showToast(activity, "\u60a8\u5df2\u7ecf\u5728\u96c6\u7ed3\u7684\u623f\u95f4\u5185");
                }
                break;
            default:
                // Handles views tagged with a UserInfo2, such as list items forwarded through
                // onItemClick2.
                if (v.getTag() != null && v.getTag() instanceof UserInfo2) {
                    UserInfo2 userInfo2 = (UserInfo2) v.getTag();
                    ((LiveRoomActivity) activity).handleUserAction(userInfo2);
                }
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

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
        // The adapter receives the layout manager's scroll callbacks.
        layoutManager.setScrollListener(adapter);
        recyclerView.setAdapter(adapter);

        // 广播视图管理
        broadcastLayout = (RelativeLayout) rootView.findViewById(R.id.rl_broatcast);
        broadcastManager = new BroadcastOverlay(rootView, this);

        // 阴影、滑动效果的父控件
        shadeParent = (FrameLayout) rootView.findViewById(R.id.fl_shadeParent);
        slideParent = (RelativeLayout) rootView.findViewById(R.id.fl_slideParent);

        // 集结浮层
        collectionLayout = (RelativeLayout) rootView.findViewById(R.id.rl_collection);
        // 礼物浮窗
        giftCountView = (TextView) rootView.findViewById(R.id.tv_gift_count);
        collectNameView = (TextView) rootView.findViewById(R.id.tv_collect_name);
        collectionIcon = (ImageView) rootView.findViewById(R.id.iv_icon_collection);
        shadeParent = (FrameLayout) rootView.findViewById(R.id.fl_shadeParent);

        giftCountView.setOnClickListener(this);
        collectionLayout.setOnClickListener(this);
        broadcastLayout.setEnabled(false);

        // Effect state starts at AE_INIT.
        effectState = LevelConfig.ViewVisibilityState.AE_INIT;

        //初始化礼物
        giftId = 506;
        giftCount = 1;
        setGift(giftId, giftCount);
        //重置时间
        lastRefreshTime = 0;
        if (uiHandler != null) {
            // Posted rather than run directly, so the first run comes after initViews returns and
            // sender is set. Because lastRefreshTime is 0, that first run sends a keep-alive at
            // once, then repeats every 180000 ms. Any message shown in between moves
            // lastRefreshTime forward: a message at 100 s makes the check at 180 s see 80 s and
            // skip.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    long now = System.currentTimeMillis();
                    if (now - lastRefreshTime >= 3 * 60 * 1000) {
                        lastRefreshTime = now;
                        sendKeepAlive();
                    }
                    if (uiHandler != null)
                        uiHandler.postDelayed(this, 3 * 60 * 1000);
                }
            });
        }
        sender = new ChatMessageBuilder((LiveRoomActivity) activity, this, this);
    }

    /**
     * Accepts a tap only if 500 ms or more separate it from the last accepted one, and rejected
     * taps do not move the window. With last = 1000, a tap at 1300 gives 300 and is refused, while
     * a tap at 1600 is accepted and sets last to 1600. Math.abs also accepts a clock that jumped
     * back by 500 ms or more.
     */
    private boolean isGiftAllowed() {
        long current = System.currentTimeMillis();
        final long span = 500;
        if (Math.abs(current - lastGiftTime) >= span) {
            lastGiftTime = current;
            return true;
        }
        return false;
    }

    /**
     * 显示广播消息
     */
    public synchronized void showBroadcast(LiveChatMessage spanMessage) {
        if (spanMessage != null && broadcastManager != null) {
            broadcastManager.submitMessage(spanMessage);
        }
    }

    /**
     * 显示阴影风格效果的消息
     */
    public synchronized void showShadeEffect(LiveChatMessage spanMessage) {
        if (spanMessage != null) {
            // The banner view is created on the first message, inside shadeParent.
            if (shadeEffect == null)
                shadeEffect = new ChatBannerView((LiveRoomActivity) activity, shadeParent);
            shadeEffect.addMessage(spanMessage);
        }
    }

    /**
     * 滑动风格效果的消息
     */
    public synchronized void showSlideEffect(LiveChatMessage spanMessage) {
        if (spanMessage != null) {
            // Created on the first message, inside slideParent.
            if (slideEffect == null)
                slideEffect = new LevelBannerView((LiveRoomActivity) activity, slideParent);
            slideEffect.addMessage(spanMessage);
        }
    }

    public void setGift(int giftId, int giftCount) {
        this.giftId = giftId;
        this.giftCount = giftCount < 1 ? 1 : giftCount;
        // Shows a placeholder icon at once. The loader callback later swaps in the gift bitmap and
        // makes the button visible. If the bitmap is null, the placeholder and the visibility stay
        // as they are.
        Drawable rightDrawable = activity.getResources().getDrawable(R.drawable.show_gift_normal);
        rightDrawable.setBounds(0, 0, GIFT_ICON_SIZE, GIFT_ICON_SIZE);
        giftCountView.setCompoundDrawables(rightDrawable, null, null, null);
        GiftBean gift = GiftManager.getInstance().getGiftBean(giftId);
        if (gift != null) {
            ImageLoader.loadImageWithListener(this, gift.getGiftImage(), new ImageLoader.ImageLoadListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                    if (bitmap != null && giftCountView != null) {
                        giftCountView.setVisibility(View.VISIBLE);
                        Drawable rightDrawable = new BitmapDrawable(bitmap);
                        rightDrawable.setBounds(0, 0, GIFT_ICON_SIZE, GIFT_ICON_SIZE);
                        giftCountView.setCompoundDrawables(rightDrawable, null, null, null);
                        // giftCount is read when the image arrives, so the text shows the count
                        // current at that time, for example "x5".
                        giftCountView.setText("x" + PublicChatFragment2.this.giftCount);
                    }
                }
            });
        } else
            giftCountView.setVisibility(View.GONE);
    }

    public boolean isReady() {
        return ready;
    }

    public void release() {
        // Sets destroyed first so the dispatch thread returns on its next look at a non-empty
        // queue. Nulling uiHandler makes addPendingMessage drop new messages and ends the periodic
        // keep-alive.
        destroyed = true;
        if (broadcastManager != null) {
            broadcastManager.release();
            broadcastManager = null;
        }
        if (shadeEffect != null) {
            shadeEffect.release();
            shadeEffect = null;
        }
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }
        if (messages != null && !messages.isEmpty()) {

        }
        if (cachedBitmap != null) {
            cachedBitmap.recycle();
            cachedBitmap = null;
        }
        if (adapter != null) {
            adapter.release();
        }
        dispatchThread.requestStop();
    }

    /**
     * 构造类型为 -4 的消息并交给消息构建器处理
     */
    public void sendKeepAlive() {
        // The UI handler admits a message into an empty list only when its span type is -4, the
        // same type set on this packet. index is 0 and selected carries the current login state.
        TypedPayload pack = new TypedPayload();
        pack.setType(-4);
        SenderInfo info = new SenderInfo();
        info.index = 0;
        info.selected = AppPreferences.getInstance().isLogin();
        pack.setData(info);
        sendPacket(pack);
    }

    public void sendPacket(TypedPayload pack) {
        // Does nothing before initViews has run, because messages is null until then. That also
        // guarantees sender is non-null when it is used.
        if (pack != null && messages != null) {
            sender.dispatchMessage(pack);
        }
    }

    public void showCollectEntry(String text, int rid) {
        // Shows the gathering entry with its icon animation, and a posted task hides it after 5000
        // ms. collectRoomId is what onClick compares with anchorId.
        this.collectRoomId = rid;
        collectionLayout.setVisibility(View.VISIBLE);
        collectionIcon.clearAnimation();
        AnimationDrawable animationDrawable = (AnimationDrawable) collectionIcon.getDrawable();
        if (animationDrawable != null)
            animationDrawable.start();
        collectNameView.setText(text + "");
        if (uiHandler != null)
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    collectionIcon.clearAnimation();
                    collectionLayout.setVisibility(View.GONE);
                }
            }, 5000);
    }

    @Override
    public void onReceiverSelected(UserInfo2 item) {
        // A null item keeps the previous receiver.
        if (item != null) {
            currentUser = item;
        }
    }

    @Override
    public void onShow() {

    }

    @Override
    public void onHide() {

    }

    @Override
    public void onItemClick2(View view) {
        onClick(view);
    }

    @Override
    public void addPendingMessage(SpanMessage msg) {
        // Drops null messages and messages with empty text. After release, when uiHandler is null,
        // it drops everything so nothing piles up for a stopped thread.
        if (msg == null || TextUtils.isEmpty(msg.text))
            return;
        if (uiHandler == null)
            return;
        pendingMessages.add(msg);
    }

    /**
     * Each of these main-thread events scrolls the list to its end.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventLiveSendedPublicMessage(NormalEvent.LiveSendedPublicMessage event) {
        adapter.scrollToBottom(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventLiveSendedGift(NormalEvent.LiveSendedGift event) {
        adapter.scrollToBottom(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventLiveChatOperated(NormalEvent.LiveChatOperated event) {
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
        // Lets the adapter show messages that were stored without notification while the fragment
        // was paused.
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
        // Refreshes only on a change from hidden to visible. hidden starts false, so the first
        // visible hint does not refresh.
        if (hidden && isVisibleToUser && adapter != null)
            adapter.showLatestOrNotify();
        hidden = !isVisibleToUser;
    }

    /**
     * Keeps the fragment only through a weak reference. The loop ends on requestStop or once the
     * fragment is collected, and it returns early if the queue has items while the handler is gone
     * or destroyed is set.
     */
    private static class PublicDispatchThread extends Thread {
        private boolean stopRequested;
        private WeakReference<PublicChatFragment2> owner;

        public PublicDispatchThread(PublicChatFragment2 owner) {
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
                    // The head is sent only while no layout is pending and is removed only after
                    // it is sent. This keeps arrival order, with at most one message per 50 ms
                    // pass.
                    if (owner.get().recyclerView != null &&
                            !owner.get().recyclerView.isLayoutRequested()) {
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
     * Runs on the handler's looper and applies message 220 to the list through the adapter.
     */
    private static class PublicChatHandler extends Handler {
        private WeakReference<PublicChatFragment2> owner;

        public PublicChatHandler(PublicChatFragment2 owner) {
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
                            // While the list is empty, only a span of type -4 gets in, and other
                            // messages are dropped rather than held. Once the list has an entry,
                            // everything is admitted.
                            if (owner.get().messages.size() > 0 || message.span.getType() == -4) {
                                // 限定 RecyclerView 的size，防止撑爆内存。
                                if (owner.get().messages.size() >= 51) {
                                    SpanMessage remove = owner.get().messages.get(0);
                                    if (owner.get().isResumed() && !owner.get().hidden) {
                                        owner.get().adapter

                                                .removeFirstAndNotify();
                                    } else {
                                        owner.get().adapter.removeFirstMessage();
                                    }
                                    // For a removed message with sortOrder 2 that has an icon and
                                    // is unread, the icon reference is cleared while its bitmap is
                                    // still unrecycled.
                                    if (remove.sortOrder == 2 && remove
                                            .icon != null && !remove.isRead) {
                                        if (((BitmapDrawable) remove.icon).getBitmap() != null && !((BitmapDrawable) remove.icon).getBitmap().isRecycled()) {
                                            remove.icon = null;
                                        }
                                    }
                                }
                                // 更新 RecyclerView 数据源
                                if (owner.get().isResumed() && !owner.get().hidden) {
                                    owner.get().adapter.insertMessage(message);
                                } else {
                                    owner.get().adapter.addMessage(message);
                                }
                                // 更新刷新时间
                                owner.get().lastRefreshTime = System.currentTimeMillis();
                            }
                        }
                        break;
                }
            }
        }
    }
}
