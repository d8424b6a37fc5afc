/*
 * Runs the public chat pane of the fruit-game live room. Incoming chat lines go from
 * addPendingMessage into a synchronized queue, and a background thread hands the head of that
 * queue to the main-thread handler every 50 ms; the handler trims old entries and inserts the new
 * one into the adapter. The pane also hosts the fruit-game button and the bet dialog it opens,
 * passing lock, bet, reset and result updates to that dialog, and sends gifts to the selected
 * receiver through the activity's game socket. Banner messages reach the overlay, shade and slide
 * views through the forward and dispatch methods. After initViews, a self-reposting runnable sends
 * a keep-alive request whenever no message has been shown for three minutes.
 */
package com.cydero.m95xiu.live.fruitgame;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.bean.AnchorBean;
import com.cydero.m95xiu.bean.NormalEvent;
import com.cydero.m95xiu.fragment.BaseFragment;
import com.cydero.m95xiu.live.BroadcastOverlay;
import com.cydero.m95xiu.live.ChatBannerView;
import com.cydero.m95xiu.live.GiftPanelController;
import com.cydero.m95xiu.live.LevelBannerView;
import com.cydero.m95xiu.live.ScrollingLayoutManager;
import com.cydero.m95xiu.live.adapter.ChatMessageAdapter;
import com.cydero.m95xiu.live.audience.PublicChatFragment2;
import com.cydero.m95xiu.live.gift2.GiftManager;
import com.cydero.m95xiu.live.level.ChatMessageBuilder;
import com.cydero.m95xiu.live.level.LevelConfig;
import com.cydero.m95xiu.live.message.SpanMessage;
import com.cydero.m95xiu.live.model.GiftResult;
import com.cydero.m95xiu.live.model.LiveChatMessage;
import com.cydero.m95xiu.live.model.SenderInfo;
import com.cydero.m95xiu.live.model.TypedPayload;
import com.cydero.m95xiu.live.model.UserInfo2;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.AppPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Receives chat lines and item clicks from ChatMessageBuilder through MessageCallback, banner
 * callbacks from BroadcastOverlay, and receiver choices from the gift panel. Every cast of
 * activity to LiveFruitGameActivity assumes it hosts this fragment.
 */
public class PublicChatFragment extends BaseFragment implements View.OnClickListener, BroadcastOverlay.BroadcastListener, ChatMessageBuilder.MessageCallback, GiftPanelController.ReceiverListener {
    private RecyclerView recyclerView;
    private ChatMessageAdapter chatAdapter;

    //message related
    private List<SpanMessage> messageList;
    /**
     * Written by addPendingMessage on the caller's thread and drained by the polling thread, which
     * is why the list is synchronized. LinkedList keeps remove(0) cheap.
     */
    private List<SpanMessage> pendingMessages = Collections.synchronizedList(new LinkedList<SpanMessage>());

    //gift panel view
    private TextView giftCountView;


    //broadcast related view
    private BroadcastOverlay broadcastOverlay;
    private FrameLayout shadeParent;
    private ChatBannerView shadeView;
    private RelativeLayout slideParent;
    private LevelBannerView slideView;
    private RelativeLayout broadcastLayout;


    //parameters of gift
    private int giftId;
    /**
     * setGift keeps this at 1 or more.
     */
    private int giftCount;

    private LevelConfig.ViewVisibilityState gameState;

    /**
     * Updated only in setUserVisibleHint and true while the pane is not visible to the user. It
     * decides whether adapter changes notify the RecyclerView at once or are applied silently.
     */
    private boolean hidden;

    private ChatMessageBuilder requester;
    /**
     * Time the last chat line was inserted. The keep-alive runnable compares against it, so steady
     * traffic holds back keep-alives.
     */
    private long lastRefreshTime;

    /**
     * Volatile because destroy() writes it on the main thread and the polling thread reads it.
     */
    private volatile boolean destroyed;
    private ImageView fruitGameButton;

    /**
     * Receiver of gifts sent from the gift button. initAnchorInfo sets it to the anchor, and
     * onReceiverSelected replaces it.
     */
    private UserInfo2 betTarget;

    /**
     * Mirrors the last updateLockStatus call and is passed to each new FruitGameDialog, so a
     * dialog opened later starts in the right lock state.
     */
    private boolean locked = false;

    private FruitGameDialog betDialog;

    /**
     * Built without a Looper argument, so it runs on the Looper of the thread that constructs the
     * fragment. All adapter changes happen here rather than on the polling thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 220 is the code the polling thread uses for a chat line ready to display.
                case 220: {
                    if (messageList != null) {
                        SpanMessage spMessage = (SpanMessage) msg.obj;
                        // While messageList is empty, only a message whose span type is -4 is
                        // accepted; any other message arriving then is dropped, not queued again.
                        if (messageList.size() > 0 || spMessage.span.getType() == -4) {

                            // drop the oldest message once the list is full
                            if (messageList.size() >= 51) {
                                SpanMessage oldMessage = messageList.get(0);
                                // When the pane is resumed and visible, the removal is animated
                                // and notified. Otherwise the data changes silently, and onResume
                                // or setUserVisibleHint later calls showLatestOrNotify to catch
                                // the view up.
                                if (isResumed() && !hidden) {
                                    chatAdapter.removeFirstAndNotify();
                                } else {
                                    chatAdapter.removeFirstMessage();
                                }
                                // For an evicted unread message with sortOrder 2 whose bitmap is
                                // still live, only the icon reference is dropped; the bitmap
                                // itself is not recycled here.
                                if (oldMessage.sortOrder == 2 && oldMessage.icon != null && !oldMessage.isRead) {
                                    BitmapDrawable drawable = (BitmapDrawable) oldMessage.icon;
                                    if (drawable.getBitmap() != null && !drawable.getBitmap().isRecycled()) {
                                        oldMessage.icon = null;
                                    }
                                }
                            }

                            if (isResumed() && !hidden) {
                                chatAdapter.insertMessage((SpanMessage) msg.obj);
                            } else {
                                chatAdapter.addMessage((SpanMessage) msg.obj);
                            }
                            // Pushes back the next keep-alive: the runnable sends one only after
                            // three minutes without an insert.
                            lastRefreshTime = System.currentTimeMillis();
                        }
                    }
                    break;
                }
            }
        }
    };


    /**
     * Stores the anchor id under "anchor_id" in the arguments; this class does not read it back.
     */
    public static PublicChatFragment newInstance(int anchor) {
        PublicChatFragment fragment = new PublicChatFragment();

        Bundle args = new Bundle();
        args.putInt("anchor_id", anchor);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Polls every 50 ms and forwards only the head of the queue, so messages are handled in FIFO
     * order at no more than about 20 per second. It waits while layout is pending so that adapter
     * changes do not land during a layout pass. The loop ends once the fragment has been destroyed
     * or has lost its handler, whether or not messages are still queued.
     */
    private void startMessageThread() {
        new Thread() {
            public void run() {
                while (!destroyed && handler != null) {
                    if (!pendingMessages.isEmpty()) {
                        if (handler != null && !destroyed) {
                            if (recyclerView == null || recyclerView.isLayoutRequested()) {

                            } else {
                                // Only this thread removes from the queue, and addPendingMessage
                                // only appends, so get(0) and remove(0) always refer to the same
                                // message. Reading before removing keeps the head in the queue
                                // until the handler message is built.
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

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        title = "公聊";
        super.onCreate(savedInstanceState);
        setChildFragment(true);
        // Sets betTarget to the anchor before any view exists, so the gift button has a receiver
        // even if none is ever selected.
        initAnchorInfo();
        // The thread starts before onCreateView. It waits while recyclerView is still null, so
        // lines that arrive early stay queued.
        startMessageThread();
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.f_fruit_game_live_public_chat, null);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views are wired here because initViews needs both rootView and the attached activity.
        initViews();
    }

    /**
     * Computes the offset passed to FruitGameDialog: half of the gap between the list's top and
     * the bottom bar's top, minus the bet area height, plus the bottom bar height, and never less
     * than that height. Example: list top 300, bar top 1500, bet height 600, bar height 120 gives
     * (1500-300-600)/2+120 = 420. With bar top 800 the sum is -50+120 = 70, which is raised to
     * 120.
     */
    private int calculateListOffset() {
        int recyclerTop = 0;
        if (recyclerView != null) {
            int[] location = new int[2];
            recyclerView.getLocationOnScreen(location);
            recyclerTop = location[1];
        }

        View bottomBar = ((LiveFruitGameActivity) activity).getChatPanel().getParentView();
        int bottomTop = 0;
        if (bottomBar != null) {
            int[] location = new int[2];
            bottomBar.getLocationOnScreen(location);
            bottomTop = location[1];
        }
        int betHeight = activity.getResources().getDimensionPixelOffset(R.dimen.live_fruit_game_height);
        int bottomHeight = 0;
        if (bottomBar != null) {
            bottomHeight = bottomBar.getHeight();
        }
        int offset = ((bottomTop - recyclerTop - betHeight) / 2) + bottomHeight;

        return offset >= bottomHeight ? offset : bottomHeight;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_gift_count:
                // checkGiftSendable picks the path: 1 sends a normal gift, 0 does nothing, and any
                // other value sends a backpack gift. Both sends are throttled by canClickGift and
                // go to betTarget.
                switch (((LiveFruitGameActivity) activity).checkGiftSendable(false, giftId, giftCount)) {
                    case 1:
                        if (canClickGift()) {
                            // If the socket is null the gift is not sent, yet canClickGift has
                            // already stamped the click time, so the next click within 500 ms is
                            // still refused.
                            if (((LiveFruitGameActivity) activity).getGameSocket() != null) {
                                ((LiveFruitGameActivity) activity).getGameSocket().sendGift(giftId, giftCount, AppPreferences.getInstance().getUser().getuSessionId(), betTarget.getUserKey());
                            }
                        } else {
                            AndroidUtils.showToast(activity, "哥哥你送礼太快啦...");
                        }
                        break;
                    case 0:
                        break;
                    default:
                        if (canClickGift()) {
                            if (((LiveFruitGameActivity) activity).getGameSocket() != null) {
                                ((LiveFruitGameActivity) activity).getGameSocket().sendBackpackGift(giftId, giftCount, AppPreferences.getInstance().getUser().getuSessionId(), betTarget.getUserKey());
                            }
                        } else {
                            AndroidUtils.showToast(activity, "哥哥你送礼太快啦...");
                        }
                        break;
                }
                break;
            case R.id.iv_fruit_game:
                if (activity instanceof LiveFruitGameActivity && ((LiveFruitGameActivity) activity).isLoggedIn()) {
                    // Each click builds a new dialog from the current lock state and list offset.
                    // Keeping it in betDialog lets later game updates reach the dialog that is
                    // showing.
                    betDialog = FruitGameDialog.newInstance(locked, calculateListOffset());
                    betDialog.show(getFragmentManager(), "fruitDialog");
                }
                break;
            default:
                // Views tagged with a UserInfo2, including those routed through onItemClick2, hand
                // that user to the activity.
                if (v.getTag() != null && v.getTag() instanceof UserInfo2) {
                    ((LiveFruitGameActivity) activity).handleUserAction((UserInfo2) v.getTag());
                }
                break;
        }
    }


    /**
     * The three synchronized banner methods share this fragment's monitor, so they never run at
     * the same time. A message is dropped before initViews or after destroy, when broadcastOverlay
     * is null.
     */
    public synchronized void forwardBet(LiveChatMessage message) {
        if (message != null && broadcastOverlay != null) {
            broadcastOverlay.submitMessage(message);
        }
    }

    /**
     * shadeView is built on the first message and then reused; destroy releases it and clears the
     * field, so a later message builds a new one.
     */
    public synchronized void dispatchShadeBet(LiveChatMessage msg) {
        if (msg != null) {
            if (shadeView == null) {
                shadeView = new ChatBannerView((LiveFruitGameActivity) activity, shadeParent);
            }
            shadeView.addMessage(msg);
        }
    }

    /**
     * slideView is built on the first message and reused for later ones.
     */
    public synchronized void dispatchSlideBet(LiveChatMessage msg) {
        if (msg != null) {
            if (slideView == null) {
                slideView = new LevelBannerView((LiveFruitGameActivity) activity, slideParent);
            }
            slideView.addMessage(msg);
        }
    }

    /**
     * Status 1 unlocks and any other value locks, switching the button icon to match. The call
     * needs fruitGameButton, so it must come after initViews.
     */
    public void updateLockStatus(int lockStatus) {
        Log.i("fruit_game", "updateLockStatus " + lockStatus);
        if (lockStatus == 1) {
            locked = false;
            fruitGameButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.fruit_game_dialog_show_selector));
        } else {
            locked = true;
            fruitGameButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.iv_fruit_game_lock));
        }
        // Updates reach only a dialog already opened from the fruit button; before that they are
        // dropped, but locked is still kept for the next dialog.
        if (betDialog != null && betDialog instanceof PublicChatListener) {
            betDialog.onLockChanged(locked);
        }
    }

    public void resetBets() {
        if (betDialog != null && betDialog instanceof PublicChatListener) {
            betDialog.onBetReset();
        }
    }

    public void updateBetStatus(boolean start) {
        Log.i("fruit_game", "updateBetStatus " + start);
        if (betDialog != null && betDialog instanceof PublicChatListener) {
            betDialog.setBetLocked(start);
        }
    }

    public void updateCurrentBetMap(Map<Integer, Integer> map) {
        Log.i("fruit_game", "updateCurrentBetMap " + map);
        if (betDialog != null && betDialog instanceof PublicChatListener) {
            betDialog.onHistoryBets(map);
        }
    }

    public void setBetEnabled(boolean enable) {
        if (betDialog != null && betDialog instanceof PublicChatListener) {
            betDialog.setBetEnabled(enable);
        }
    }

    /**
     * Only ever makes the button visible; nothing in this class hides it again.
     */
    public void showFruitButton() {
        if (fruitGameButton.getVisibility() != View.VISIBLE) {
            fruitGameButton.setVisibility(View.VISIBLE);
        }
    }

    public void showResult(GiftResult result) {
        if (betDialog != null && betDialog instanceof PublicChatListener) {
            betDialog.onGameResult(result);
        }
    }

    /**
     * Callbacks through which this fragment passes game state into the bet dialog. Each forwarding
     * method calls one of them only when betDialog implements this interface.
     */
    public interface PublicChatListener {
        void onLockChanged(boolean lock);

        void setBetLocked(boolean lock);

        void setBetEnabled(boolean enabled);

        void onHistoryBets(Map<Integer, Integer> map);

        void onBetReset();

        void onGameResult(GiftResult result);
    }




    /**
     * Must run before anything that touches recyclerView, chatAdapter, giftCountView or
     * fruitGameButton. The adapter receives messageList and also listens to the layout manager's
     * scrolling.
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

        broadcastLayout = (RelativeLayout) rootView.findViewById(R.id.rl_broatcast);
        broadcastOverlay = new BroadcastOverlay(rootView, this);
        shadeParent = (FrameLayout) rootView.findViewById(R.id.fl_shadeParent);
        slideParent = (RelativeLayout) rootView.findViewById(R.id.fl_slideParent);

        giftCountView = (TextView) rootView.findViewById(R.id.tv_gift_count);
        fruitGameButton = (ImageView) rootView.findViewById(R.id.iv_fruit_game);
        shadeParent = (FrameLayout) rootView.findViewById(R.id.fl_shadeParent);

        giftCountView.setOnClickListener(this);
        fruitGameButton.setOnClickListener(this);

        broadcastLayout.setEnabled(false);
        // The default gift goes through setGift so that the button's visibility already matches
        // GiftManager.
        gameState = LevelConfig.ViewVisibilityState.AE_INIT;

        giftId = 103;
        giftCount = 1;

        setGift(giftId, giftCount);

        lastRefreshTime = 0;
        // post delays the first run until initViews returns, so requester, created below, exists
        // when sendKeepAlive runs. Because lastRefreshTime is 0, that first run always sends.
        // After that the runnable checks every 180000 ms. Example: a line inserted at 100 s means
        // the check at 180 s skips (80 s elapsed), and the check at 360 s sends (260 s elapsed).
        handler.post(new Runnable() {

            @Override
            public void run() {

                long current = System.currentTimeMillis();
                if (current - lastRefreshTime >= 3 * 60 * 1000) {
                    lastRefreshTime = current;
                    sendKeepAlive();
                }
                // Once destroy has cleared the handler, the runnable stops reposting itself.
                if (handler == null) {
                    return;
                }


                handler.postDelayed(this, 3 * 60 * 1000);
            }
        });
        requester = new ChatMessageBuilder((LiveFruitGameActivity) activity, this, this);

    }

    /**
     * The bottom bar's game callback is set once, 100 ms later. If the bar is still null at that
     * moment, it is not retried.
     */
    private void initAnchorInfo() {
        betTarget = new UserInfo2();
        if (activity != null && activity instanceof LiveFruitGameActivity) {
            AnchorBean anchor = ((LiveFruitGameActivity) activity).getAnchor4();
            if (handler != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (((LiveFruitGameActivity) activity).getBottomBarView() != null) {
                            ((LiveFruitGameActivity) activity).getBottomBarView().setGameCallback(PublicChatFragment.this);
                        }
                    }
                }, 100);
            }
            // With no anchor, betTarget stays an empty UserInfo2.
            if (anchor != null) {
                betTarget.setUserId(anchor.anchorId);
                betTarget.setNickName(anchor.anr_nick_name);
            }
        }
    }

    private long lastClickTime;

    /**
     * Allows one gift click per 500 ms and stamps only accepted clicks. Example: clicks at 1000,
     * 1300 and 1600 ms are accepted, refused (300 ms gap) and accepted (600 ms gap since 1000).
     * Math.abs also lets a click through after the clock moves back 500 ms or more.
     */
    private boolean canClickGift() {
        boolean can = false;
        long current = System.currentTimeMillis();
        if (Math.abs(current - lastClickTime) >= 500) {
            can = true;
            lastClickTime = current;
        }
        return can;
    }

    /**
     * Counts below 1 become 1 (0 or -3 become 1). The icon is the same drawable for every gift.
     * The method uses activity and giftCountView, so it works only after initViews.
     */
    public void setGift(int giftId, int giftCount) {
        this.giftId = giftId;
        this.giftCount = giftCount < 1 ? 1 : giftCount;
        Drawable drawable = activity.getResources()
                .getDrawable(R.drawable.show_gift_normal);
        drawable.setBounds(0, 0, PublicChatFragment2.GIFT_ICON_SIZE,
                PublicChatFragment2.GIFT_ICON_SIZE);
        giftCountView.setCompoundDrawables(drawable, null, null, null);

        // The button stays hidden for gift IDs GiftManager does not know about, and is shown again
        // once a known gift is set.
        if (GiftManager.getInstance().getGiftBean(giftId) == null) {
            giftCountView.setVisibility(View.GONE);
        } else {
            giftCountView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This class's onDestroy only unregisters from EventBus; destroy runs only when called from
     * elsewhere. After it runs, the handler-driven display and keep-alive stop and the banner
     * views are gone.
     */
    public void destroy() {
        // Setting destroyed stops the polling thread. Clearing handler
        // makes addPendingMessage drop any new messages.
        destroyed = true;
        if (broadcastOverlay != null) {
            broadcastOverlay.release();
            broadcastOverlay = null;
        }

        if (shadeView != null) {
            shadeView.release();
            shadeView = null;
        }

        if (handler != null) {
            // Passing null removes every queued 220 message and the pending keep-alive runnable.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }


        if (messageList != null && !messageList.isEmpty()) {

        }
        if (chatAdapter != null) {
            chatAdapter.release();
        }
    }

    /**
     * Sends a payload with index 0 and the current login flag. Like any request, it is ignored
     * before initViews.
     */
    public void sendKeepAlive() {
        TypedPayload payload = new TypedPayload();
        // type -4 is the keep-alive message
        payload.setType(-4);
        SenderInfo info = new SenderInfo();
        info.index = 0;
        info.selected = AppPreferences.getInstance().isLogin();
        payload.setData(info);
        sendRequest(payload);
    }

    /**
     * Null requests and any request made before initViews (when messageList is still null) are
     * ignored. initViews creates requester after messageList, so a non-null list means requester
     * is set.
     */
    public void sendRequest(TypedPayload request) {
        if (request != null) {
            if (messageList != null) {
                requester.dispatchMessage(request);
            }
        }
    }

    @Override
    public void onReceiverSelected(UserInfo2 selected) {
        // A null selection keeps the previous receiver.
        if (selected != null) {
            betTarget = selected;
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
        // Routes adapter item clicks into onClick, where tagged views reach the default branch.
        onClick(view);
    }

    @Override
    public void addPendingMessage(SpanMessage message) {
        // Drops null messages and messages with empty text, and after destroy drops everything
        // because handler is null. It may be called from any thread.
        if (message != null && !TextUtils.isEmpty(message.text)) {
            if (handler != null) {
                pendingMessages.add(message);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventLiveSendedPublicMessage(NormalEvent.LiveSendedPublicMessage message) {
        // Runs on the main thread. Sending a public message, sending a gift or operating on the
        // chat scrolls the list to the newest entry.
        chatAdapter.scrollToBottom(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventLiveSendedGift(NormalEvent.LiveSendedGift message) {
        chatAdapter.scrollToBottom(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventLiveChatOperated(NormalEvent.LiveChatOperated message) {
        chatAdapter.scrollToBottom(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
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
        // The parameter shadows the field, so this does not change the hidden field; only
        // setUserVisibleHint updates it.
        super.onHiddenChanged(hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // hidden still holds the previous state at this point, so the catch-up runs only on a
        // change from hidden to visible. It is updated after the check.
        if (hidden && isVisibleToUser) { // 上次隐藏了
            if (chatAdapter != null) {
                chatAdapter.showLatestOrNotify();
            }
        }
        hidden = !isVisibleToUser;
    }
}
