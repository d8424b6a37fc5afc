/*
 * Runs the guessing-game room screen: a web view shows the game, and a chat socket
 * (LiveChatManager) delivers room events that feed the web view, the chat tabs, the gift panel and
 * the stored user profile. initViews builds the helpers, onResume opens the socket through
 * initSocket, and onEvent dispatches each numbered socket event to the helper that shows it.
 * socketState, userState and the Handler are shared by the event dispatcher, the reconnect loop
 * and a 30-second status poll. finish releases the helpers and nulls the Handler, which stops all
 * pending delayed work. Bottom-panel switching goes through switchLiveAnim, which is debounced and
 * remembers the panel in liveAnimState.
 */
package com.cydero.m95xiu;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.cj.xinhai.show.pay.callback.UpdateListener;
import com.cj.xinhai.show.pay.activity.WebLoadActivity;
import com.cj.xinhai.show.pay.params.PayParams;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.View.AccountDialog;
import com.cydero.m95xiu.View.BuyCarDialog;
import com.cydero.m95xiu.View.LiveChatMenuDialog;
import com.cydero.m95xiu.View.NormalDialog;
import com.cydero.m95xiu.View.VipDialog;
import com.cydero.m95xiu.callback.RefreshCallback;
import com.cydero.m95xiu.callback.ResponseCallback;
import com.cydero.m95xiu.callback.ResultCallback;
import com.cydero.m95xiu.application.LokApp;
import com.cydero.m95xiu.bean.AnchorBean;
import com.cydero.m95xiu.bean.FreeGiftChangeBean;
import com.cydero.m95xiu.bean.NormalEvent;
import com.cydero.m95xiu.bean.VipBena;
import com.cydero.m95xiu.bean.WSBackPkgGiftBean;
import com.cydero.m95xiu.bean.WSGGCoinBean;
import com.cydero.m95xiu.db.bean.GiftBean;
import com.cydero.m95xiu.live.GgCallMonitor;
import com.cydero.m95xiu.live.GiftPanel;
import com.cydero.m95xiu.live.FreeGiftManager;
import com.cydero.m95xiu.live.HomeKeyWatcher;
import com.cydero.m95xiu.live.LiveChatInput;
import com.cydero.m95xiu.live.LiveChatTabs;
import com.cydero.m95xiu.live.RedPackView;
import com.cydero.m95xiu.live.chat.LiveChatManager;
import com.cydero.m95xiu.live.gift2.GiftManager;
import com.cydero.m95xiu.live.ggwebview.LiveGGWebView;
import com.cydero.m95xiu.live.level.GoodsPayHelper;
import com.cydero.m95xiu.live.level.LevelConfig;
import com.cydero.m95xiu.live.level.ManGodChecker;
import com.cydero.m95xiu.live.level.SpanHelper;
import com.cydero.m95xiu.live.level.TipManager;
import com.cydero.m95xiu.live.model.AudienceInfo;
import com.cydero.m95xiu.live.model.ChatEvent;
import com.cydero.m95xiu.live.model.GameMessage;
import com.cydero.m95xiu.live.model.GiftMessage;
import com.cydero.m95xiu.live.model.GiftRankTracker;
import com.cydero.m95xiu.live.model.KickTalkMessage;
import com.cydero.m95xiu.live.model.LiveChatMessage;
import com.cydero.m95xiu.live.model.OperationMessage;
import com.cydero.m95xiu.live.model.RankBoard;
import com.cydero.m95xiu.live.model.RedEnvelopeMessage;
import com.cydero.m95xiu.live.model.RoomSettings;
import com.cydero.m95xiu.live.model.SysBroadcastMessage;
import com.cydero.m95xiu.live.model.ToggleState;
import com.cydero.m95xiu.live.model.TradeInfo;
import com.cydero.m95xiu.live.model.TypedPayload;
import com.cydero.m95xiu.live.model.UserInfo2;
import com.cydero.m95xiu.login.LoginActivity;
import com.cydero.m95xiu.login.UserInfoActivity;
import com.cydero.m95xiu.phive.a.AnchorSource;
import com.cydero.m95xiu.reciver.NetReceiver;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.AppLog;
import com.cydero.m95xiu.util.AppPreferences;
import com.cydero.m95xiu.util.LiveUtil;
import com.cydero.m95xiu.util.ProgressDialogHelper;
import com.cydero.m95xiu.util.VipManager;
import com.tendcloud.tenddata.TalkingDataGA;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Most of the listener interfaces are served by this activity itself: initViews, initSocket,
 * showNotification and the dialogs pass `this` to the helpers, so every callback (socket events,
 * payment results, menu picks, Home key) comes back here on the activity.
 */
public class LiveGGActivity extends RoomBaseFragmentActivity implements
        UpdateListener, LiveGGExchargeActivity.BalanceListener,
        LiveChatMenuDialog.ChatMenuListener, ResultCallback, RefreshCallback,
        LiveChatManager.ChatListener, HomeKeyWatcher.HomeKeyListener {

    /**
     * The room's anchor record is filled with fixed values in onCreate. Its anchorId is used in
     * four places: as the room id in the socket constructor, as the request code of the
     * notification's click intent, to filter red-packet events to this room, and to test the
     * receiver in gift events.
     */
    private AnchorBean anchor2;

    /**
     * Connection phase: 0 is set by initViews, 1 on event -2 (connected), 2 on event -1 or by
     * onRefresh when the client is not connected, 3 while reconnectSocket rebuilds the client, and
     * 4 after event -20 closes the socket. reconnectSocket and the delayed reconnect runnable act
     * only while the value is 2.
     */
    private int socketState;

    /**
     * Only written to logs and set to false in initViews and onResume. Nothing in this class sets
     * it to true.
     */
    private boolean isHomeClick;

    /**
     * Page key sent to both analytics libraries. onResume starts the page under this name and
     * onPause ends it, so the two calls must use the same string.
     */
    private String pageName = "直播间";
    // 封装的WebView的辅助类
    private LiveGGWebView webView;
    // 礼物面板
    private GiftPanel giftPanel;

    /**
     * Chat tab container. It holds the public, whisper, audience and box tabs that most onEvent
     * branches write into, and it also receives gift-panel callbacks (see initViews). finish
     * releases its chats and sets it to null, which is why every use checks for null.
     */
    private LiveChatTabs roomController;
    // 长连接封装的辅助类
    private LiveChatManager socketClient;
    // 用户状态
    private ToggleState userState;

    /**
     * Handed out through getLiveController and updated from the rank string in socket event 17.
     */
    private GiftRankTracker giftRankTracker;

    /**
     * Created only by checkRegisterTip, for a logged-in user whose registration type is 6. For
     * every other user it stays null, so callers such as onUpdateListener check it first.
     */
    private TipManager tipManager;

    /**
     * Created lazily by the red-packet events (44, 45, 46) the first time one needs to show
     * something. finish recycles it and sets it to null.
     */
    private RedPackView redEnvelopeHelper;

    /**
     * Holds at most one VIP dialog. showVipDialog dismisses any earlier one before building a new
     * one.
     */
    private VipDialog vipDialog;
    // 输入键盘的辅助类
    private LiveChatInput inputController;

    /**
     * Registered in initViews and unregistered in finish. The two calls must stay paired.
     */
    private GgCallMonitor callMonitor;

    /**
     * The bottom panel that is open now. It starts as LAE_INIT and is changed only through
     * switchLiveAnim or setLiveAnimState. onBackPressed closes the panel when the value is neither
     * LAE_NULL nor LAE_INIT.
     */
    private LevelConfig.LiveEntryState liveAnimState;

    /**
     * Audience snapshot. The first event 13 stores its data here, and each later event 13 clears
     * it to null. Each event 22 replaces it with the full audience list.
     */
    private AudienceInfo currentGameData;

    /**
     * The most recent sorted audience list from socket event 23. It is replaced only when the list
     * is non-null and the chat tabs exist.
     */
    private List<RankBoard> userList;

    private ProgressBar loadingBar;

    /**
     * Time of the last "press again to exit" toast. A second back press within 2000 ms of it
     * finishes the activity.
     */
    private long lastBackPressTime = 0;

    /**
     * Time of the last accepted switchLiveAnim call. Calls that come within 300 ms of it are
     * ignored.
     */
    private long lastClickTime;

    /**
     * Asks for free gifts after the socket connects (event -2) and applies single free-gift
     * updates (event 27). finish releases it.
     */
    private FreeGiftManager freeGiftManager;

    /**
     * Built on the first Home key press. It listens for the notification's delete broadcast and
     * finishes the activity when it arrives. finish unregisters it.
     */
    private BroadcastReceiver receiver;

    private HomeKeyWatcher homeKeyWatcher;

    /**
     * Recomputed for each public chat message: true when that message's sender passes
     * ManGodChecker, false otherwise or when there is no sender.
     */
    private boolean isSpecialUser;

    /**
     * Stops a second user menu dialog from opening while one is showing. It is set when the dialog
     * opens and cleared in the dialog's dismiss listener.
     */
    private boolean isShowingUserDialog;

    /**
     * True until the first socket event 13 arrives. Only that first event stores its audience data
     * in currentGameData.
     */
    private boolean isFirstGameData = true;

    public AudienceInfo getCurrentGameData() {
        return currentGameData;
    }

    public List<RankBoard> getUserList() {
        return userList;
    }

    public LiveChatInput getInputController() {
        return inputController;
    }

    public LiveChatTabs getRoomController() {
        return roomController;
    }

    public GiftPanel getGiftPanel() {
        return giftPanel;
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:// 分享成功
                    AndroidUtils.showToast(LiveGGActivity.this, "分享成功");
                    break;
                case 2:// 取消分享
                    AndroidUtils.showToast(LiveGGActivity.this, "取消分享");
                    break;
                case 3:// 分享失败
                    AndroidUtils.showToast(LiveGGActivity.this, "分享失败或未安装微信客户端");
                    break;
                // When one of the listed chat requests goes out, the loading bar is shown until
                // the matching reply arrives as what 7. A GrabSeat send changes nothing here.
                case 6:
                    String score = (String) msg.obj;
                    Log.v("ffff", "onSendMsgStartListener--" + score);
                    // A null method name is ignored. A name that is not in the list leaves the
                    // loading bar as it is.
                    if (score != null) {
                        if (score.equals("chat.chatHandler.send") || score.equals("chat.chatHandler.sendGift")
                                || score.equals("chat.chatHandler.onlineList") || score.equals("chat.chatHandler.threeList")
                                || score.equals("chat.chatHandler.kicking") || score.equals("chat.chatHandler.NoTalking")) {
                            if (loadingBar != null)
                                loadingBar.setVisibility(View.VISIBLE);
                        } else if (score.equals("chat.chatHandler.GrabSeat")) {
                        }
                    }
                    break;
                // Reply side of what 6. The same request names hide the loading bar again. A
                // GrabSeat reply closes the progress dialog that the seat request left open.
                case 7:
                    String method = (String) msg.obj;
                    Log.v("ffff", "<<< ResponseData >>>" + method);
                    if (method != null) {
                        if (method.equals("chat.chatHandler.send") || method.equals("chat.chatHandler.sendGift")
                                || method.equals("chat.chatHandler.onlineList") || method.equals("chat.chatHandler.threeList")
                                || method.equals("chat.chatHandler.kicking") || method.equals("chat.chatHandler.NoTalking")) {
                            if (loadingBar != null)
                                loadingBar.setVisibility(View.GONE);
                        } else if (method.equals("chat.chatHandler.GrabSeat")) {
                            ProgressDialogHelper.dismissProgressDialog();
                        }
                    }
                    break;
            }
        }

    };

    public LiveChatManager getSocketClient() {
        return socketClient;
    }

    public AnchorBean getAnchor2() {
        return anchor2;
    }

    public LevelConfig.LiveEntryState getLiveAnimState() {
        return liveAnimState;
    }

    public void setLiveAnimState(LevelConfig.LiveEntryState liveAnimState) {
        this.liveAnimState = liveAnimState;
    }

    public ToggleState getUserState() {
        return userState;
    }

    @Override
    public GiftRankTracker getLiveController() {
        return giftRankTracker;
    }

    public TipManager getTipManager() {
        return tipManager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initApp runs before super.onCreate. This way the app-wide AnchorSource and the stored
        // user are set up before the superclass's onCreate code runs.
        initApp();// 初始化app
        super.onCreate(savedInstanceState);
        // The room is not read from the launching intent. It is fixed to one anchor, with room id
        // "0". This anchorId is what the socket, the notification and the red-packet checks use.
        anchor2 = new AnchorBean(null);
        anchor2.anchorId = 10415094;
        anchor2.roomId = "0";
        anchor2.anr_nick_name = "猜蛋达人";
        // Clears the admin flag a second time after super.onCreate. Socket events 2 and 9 can set
        // it back to true later.
        AppPreferences.getInstance().getUser().setGuider(false);// 默认不是管理员
        // Keeps the screen on while this window is visible.
        getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The content view must be set before initViews, because initViews looks up the loading
        // bar and the top touch area with findViewById.
        setContentView(R.layout.activity_guess_game);
        getWindow().setBackgroundDrawableResource(android.R.color.white);
        initViews();
    }

    @Override
    public void onRefresh() {
        if (socketClient == null) {
            if (webView != null) {
                webView.updateWebViewLoadingStateWhenSocketDisconnet();
            }
            // initSocket creates a new client because socketClient is null on this branch.
            initSocket();
        } else if (!socketClient.isConnected()) {
            if (webView != null) {
                webView.updateWebViewLoadingStateWhenSocketDisconnet();
            }
            // State must be 2 before the call, or reconnectSocket only logs and does nothing.
            socketState = 2;
            reconnectSocket();
        }
    }

    @Override
    public AnchorBean getAnchor() {
        return anchor2;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onResume() {
        AppLog.error("ffff", "onResume -- mIsHomeClick: " + isHomeClick);
        super.onResume();
        // Each analytics resume here is matched by a pause in onPause.
        TalkingDataGA.onResume(this);
        Map<String, String> map = new HashMap<String, String>();
        map.put("factivity_onResume", pageName);
        TalkingDataGA.onEvent("pageName", map);
        MobclickAgent.onPageStart(pageName); // 统计页面
        MobclickAgent.onResume(this);// 统计时长
        // initSocket does nothing when a client already exists, so resuming after a pause keeps
        // the existing connection.
        initSocket();
        // Sends the stored coin balance to the web game. Purchases or exchanges made on another
        // screen may have changed it.
        refreshCoins();
        if (giftPanel != null) {
            giftPanel.refreshDisplay();// 刷新背包礼物数量
        }
        isHomeClick = false;
        // Returning to the room removes the "still playing" notification that showNotification
        // posted on the Home key. Both places use id 102561.
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(102561);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onPause() {
        AppLog.error("ffff", "onPause  -- mIsHomeClick :" + isHomeClick);
        super.onPause();
        TalkingDataGA.onPause(this);
        Map<String, String> map = new HashMap<String, String>();
        map.put("factivity_onPause", pageName);
        TalkingDataGA.onEvent("pageName", map);
        MobclickAgent.onPageEnd(pageName);
        MobclickAgent.onPause(this);
        LokApp.getInstance().getAppManager().onLiveRoomPause();
    }

    @Override
    protected void onStop() {
        // Only logs. The socket and helpers are kept alive while stopped and are released only in
        // finish.
        AppLog.error("ffff", "onStop -- mIsHomeClick :" + isHomeClick);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        AppLog.error("ffff", "onDestroy");
        super.onDestroy();
    }

    @Override
    public void finish() {
        AppPreferences.getInstance().setPushEnabled(true);
        ProgressDialogHelper.dismissProgressDialog();// 关闭挂载的AlertDialog
        // Matches the NetReceiver.addListener call in initViews.
        NetReceiver.removeListener(this);
        if (callMonitor != null) {
            callMonitor.unregister();
        }
        if (homeKeyWatcher != null) {
            homeKeyWatcher.unregister();
            homeKeyWatcher = null;
        }
        if (socketClient != null) {
            socketClient.release();
            socketClient = null;
        }
        if (webView != null) {
            webView.clear();
            webView = null;
        }
        if (giftPanel != null) {
            giftPanel.release();
            giftPanel = null;
        }
        if (roomController != null) {
            roomController.releaseChats();
            roomController = null;
        }
        // Removing all callbacks cancels the reconnect runnable and the 30-second status poll.
        // Setting the field to null makes those runnables stop re-posting themselves if one is
        // running.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (inputController != null) {
            inputController = null;
        }
        if (freeGiftManager != null) {
            freeGiftManager.release();
        }
        if (redEnvelopeHelper != null) {
            redEnvelopeHelper.recycle();
            redEnvelopeHelper = null;
        }
        // The receiver exists only after a Home key press, and it may already be unregistered.
        // Android's unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so any exception is swallowed here.
        if (receiver != null) {
            try {
                unregisterReceiver(receiver);
                // The notification is removed together with its receiver. Otherwise its close
                // button would send a broadcast that no one listens for.
                NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(102561);
            } catch (Exception e) {
            }
        }
        super.finish();
        // Clears the app-wide AnchorSource that initApp set to this activity, after the activity
        // has finished.
        LokApp.getInstance().setPhiveHelper((AnchorSource) null);// 设置房间AnchorSource为空
        AppLog.error("ffff", "liveGGActivity onFinish");
    }

    @Override
    public void onBackPressed() {
        if (liveAnimState != LevelConfig.LiveEntryState.LAE_NULL
                && liveAnimState != LevelConfig.LiveEntryState.LAE_INIT) {
            // Goes through switchLiveAnim, so a back press less than 300 ms after another panel
            // switch is ignored.
            switchLiveAnim(LevelConfig.LiveEntryState.LAE_NULL);
        } else {
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                AndroidUtils.showToast(this, R.string.message_exit_guess_game, Toast.LENGTH_SHORT);
                lastBackPressTime = System.currentTimeMillis();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 300:// 点歌
                    String payNum = data.getStringExtra("pay_song_id");// 获取点歌的歌曲ID
                    if (socketClient != null && payNum != null)
                        socketClient.shopMsg(payNum);// 向服务端发送点歌请求
                    if (roomController != null && roomController.getTabsFragment() != null)
                        roomController.getTabsFragment().selectTab(0);// 高亮显示主页面
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onHomeKeyPressed() {
        AppLog.error("home_test", "home click -- ");
        showNotification();
    }

    /**
     * The same receiver object is reused, but it is registered again on every Home press. The
     * delete intent is used both for swiping the notification away and for the close button, and
     * both finish the activity through the receiver. The click intent reopens this activity with
     * SINGLE_TOP. FLAG_UPDATE_CURRENT lets a repeated post replace the extras of the earlier
     * PendingIntent.
     */
    private void showNotification() {
        if (receiver == null) {
            receiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (action.equals("action_notification_delete")) {
                        finish();
                    }
                }

            };
        }
        // The action string must match the one checked in onReceive and the one used for the
        // delete PendingIntent below.
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_notification_delete");
        registerReceiver(receiver, filter);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(R.drawable.ic_app);
        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.live_item_notification);
        contentView.setImageViewBitmap(R.id.iv_head,
                BitmapFactory.decodeResource(getResources(), R.drawable.ic_app));
        contentView.setTextViewText(R.id.tv_title, "您正在玩 猜蛋 游戏");
        contentView.setTextViewText(R.id.tv_sub_title, "点击返回直");
        // Auto-cancel removes the notification when it is tapped. onResume also cancels it by id.
        builder.setAutoCancel(true);
        builder.setWhen(System.currentTimeMillis());
        builder.setTicker("您正在玩 猜蛋 游戏");
        // Request code 1000 keeps this broadcast PendingIntent separate from the activity
        // PendingIntent, which uses anchorId as its request code.
        PendingIntent delete = PendingIntent.getBroadcast(this, 1000,
                new Intent("action_notification_delete"), PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setDeleteIntent(delete);
        contentView.setOnClickPendingIntent(R.id.iv_close, delete);
        Intent intent = new Intent(this, LiveGGActivity.class);
        Bundle bundle = new Bundle();
        // Puts the anchor's JSON into the "anchor_msg" extra of the reopen intent.
        bundle.putString("anchor_msg", anchor2.json_Obj);
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent click = PendingIntent.getActivity(this, anchor2.anchorId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = builder.build();
        // The custom RemoteViews layout is assigned after build(), so it replaces any default
        // content view the builder set.
        notification.contentView = contentView;
        notification.contentIntent = click;
        // Id 102561 is the same id that onResume and finish cancel.
        manager.notify(102561, notification);
    }

    @Override
    public void onRecentAppsPressed() {
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onSending(String method) {// 发送数据回调
        // Socket callback. It hands the outgoing method name to the main-thread handler as what 6,
        // where the loading bar is shown.
        if (handler != null)
            handler.sendMessage(handler.obtainMessage(6, method));
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onSent(String method) {
        // Socket callback for a received reply. It is handled as what 7, which hides the loading
        // bar or the progress dialog.
        if (handler != null)// 收到数据回调
            handler.sendMessage(handler.obtainMessage(7, method));
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onEvent(int state, int code, Object data) {// socket收到消息事件回调
        // Runs on every event, before the switch, so the web game gets its init message whenever
        // any socket traffic arrives.
        if (webView != null) {
            webView.sendGGGameInitToWeb();
        }

        switch (state) {
            // Game over-limit event: the JSON payload goes to the web game unchanged.
            case -23:// 猜蛋超额通知
                AppLog.info("rgy", "WEB_SOCK_FRUIT_GAME_BOUNDED 猜蛋超额通知 -->"
                        + (data == null ? "null" : ((org.json.JSONObject) data).toString()));
                webView.SendGGGameRequestToWeb((org.json.JSONObject) data);
                break;
            // The socket reports it cannot be used. Dropping the client and setting state 4 also
            // stops reconnection, because reconnectSocket needs a non-null client in state 2. Only
            // onRefresh or onResume builds a new client after this.
            case -20:// 长连接不可用
                AppLog.error("ffff", "connetWebSocket is disable......");
                if (socketClient != null) {
                    socketClient.release();// 关闭长连接
                    socketClient = null;
                    socketState = 4;
                    AppLog.error("ffff", "WebSocket has been closed......");
                } else {
                    AppLog.error("ffff", "WebSocket is null");
                }
                break;
            // Game message. It is wrapped with its state in a TypedPayload and shown in the public
            // chat.
            case -10:
                if (roomController != null) {
                    roomController.getPublicChatTab().sendMessage(new TypedPayload(state, (GameMessage) data));
                }
                break;
            // Coin update from the game. Only a result of 1 updates and saves the stored coin
            // balance and refreshes the web view and gift panel. The JSON body is forwarded to the
            // web game whatever the result, as long as it exists.
            case -9:// 猜蛋秀币更新
                {
                    WSGGCoinBean coinBean = (WSGGCoinBean) data;
                    if (coinBean != null) {
                        if (coinBean.getResult() == 1) {
                            AppPreferences.getInstance().getUser().setuCoin(coinBean.getCoins());
                            AppPreferences.getInstance().saveUser();
                            refreshCoins();
                            if (giftPanel != null) {
                                giftPanel.refreshDisplay();
                            }
                        }
                        if (webView != null && coinBean.getBodyJSon() != null) {
                            webView.SendGGGameRequestToWeb(coinBean.getBodyJSon());
                        }
                    }
                    break;
                }
            // Payloads that are not a JSONObject are dropped without notice.
            case -8:
                if (webView != null && data instanceof org.json.JSONObject) {
                    webView.SendGGGameRequestToWeb((org.json.JSONObject) data);
                }
                break;
            // After the connection opens, requests are sent in this order: grab a seat, enter the
            // room, request list type 1 and list type 2, and check whether the current user is
            // muted. Logged-in users then also load backpack gifts, refresh their profile and
            // request free gifts with argument 0.
            case -2:// 长连接建立成功
                socketState = 1;
                if (socketClient != null) {
                    socketClient.grabSeat(1, 0);
                }// 抢座

                if (socketClient != null) {
                    socketClient.enterRoom();
                } // 进房间

                if (socketClient != null) {
                    socketClient.requestList(1);
                } // 申请在线列表

                if (socketClient != null) {
                    socketClient.requestList(2);
                } // 申请top3列表

                if (socketClient != null) {
                    socketClient.checkUserStatus(AppPreferences.getInstance().getUser().getuId());// 用户是否被禁言
                }

                // Guests get the room data but no backpack, profile or free-gift requests. Those
                // need a session.
                if (AppPreferences.getInstance().isLogin()) {
                    socketClient.updateBackpackGift(); // 更新背包礼物列表
                    socketClient.refreshUserInfo(); // 更新用戶信息
                    if (freeGiftManager != null) {
                        freeGiftManager.requestFreeGift(0);// 获取免费礼物
                    }
                }
                break;
            // Disconnect. After 2000 ms the runnable tries to reconnect only if the state is still
            // 2 and the user has not been kicked (muted). Without network it checks again every
            // 5000 ms. Example: the link drops at t=0 and the network returns at t=9 s. The checks
            // at 2 s and 7 s find no network, and the one at 12 s reconnects.
            case -1:// 连接断开，定时重连
                socketState = 2;
                if (webView != null)
                    webView.updateWebViewLoadingStateWhenSocketDisconnet();
                // A kicked user (muted set by state 0 case 1 or by event 5) gets no reconnect loop
                // at all.
                if (handler != null && (!userState.isMuted()))
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AppLog.error("ffff", "handler websocokt heart...");
                            if (socketState == 2 && (!userState.isMuted())) {
                                if (AndroidUtils.isNetworkAvailable(LiveGGActivity.this)) {
                                    reconnectSocket();
                                } else {
                                    if (handler != null)
                                        handler.postDelayed(this, 5000);
                                }
                            }
                        }
                    }, 2000);
                break;
            // Status pushed for the current user. 1 marks a kick: the user is muted, the kick
            // dialog opens and the socket is released. 2 hides the user from chat (mute). Any
            // other value clears both flags. Each branch returns from onEvent directly.
            case 0:// 用户状态
                switch ((Integer) data) {
                    case 1:// 被踢
                        if (userState != null)
                            userState.setMuted(true);
                        // No kicker name is known here, so the dialog uses the generic text. The
                        // user's VIP type decides whether the VIP offer is shown.
                        showKickedDialog(null, AppPreferences.getInstance().getUser().getVipType());
                        if (socketClient != null) {
                            socketClient.release();
                        }
                        return;
                    case 2:// 被禁言
                        if (userState != null)
                            userState.setHidden(true);
                        return;
                    default:// 其他状态解除被踢和禁言
                        if (userState != null)
                            userState.setHidden(false);
                        if (userState != null)
                            userState.setMuted(false);
                        Log.v("bb", "WEB_SOCK_USER_STATE 4444");
                        return;
                }
            // Profile update. The admin flag and coins are saved only when the profile belongs to
            // the current user. The message is passed to the public chat for any user.
            case 2:// 更新用户信息
                if (data != null) {
                    UserInfo2 userBean = (UserInfo2) data;
                    if (userBean != null && AppPreferences.isCurrentUser(userBean.getUserId())) {
                        AppPreferences.getInstance().getUser().setGuider(userBean.isGuider());
                        AppPreferences.getInstance().getUser().setuCoin(userBean.getCoin());
                        AppPreferences.getInstance().saveUser();
                    }
                    if (roomController != null)
                        roomController.getPublicChatTab().sendMessage(new TypedPayload(state, data));
                }
                break;
            // Both normal and backpack gift results go through here. A success is always posted to
            // the public chat. Coin and backpack bookkeeping also needs code 1, a known sender and
            // receiver, and the current user as sender. Failure statuses only show a toast to the
            // sender.
            case 3:// 送礼物
            case 28:// 送背包礼物
                if (data != null) {
                    GiftMessage giftBean = (GiftMessage) data;
                    switch (giftBean.getStatus()) {
                        case 1:// 成功
                            if (giftBean.getSender() != null && giftBean.getReciever() != null && code == 1) {
                                if (AppPreferences.isCurrentUser(giftBean.getSender().getUserId())) {
                                    EventBus.getDefault().post(new NormalEvent.LiveSendedGift());
                                    UserInfo2.updateCurrentUser(giftBean.getSender());// 更新用户中秀币消耗
                                    if (giftPanel != null)
                                        giftPanel.refreshDisplay();// 刷新背包礼物数量
                                    // Backpack sends carry the remaining count in account. It
                                    // replaces the stored count for that gift id, and the panel
                                    // redraws its gift types.
                                    if (state == 28 && giftBean instanceof WSBackPkgGiftBean) {
                                        int giftId = giftBean.getGiftId();
                                        int account = ((WSBackPkgGiftBean) giftBean).getAccount();
                                        AppPreferences.getInstance().getUser()
                                                .updateBackPkgGifCount(giftId, account);
                                        if (giftPanel != null) {
                                            giftPanel.refreshGiftType();
                                        }
                                    }
                                }
                                // When the current user receives a gift, their profile is
                                // requested again through the socket. The reply arrives as event
                                // 2.
                                if (AppPreferences.isCurrentUser(giftBean.getReciever().getUserId())
                                        && socketClient != null) {
                                    socketClient.refreshUserInfo();
                                }
                            }
                            if (roomController != null)
                                roomController.getPublicChatTab().sendMessage(new TypedPayload(state, data));
                            break;
                        case 2:// 余额不足
                            if (giftBean.getSender() != null
                                    && AppPreferences.isCurrentUser(giftBean.getSender().getUserId())) {
                                AndroidUtils.showToast(this, "送礼失败,余额不足");
                            }
                            break;
                        case 4:// 送礼太快
                            if (giftBean.getSender() != null
                                    && AppPreferences.isCurrentUser(giftBean.getSender().getUserId())) {
                                AndroidUtils.showToast(this, "哥哥你送礼太快啦...");
                            }
                            break;
                        case 5:// 礼物已下架
                            if (giftBean.getSender() != null
                                    && AppPreferences.isCurrentUser(giftBean.getSender().getUserId())) {
                                AndroidUtils.showToast(this, "该礼物已下架");
                            }
                            break;
                        default:
                            if (giftBean.getSender() != null
                                    && AppPreferences.isCurrentUser(giftBean.getSender().getUserId())) {
                                AndroidUtils.showToast(this, "送礼失败");
                            }
                            break;
                    }
                }
                break;
            // Chat event. Message type 3 means the receiver has left: only the sender sees a
            // toast, and nothing is added to chat. Other messages go to the public tab when
            // chatScope is 0 and to the whisper tab otherwise. The sender's own messages also post
            // an EventBus event.
            case 4:// 发言消息
                if (data != null) {
                    ChatEvent msg = (ChatEvent) data;
                    if (msg.getMsgType() == 3) {
                        if (msg.getSender() != null && msg.getReceiver() != null
                                && AppPreferences.isCurrentUser(msg.getSender().getUserId())) {
                            AndroidUtils.showToast(this, msg.getReceiver().getNickName() + "已经悄悄的离开房间...");
                        }
                    } else {
                        if (msg.getChatScope() == 0) {// 公聊
                            if (msg.getSender() != null
                                    && AppPreferences.isCurrentUser(msg.getSender().getUserId())) {
                                EventBus.getDefault().post(new NormalEvent.LiveSendedPublicMessage());
                            }
                            // Recomputed for every public message, so it reflects only the latest
                            // sender.
                            isSpecialUser = msg.getSender() != null && ManGodChecker.isManGod(msg.getSender().getUserId());
                            if (roomController != null)
                                roomController.getPublicChatTab().sendMessage(new TypedPayload(state, data));
                        } else {// 私聊
                            if (msg.getSender() != null
                                    && AppPreferences.isCurrentUser(msg.getSender().getUserId())) {
                                EventBus.getDefault().post(new NormalEvent.LiveSendedWhisperMessage());
                            }
                            if (roomController != null)
                                roomController.getWhisperChatTab().sendMessage(new TypedPayload(state, data));
                        }
                    }
                }
                break;
            // Kick result. On success, the kicker gets a toast. A current user who was kicked is
            // muted, sees the kick dialog and loses the socket. The audience tab is updated with
            // the kicked user's id, and the event is shown in chat. On failure only the sender
            // sees the server text.
            case 5:// 踢人
                if (data != null) {
                    KickTalkMessage kickMessage = (KickTalkMessage) data;
                    switch (kickMessage.getKickTalk()) {
                        case 1:// 成功
                            if (kickMessage.getSender() != null
                                    && AppPreferences.isCurrentUser(kickMessage.getSender().getUserId())) {
                                EventBus.getDefault().post(new NormalEvent.LiveChatOperated());
                                AndroidUtils.showToast(this, "踢人成功");
                            } else if (kickMessage.getReceiver() != null
                                    && AppPreferences.isCurrentUser(kickMessage.getReceiver().getUserId())) {
                                if (userState != null)
                                    userState.setMuted(true);
                                EventBus.getDefault().post(new NormalEvent.LiveChatOperated());
                                AndroidUtils.showToast(this, "您已被踢出房间");
                                // The kicker's nickname is passed when known, so the dialog can
                                // name them. The receiver's VIP type picks the dialog variant.
                                showKickedDialog(kickMessage.getSender() == null ? null : kickMessage.getSender().getNickName(),
                                        kickMessage.getReceiver().getVipType());
                                if (socketClient != null) {
                                    socketClient.release();// 释放长链接对象
                                }
                            }
                            if (roomController != null) {
                                if (kickMessage.getReceiver() != null) {
                                    roomController.setAudienceCount(kickMessage.getReceiver().getUserId());
                                }
                                roomController.getPublicChatTab().sendMessage(new TypedPayload(state, data));
                            }
                            break;
                        default:
                            if (AppPreferences.isCurrentUser(kickMessage.getSender().getUserId())) {
                                AndroidUtils.showToast(this, kickMessage.getText());
                            }
                            break;
                    }
                }
                break;
            // Mute result. It has the same structure as a kick, but the muted user only gets
            // hidden set and keeps the socket.
            case 6:// 禁言
                if (data != null) {
                    KickTalkMessage kickMessage = (KickTalkMessage) data;
                    switch (kickMessage.getKickTalk()) {
                        case 1:// 禁言成功
                            if (kickMessage.getSender() != null
                                    && AppPreferences.isCurrentUser(kickMessage.getSender().getUserId())) {
                                EventBus.getDefault().post(new NormalEvent.LiveChatOperated());
                                AndroidUtils.showToast(this, "禁言成功");
                            } else if (kickMessage.getReceiver() != null
                                    && AppPreferences.isCurrentUser(kickMessage.getReceiver().getUserId())) {
                                if (userState != null)// 更改用户禁言状态
                                    userState.setHidden(true);
                                EventBus.getDefault().post(new NormalEvent.LiveChatOperated());
                                AndroidUtils.showToast(this, "您已被禁言");
                            }
                            if (roomController != null)
                                roomController.getPublicChatTab().sendMessage(new TypedPayload(state, data));
                            break;
                        default:
                            if (AppPreferences.isCurrentUser(kickMessage.getSender().getUserId())) {
                                AndroidUtils.showToast(this, kickMessage.getText());
                            }
                            break;
                    }
                }
                break;
            // Unmute result. Nothing is shown in chat unless both sender and receiver are present.
            // The sender and the receiver can each get their own toast, and the receiver's hidden
            // flag is cleared.
            case 7:// 解除禁言
                if (data != null) {
                    KickTalkMessage cancleTalkMessage = (KickTalkMessage) data;
                    switch (cancleTalkMessage.getKickTalk()) {
                        case 1:// 解除禁言成功
                            if (cancleTalkMessage.getSender() != null
                                    && cancleTalkMessage.getReceiver() != null) {
                                if (AppPreferences.isCurrentUser(cancleTalkMessage.getSender().getUserId())) {
                                    EventBus.getDefault().post(new NormalEvent.LiveChatOperated());
                                    AndroidUtils.showToast(this, "解除禁言成功！");
                                }
                                if (AppPreferences.isCurrentUser(cancleTalkMessage.getReceiver().getUserId())) {
                                    if (userState != null)
                                        userState.setHidden(false);
                                    EventBus.getDefault().post(new NormalEvent.LiveChatOperated());
                                    AndroidUtils.showToast(this, "您已被解除禁言！");
                                }
                                if (roomController != null)
                                    roomController.getPublicChatTab().sendMessage(new TypedPayload(state, data));
                            }
                            break;
                        default:
                            if (AppPreferences.isCurrentUser(cancleTalkMessage.getSender().getUserId())) {
                                AndroidUtils.showToast(this, cancleTalkMessage.getText());
                            }
                            break;
                    }
                }
                break;
            // Admin grant. The stored admin flag changes only when the current user is the
            // receiver. The sender gets the success toast, and the event goes to public chat.
            case 9:// 设置管理员
                if (data != null) {
                    OperationMessage manageMessage = (OperationMessage) data;
                    switch (manageMessage.getStatus()) {
                        case 1:// 设置管理员成功
                            if (manageMessage.getReceiver() != null
                                    && AppPreferences.isCurrentUser(manageMessage.getReceiver().getUserId())) {
                                AppPreferences.getInstance().getUser().setGuider(true);
                            }
                            if (manageMessage.getSender() != null
                                    && AppPreferences.isCurrentUser(manageMessage.getSender().getUserId())) {
                                AndroidUtils.showToast(this, "设置成功");
                            }
                            if (roomController != null)
                                roomController.getPublicChatTab().sendMessage(new TypedPayload(state, data));
                            break;
                        default:
                            if (manageMessage.getSender() != null
                                    && AppPreferences.isCurrentUser(manageMessage.getSender().getUserId())) {
                                AndroidUtils.showToast(this, manageMessage.getText());
                            }
                            break;
                    }
                }
                break;
            // Admin removal. It clears the stored admin flag for the receiver and passes the event
            // to chat whether or not the current user is involved.
            case 10:// 取消管理员
                if (data != null) {
                    SysBroadcastMessage cancelManage = (SysBroadcastMessage) data;
                    if (cancelManage != null && cancelManage.getReceiver() != null
                            && AppPreferences.isCurrentUser(cancelManage.getReceiver().getUserId())) {
                        AppPreferences.getInstance().getUser().setGuider(false);
                    }
                    if (roomController != null)
                        roomController.getPublicChatTab().sendMessage(new TypedPayload(state, data));
                }
                break;
            // Chat types are routed to four outputs. Type 1 goes to the broadcast view when
            // subType is 1 and to the shade view otherwise. Types 3 and 12–14 go to the chat list
            // only when content is present. Type 4 goes to broadcast. Types 5–7 and 15 go to
            // shade. Types 8–10 go to the sliding view. Any other type is dropped.
            case 11:// 聊天消息
                if (data != null) {
                    LiveChatMessage liveChatMessage2 = (LiveChatMessage) data;
                    switch (liveChatMessage2.getChatType()) {
                        case 1:
                            if (liveChatMessage2.getSubType() == 1) {
                                if (roomController != null)
                                    roomController.getPublicChatTab().dispatchBroadcast(liveChatMessage2);
                            } else {
                                if (roomController != null)
                                    roomController.getPublicChatTab().dispatchShade(liveChatMessage2);
                            }
                            break;
                        case 3:
                            if (liveChatMessage2.getContent() != null && roomController != null)
                                roomController.getPublicChatTab().sendMessage(
                                        new TypedPayload(state, liveChatMessage2));
                            break;
                        case 4:
                            if (roomController != null)
                                roomController.getPublicChatTab().dispatchBroadcast(liveChatMessage2);
                            break;
                        case 5:
                        case 6:
                        case 7:
                        case 15:
                            if (roomController != null)
                                roomController.getPublicChatTab().dispatchShade(liveChatMessage2);
                            break;
                        case 8:
                        case 9:
                        case 10:// 聊天消息动画
                            if (roomController != null)
                                roomController.getPublicChatTab().dispatchSlide(liveChatMessage2);
                            break;
                        case 12:
                        case 13:
                        case 14:
                            if (liveChatMessage2.getContent() != null && roomController != null)
                                roomController.getPublicChatTab().sendMessage(
                                        new TypedPayload(state, liveChatMessage2));
                            break;
                        default:
                            break;
                    }
                }
                break;
            // Broadcast result. On code 1 with content, chat type 11 goes into the chat list and
            // other types go to the shade view. The sender's toast and balance update follow.
            // Failure codes 3, 4, 5 and others only show a toast to the sender.
            case 12:// 广播
                if (data != null) {
                    LiveChatMessage liveChatMessage = (LiveChatMessage) data;
                    switch (liveChatMessage.getCode()) {
                        case 1:// 发送成功
                            if (!TextUtils.isEmpty(liveChatMessage.getContent())) {
                                switch (liveChatMessage.getChatType()) {
                                    case 11:
                                        if (roomController != null)
                                            roomController.getPublicChatTab().sendMessage(
                                                    new TypedPayload(state, liveChatMessage));
                                        break;
                                    default:
                                        if (roomController != null)
                                            roomController.getPublicChatTab().dispatchShade(liveChatMessage);
                                        break;
                                }

                            }
                            if (liveChatMessage.getSender() != null
                                    && AppPreferences.isCurrentUser(liveChatMessage.getSender().getUserId())) {
                                AndroidUtils.showToast(this, "广播发送成功");
                                // The sender's coins change only when code is 1, as in the other
                                // paid actions.
                                if (code == 1) {
                                    UserInfo2.updateCurrentUser(liveChatMessage.getSender());
                                    if (giftPanel != null) {
                                        giftPanel.refreshDisplay();
                                    }
                                }
                            }
                            break;
                        case 3:// 秀币不足
                            if (liveChatMessage.getSender() != null
                                    && AppPreferences.isCurrentUser(liveChatMessage.getSender().getUserId())) {
                                AndroidUtils.showToast(this, "秀币不足，广播发送失败");
                            }
                            break;
                        case 4:// 禁止发送广播
                            if (liveChatMessage.getSender() != null
                                    && AppPreferences.isCurrentUser(liveChatMessage.getSender().getUserId())) {
                                AndroidUtils.showToast(this, "禁止发送广播");
                            }
                            break;
                        case 5:// 没有权限
                            if (liveChatMessage.getSender() != null
                                    && AppPreferences.isCurrentUser(liveChatMessage.getSender().getUserId())) {
                                AndroidUtils.showToast(this, "无权限发送广播");
                            }
                            break;
                        default:
                            if (liveChatMessage.getSender() != null
                                    && AppPreferences.isCurrentUser(liveChatMessage.getSender().getUserId())) {
                                AndroidUtils.showToast(this, "广播发送失败");
                            }
                            break;
                    }
                }
                break;
            // Audience update. The tab and its count are refreshed on every event. currentGameData
            // keeps only the first event's data and is cleared by later events of this type.
            case 13:// 观众列表，更新观众人数
                if (data != null) {
                    AudienceInfo s = (AudienceInfo) data;
                    if (roomController != null) {
                        if (isFirstGameData) {
                            isFirstGameData = false;
                            currentGameData = s;
                        } else {
                            currentGameData = null;
                        }
                        if (roomController.getAudienceTab() != null) {
                            roomController.getAudienceTab().updateAudience(s);
                        }
                        if (s != null) {
                            roomController.setTabTitleCount(s.getAudienceCount());
                        }
                    }
                }
                break;
            // Song order results. Status 1 (bought) and 2 (accepted) are shown in chat and toasted
            // to the buyer or receiver. Status 3 (refund) gives the money back to the receiver
            // when code is 1, and the web view and gift panel show the new balance. Other statuses
            // are ignored.
            case 16:// 点歌返回
                if (data != null) {
                    TradeInfo infoBean = (TradeInfo) data;
                    switch (infoBean.getStatus()) {
                        case 1:// 购买成功
                            if (roomController != null)
                                roomController.getPublicChatTab().sendMessage(
                                        new TypedPayload(state, data));
                            if (infoBean.getSender() != null
                                    && AppPreferences.isCurrentUser(infoBean.getSender().getUserId())) {
                                if (code == 1) {
                                    UserInfo2.updateCurrentUser(infoBean.getSender());
                                }
                                AndroidUtils.showToast(this, "购买成功（点歌）");
                            }
                            break;
                        case 2:// 主播接受
                            if (roomController != null)
                                roomController.getPublicChatTab().sendMessage(
                                        new TypedPayload(state, data));
                            if (infoBean.getReceiver() != null
                                    && AppPreferences.isCurrentUser(infoBean.getReceiver().getUserId())) {
                                AndroidUtils.showToast(this, "主播接受（点歌）");
                            }
                            break;
                        case 3:// 退款
                            if (infoBean.getReceiver() != null
                                    && AppPreferences.isCurrentUser(infoBean.getReceiver().getUserId())
                                    && code == 1) {
                                UserInfo2.updateCurrentUser(infoBean.getReceiver());
                                refreshCoins();// 刷新前台WebView秀币数值
                                if (giftPanel != null)
                                    giftPanel.refreshDisplay();
                                AndroidUtils.showToast(this, "点歌退款成功 ");
                            }
                            if (roomController != null)
                                roomController.getPublicChatTab().sendMessage(
                                        new TypedPayload(state, data));
                            break;
                        default:
                            break;
                    }
                }
                break;
            // The rank payload arrives as a String and is handed to the tracker along with this
            // activity.
            case 17:
                if (data != null && giftRankTracker != null) {
                    giftRankTracker.updateRank((String) data, this);
                }
                break;
            // System broadcasts are type-checked, but no type has a case, so nothing happens for
            // them.
            case 19:
                if (data != null && data instanceof SysBroadcastMessage) {
                    switch (((SysBroadcastMessage) data).getType()) {
                        default:
                            break;
                    }
                }
                break;
            // Full audience list. Unlike event 13, every event of this type replaces
            // currentGameData.
            case 22:// 全部观众列表
                if (data != null) {
                    AudienceInfo currentData = (AudienceInfo) data;
                    if (roomController != null) {
                        currentGameData = currentData;
                        if (roomController.getAudienceTab() != null) {
                            roomController.getAudienceTab().updateAudience(currentData);
                        }
                        if (currentData != null) {
                            roomController.setTabTitleCount(currentData.getAudienceCount());
                        }
                    }
                }
                break;
            // The sorted list is kept in userList and shown as the fans list. Both need the chat
            // tabs to exist.
            case 23:// 排序后的观众列表
                if (data != null) {
                    @SuppressWarnings("unchecked")
                    List<RankBoard> audienceList = (List<RankBoard>) data;
                    if (roomController != null && audienceList != null) {
                        userList = audienceList;
                        if (roomController.getAudienceTab() != null) {
                            roomController.getAudienceTab().updateFans(audienceList);
                        }
                    }
                }
                break;
            // The data must be an Integer. It sets which speaking level the chat input allows.
            case 25:
                if (inputController != null)
                    inputController.setSpeakLevel(((Integer) data).intValue());
                break;
            // Apple gift result. On success with code 1, the current sender's profile is updated,
            // and the input bar also learns the sender's new level. Every success goes to chat.
            // Failure statuses 2, 4, 5 and others only show a toast to the sender.
            case 26:// 送小苹果返回信息
                if (data != null) {
                    GiftMessage appleBean = (GiftMessage) data;
                    switch (appleBean.getStatus()) {
                        case 1:// 成功
                            if (appleBean.getSender() != null
                                    && AppPreferences.isCurrentUser(appleBean.getSender().getUserId())
                                    && code == 1) {
                                EventBus.getDefault().post(new NormalEvent.LiveSendedGift());
                                UserInfo2.updateCurrentUser(appleBean.getSender());
                                inputController.onLevelChanged(appleBean.getSender().getLevel());
                            }
                            if (roomController != null)
                                roomController.getPublicChatTab().sendMessage(new TypedPayload(state, data));
                            break;
                        case 2:// 余额不足
                            if (appleBean.getSender() != null &&
                                    AppPreferences.isCurrentUser(appleBean.getSender().getUserId())) {
                                AndroidUtils.showToast(this, "送小苹果失败,余额不足");
                            }
                            break;
                        case 4:// 送礼太快
                            if (appleBean.getSender() != null &&
                                    AppPreferences.isCurrentUser(appleBean.getSender().getUserId())) {
                                AndroidUtils.showToast(this, "哥哥你送礼太快啦...");
                            }
                            break;
                        case 5:// 已下架
                            if (appleBean.getSender() != null &&
                                    AppPreferences.isCurrentUser(appleBean.getSender().getUserId())) {
                                AndroidUtils.showToast(this, "小苹果已下架");
                            }
                            break;
                        default:
                            if (appleBean.getSender() != null &&
                                    AppPreferences.isCurrentUser(appleBean.getSender().getUserId())) {
                                AndroidUtils.showToast(this, "送小苹果失败");
                            }
                            break;
                    }
                }
                break;
            // Single free-gift change. The manager applies it only when both the payload and the
            // manager exist.
            case 27:// 单个免费礼物更新推送
                AppLog.info("fly_apple", "---socket免费礼物更新---");
                if (data != null && freeGiftManager != null) {
                    freeGiftManager.onFreeGiftChanged((FreeGiftChangeBean) data);
                }
                break;
            // Gift broadcast. It needs both sender and receiver. A current sender with code 1 gets
            // the balance update. The message then goes to public chat in every case.
            case 31:// 送礼消息
                if (data != null) {
                    GiftMessage appleBean = (GiftMessage) data;
                    if (appleBean.getSender() != null && appleBean.getReciever() != null) {
                        if (code == 1 && AppPreferences.isCurrentUser(appleBean.getSender().getUserId())) {
                            EventBus.getDefault().post(new NormalEvent.LiveSendedGift());
                            UserInfo2.updateCurrentUser(appleBean.getSender());// 更新用户中秀币消耗
                            if (giftPanel != null)
                                giftPanel.refreshDisplay();
                        }
                        // For a gift id not found in GiftManager's id map, a RoomSettings is
                        // filled with sender, count, gift, receiver and name fields. chatEnabled
                        // becomes false only when the receiver is this room's anchor.
                        if (!GiftManager.getInstance().getGiftById()
                                .containsKey(appleBean.getGiftId())) {
                            RoomSettings liveRoomEventBean = new RoomSettings();
                            liveRoomEventBean.pageIndex = appleBean.getSender() == null ? 0 : appleBean
                                    .getSender().getUserId();
                            liveRoomEventBean.sortOrder = appleBean.getGiftCount();
                            liveRoomEventBean.pageSize = appleBean.getGiftId();
                            liveRoomEventBean.roomName = appleBean.getSender().getNickName();
                            liveRoomEventBean.roomCover = appleBean.getSender().getAvatarUrl();
                            liveRoomEventBean.roomNotice = appleBean.getReciever().getNickName();
                            liveRoomEventBean.roomTopic = appleBean.getReciever().getAvatarUrl();
                            liveRoomEventBean.roomTag = appleBean.getGiftName();
                            if (appleBean.getReciever().getUserId() == anchor2.anchorId)
                                liveRoomEventBean.chatEnabled = false;
                            else liveRoomEventBean.chatEnabled = true;
                        }
                        if (roomController != null)
                            roomController.getPublicChatTab().sendMessage(
                                    new TypedPayload(state, data));
                    }
                }
                break;
            // Balance update. It is applied only to the current user and only with code 1, and
            // then pushed to the gift panel and the web game.
            case 33:// 余额更新
                {
                    UserInfo2 userBean = (UserInfo2) data;
                    if (userBean != null && AppPreferences.isCurrentUser(userBean.getUserId())
                            && code == 1) {
                        UserInfo2.updateCurrentUser(userBean);
                        if (giftPanel != null)
                            giftPanel.refreshDisplay();
                        refreshCoins();
                    }
                    break;
                }
            // The "backpack" array in the payload replaces the stored backpack map, and the panel
            // redraws its gift types.
            case 40:// 背包礼物更新
                {
                    org.json.JSONObject jsonObject = (org.json.JSONObject) data;
                    if (jsonObject != null) {
                        AppPreferences.getInstance().getUser().updateBackPkgGiftsHashMap(jsonObject.optJSONArray("backpack"));
                        if (giftPanel != null) {
                            giftPanel.refreshGiftType();
                        }
                    }
                    break;
                }
            // Red-packet notice. The send time is set to now plus (times + 1) seconds. For
            // example, times 5 gives now + 6000 ms. State 0 with non-empty content is shown in
            // chat. State 2 for this room's anchor shows the red packet. Other states are ignored.
            case 44:// 红包通知
                {
                    RedEnvelopeMessage msg = (RedEnvelopeMessage) data;
                    if (msg != null) {
                        msg.setSendTime(System.currentTimeMillis() + (msg.getTimes() + 1) * 1000);
                        switch (msg.getState()) {
                            case 0:
                                if (roomController != null
                                        && roomController.getPublicChatTab() != null
                                        && msg.getContent() != null && !msg.getContent().equals("")) {
                                    roomController.getPublicChatTab().sendMessage(new TypedPayload(state, data));
                                }
                                break;
                            case 2:
                                if (msg.getReceiver() != null && msg.getReceiver().getUserId() == anchor2.anchorId) {
                                    if (redEnvelopeHelper == null) {
                                        redEnvelopeHelper = new RedPackView(this);
                                    }
                                    redEnvelopeHelper.showRedPack(msg.getGiftId(), msg.getRedId(),
                                            msg.getSender());// 显示红包
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                }
            // Grab result and end notice. Both apply only when the receiver is this room's anchor.
            // Status 1 with gold > 0 shows the win to the current grabber, and the profile is
            // refreshed when code is 1. Statuses 2 and 3 are ignored. Status 7 hides the packet
            // and explains the rule to the sender. Any other status shows the failure view.
            case 45:// 抢红包结果
            case 46:// 红包结束通知
                {
                    RedEnvelopeMessage msg = (RedEnvelopeMessage) data;
                    if (msg != null && msg.getReceiver() != null
                            && msg.getReceiver().getUserId() == anchor2.anchorId) {
                        switch (msg.getStatus()) {
                            case 1:// 抢红包成功
                                if (msg.getSender() != null
                                        && AppPreferences.isCurrentUser(msg.getSender().getUserId())
                                        && msg.getGold() > 0) {
                                    if (redEnvelopeHelper == null) {
                                        redEnvelopeHelper = new RedPackView(this);
                                    }
                                    redEnvelopeHelper.showResult(true, "" + msg.getGold());
                                    if (code == 1 && socketClient != null) {
                                        socketClient.refreshUserInfo();
                                    }
                                }
                                // A grab is shown in chat only when it won gold, whoever grabbed
                                // it.
                                if (roomController != null && msg.getGold() > 0)
                                    roomController.getPublicChatTab().sendMessage(new TypedPayload(state, data));
                                break;
                            case 2:
                            case 3:
                                break;
                            case 7:
                                if (msg.getSender() != null
                                        && AppPreferences.isCurrentUser(msg.getSender().getUserId())) {
                                    if (redEnvelopeHelper != null)
                                        redEnvelopeHelper.hide();
                                    AndroidUtils.showToast(this, "本场送过礼的观众才可以抢红包");
                                }
                                break;
                            default:
                                if (redEnvelopeHelper == null) {
                                    redEnvelopeHelper = new RedPackView(this);
                                }
                                redEnvelopeHelper.showResult(false, "");
                                break;
                        }
                    }
                    break;
                }
            default:
                break;
        }
    }

    /**
     * Payment result callback. Only success refreshes the gift panel and pushes the coin balance
     * to the web game.
     */
    public void onResult(boolean isSuccess, String orderData) {
        if (isSuccess) {
            if (giftPanel != null)
                giftPanel.refreshDisplay();
            refreshCoins();
        }
    }

    @Override
    public void onUpdateListener(boolean success, String msg, PayParams params) {
        if (success) {
            refreshCoins();
            if (getTipManager() != null)
                getTipManager().setShowTip(false);
            // The dialog opens again only if the once-a-day time stored by showRegisterTipDelayed
            // has passed.
            showRegisterTipDelayed();
            if (roomController != null && roomController.getBoxTab() != null) {
                roomController.getBoxTab().refreshMenu();
            }
        }
    }

    /**
     * Makes this activity the app-wide AnchorSource. A previous source is refreshed and cleared
     * first, and then the stored user is loaded. If the application instance is missing, only a
     * log line is written.
     */
    private void initApp() {
        AppPreferences.getInstance().getUser().setGuider(false);// 确定不是管理员
        if (LokApp.getInstance() != null) {
            if (LokApp.getInstance().getPhiveHelper() != null) {
                LokApp.getInstance().getPhiveHelper().refresh();
                LokApp.getInstance().setPhiveHelper((AnchorSource) null);
            }
            LokApp.getInstance().setPhiveHelper((AnchorSource) this);// 设置房间AnchorSource
            AppPreferences.getInstance().loadUser();
            AppLog.error("ffff", "LokApp.app() != null.......");
        } else {
            AppLog.error("ffff", "LokApp.app() is null.......");
        }

    }

    /**
     * Builds the room helpers in a fixed order. The Home watcher and call monitor are registered
     * here and unregistered in finish. The gift panel is linked to the chat tabs, and the network
     * listener is added. Helpers get `this` so they can reach the activity's getters.
     */
    private void initViews() {
        loadingBar = (ProgressBar) findViewById(R.id.pgs_loading);
        // Start state 0: no socket event has been handled yet.
        socketState = 0;
        isHomeClick = false;
        homeKeyWatcher = new HomeKeyWatcher(this);
        homeKeyWatcher.setListener(this);
        homeKeyWatcher.register();
        giftRankTracker = new GiftRankTracker();
        liveAnimState = LevelConfig.LiveEntryState.LAE_INIT;
        userState = new ToggleState();
        webView = new LiveGGWebView(this);
        giftPanel = new GiftPanel(this);
        roomController = new LiveChatTabs(this);
        inputController = new LiveChatInput(this);
        callMonitor = new GgCallMonitor(this);
        callMonitor.register();
        freeGiftManager = new FreeGiftManager(this);
        // Touching the top area closes any open panel. Returning false lets the touch go on to the
        // views below.
        findViewById(R.id.v_top_touch).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switchLiveAnim(LevelConfig.LiveEntryState.LAE_NULL);
                return false;
            }
        });
        // Poll every 30 s. If the user is hidden (muted) or kicked, the status check is sent
        // again, so the server can lift it. The runnable posts itself again as long as the handler
        // exists, and finish stops it by clearing the handler.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (userState.isHidden() || userState.isMuted()) {// 用户被禁言或者被踢出房间则30秒轮循检测一下
                    if (socketClient != null) {
                        socketClient.checkUserStatus(AppPreferences.getInstance().getUser().getuId());
                    }
                }
                if (handler != null) {
                    handler.postDelayed(this, 30000);
                }
            }
        }, 30000);
        if (giftPanel != null) {
            // The chat tabs receive gift-panel events, so sent gifts can show up in chat.
            giftPanel.setGiftListener(roomController);
        }
        NetReceiver.addListener(this);
        // Runs last, after all helpers exist, because the tip may open a dialog.
        checkRegisterTip();
    }

    /**
     * Creates a client only when none exists. The current session id, the user id and the anchor
     * id are passed to it as strings. The listener is set right after construction, so events go
     * to onEvent, onSending and onSent.
     */
    private void initSocket() {
        if (socketClient == null) {
            socketClient = new LiveChatManager("chat.liveroom.example",
                    3016,
                    AppPreferences.getInstance().getUser().getuSessionId(),
                    "" + AppPreferences.getInstance().getUser().getuId(),
                    "" + anchor2.anchorId);
            socketClient.setListener(this);
        }
    }

    @SuppressWarnings("deprecation")
    private void reconnectSocket() {
        if (socketClient != null && socketState == 2) {
            socketClient.release();// 关闭长连接
            socketClient = null;
            socketState = 3;
            initSocket();
            AppLog.error("ffff", "reConnetWebSocket......");
        } else {
            AppLog.error("ffff", "reConnetWebSocket....正在连接..");
        }
    }

    /**
     * Ids of 0 or less never match. For example, 10415094 returns true and 0 returns false.
     */
    public boolean isCurrentAnchor(int anchorId) {
        return (anchor2 != null && anchorId > 0 && anchor2.anchorId == anchorId);
    }

    /**
     * Handles a tapped chat item by its click-action string. Recharge and car need a login:
     * recharge opens the login screen otherwise, and car falls back to the login panel through
     * checkLogin. The share action does nothing. Room, treasure and web actions jump away. An item
     * with no action, or an unknown one, opens the user menu dialog.
     */
    public void handleClickAction(UserInfo2 css) {
        if (css != null) {
            String n = css.getClickAction();
            if (n != null) {
                if (n.equals("95xiu_charge")) {
                    if (checkLogin())
                        showRecharge();
                    else {
                        AndroidUtils.startActivityWithExtras(this, LoginActivity.class, new Bundle());
                    }
                    return;
                }
                if (n.equals("95xiu_login")) {
                    AndroidUtils.startActivityWithExtras(this, LoginActivity.class, new Bundle());
                    return;
                }
                if (n.equals("95xiu_share")) {
                    return;
                }
                if (n.equals("95xiu_car")) {
                    if (checkLogin())
                        showCarDialog(css.getCarId());
                    return;
                }
                if (n.equals("95xiu_jum_to_room")) {
                    LiveUtil.showEnterRoomDialog(this,
                            css.getUserId(), css.getNickName());
                    return;
                }
                if (n.equals("95xiu_jum_to_treasure")) {
                    LiveUtil.tryEnterOnePhoneWeb(this);
                    return;
                }
                if (n.equals("95xiu_jum_to_webview")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("web_url", css.getWebUrl());
                    bundle.putString("left_sub", "关闭");
                    AndroidUtils.startActivityWithExtras(this, WebLoadActivity.class, bundle);
                    return;
                }
            }
            // Only one menu dialog at a time. The flag is set before show() and cleared when the
            // dialog is dismissed.
            if (!isShowingUserDialog) {
                LiveChatMenuDialog dialog = new LiveChatMenuDialog(this, css, this);
                isShowingUserDialog = true;
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        isShowingUserDialog = false;
                    }

                });
                dialog.show();
            }
        }
    }

    /**
     * Two seconds after it is called, the account dialog is shown if the stored next-show time has
     * passed. The next time is then set to now + 86,400,000 ms (24 h). For example, a dialog at t
     * gives the next earliest one at t + 1 day.
     */
    private void showRegisterTipDelayed() {
        if (handler != null) {
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (System.currentTimeMillis() > AppPreferences.getInstance().getPersonalTime()) {
                        AccountDialog accountDialog = new AccountDialog(LiveGGActivity.this);
                        accountDialog.setUpdateListener(LiveGGActivity.this);
                        accountDialog.show();
                        AppPreferences.getInstance().setPersonalTime(System.currentTimeMillis() + 1000 * 60 * 60 * 24);// 每天弹出一次
                    }
                }
            }, 2 * 1000);
        }
    }

    /**
     * Opens or closes a bottom panel. It returns true when the call is ignored, either because it
     * came within 300 ms of the last accepted call or because the state is unchanged, and false
     * after switching. Only LAE_GIFT shows the gift panel. Text, expression and talk-to-others
     * pass their own state to the input bar, and every other state resets the input bar to
     * LAE_NULL.
     */
    public boolean switchLiveAnim(LevelConfig.LiveEntryState state) {
        if (System.currentTimeMillis() - lastClickTime >= 300) {
            lastClickTime = System.currentTimeMillis();
        } else {
            return true;
        }
        // The loading bar is hidden on every accepted call, even when the state does not change.
        if (loadingBar != null)
            loadingBar.setVisibility(View.GONE);
        if (liveAnimState == state) {
            return true;
        }
        liveAnimState = state;
        AppLog.verbose("aaaa", "mLiveAnimEnum: " + liveAnimState);
        switch (liveAnimState) {
            case LAE_INPUT_TEXT:
                if (giftPanel != null)
                    giftPanel.setPanelState(LevelConfig.ViewVisibilityState.AE_IN_VISIABLE);
                if (inputController != null)
                    inputController.setInputMode(state);
                break;
            case LAE_EXPRESSION:
                if (giftPanel != null)
                    giftPanel.setPanelState(LevelConfig.ViewVisibilityState.AE_IN_VISIABLE);
                if (inputController != null)
                    inputController.setInputMode(state);
                break;
            case LAE_LOGIN:
                if (giftPanel != null)
                    giftPanel.setPanelState(LevelConfig.ViewVisibilityState.AE_IN_VISIABLE);
                if (inputController != null)
                    inputController.setInputMode(LevelConfig.LiveEntryState.LAE_NULL);
                break;
            case LAE_NULL:
                if (giftPanel != null)
                    giftPanel.setPanelState(LevelConfig.ViewVisibilityState.AE_IN_VISIABLE);
                if (inputController != null)
                    inputController.setInputMode(LevelConfig.LiveEntryState.LAE_NULL);
                break;
            case LAE_GIFT:
                if (giftPanel != null)
                    giftPanel.setPanelState(LevelConfig.ViewVisibilityState.AE_VISIABLE);
                if (inputController != null)
                    inputController.setInputMode(LevelConfig.LiveEntryState.LAE_NULL);
                break;
            case LAE_ANCHOR_INFO:
                if (giftPanel != null)
                    giftPanel.setPanelState(LevelConfig.ViewVisibilityState.AE_IN_VISIABLE);
                if (inputController != null)
                    inputController.setInputMode(LevelConfig.LiveEntryState.LAE_NULL);
                break;
            case LAE_TALK_OTHERS:
                if (giftPanel != null) {
                    giftPanel.setPanelState(LevelConfig.ViewVisibilityState.AE_IN_VISIABLE);
                }
                if (inputController != null) {
                    inputController.setInputMode(state);
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Returns true when userId is the current user. The toast appears only when msg is non-null.
     */
    public boolean checkAndToast(int userId, String msg) {
        if (AppPreferences.isCurrentUser(userId)) {
            if (msg != null) {
                AndroidUtils.showToast(this, msg);
            }
            return true;
        }
        return false;
    }

    /**
     * Returns 0 when the gift cannot be sent, 1 when it can be bought with coins, and 2 when it
     * can be taken from the backpack. A guest gets 0, and the login panel opens. A gift id unknown
     * to GiftManager also gives 0.
     */
    public int checkGiftSendable(boolean isFromBackpack, int giftId, int count) {
        if (checkLogin()) {
            GiftBean giftBean = GiftManager.getInstance().getGiftBean(giftId);
            if (giftBean == null)
                return 0;
            if (isFromBackpack) {// 判断是否是背包礼物
                // 礼物是否足够
                GiftManager.LiveRoomEvent bagGiftBean = AppPreferences.getInstance().getUser()
                        .getBackPkgGiftBean(giftId);
                // For a backpack gift, the stored count must cover the request. For example, 3
                // left and a request of 5 shows the remaining count and returns 0.
                if (bagGiftBean == null) {
                    return 0;
                } else if (bagGiftBean.getCount() >= count) {
                    return 2;
                } else {
                    AndroidUtils.showToast(this, "哥哥背包礼物数量不足,剩余" + bagGiftBean.getCount());
                    return 0;
                }
            } else {
                // Coin check: with 100 coins, price 30 and count 4, 100 − 120 is below 0, so the
                // toast shows, the recharge opens and 0 is returned.
                if (AppPreferences.getInstance().getUser().getuCoin()
                        - giftBean.getPrice() * count < 0) {
                    AndroidUtils.showToast(this, "秀币不足，请充值");
                    showRecharge();
                    return 0;
                }
                // 骑士专属礼物判定
                if (GiftManager.getInstance().getQsGifts().contains(giftId)
                        || GiftManager.getInstance().getBmGifts().contains(giftId)) {
                    // Knight-only gifts by knight type: type 1 may send the first group of gifts
                    // but not the second, types 2 and 3 may send both, and any other type may send
                    // neither.
                    switch (AppPreferences.getInstance().getUser().getKnightType()) {
                        case 1:// 低级骑士
                            if (GiftManager.getInstance().getBmGifts().contains(giftId)) {
                                AndroidUtils.showToast(this, "该礼物是白马王子专属礼物");
                                return 0;
                            } else {
                                return 1;
                            }
                        case 2:// 高级骑士
                        case 3:
                            return 1;
                        default:// 无骑士
                            AndroidUtils.showToast(this, "该礼物是骑士专属礼物");
                            return 0;
                    }
                } else {
                    return 1;
                }

            }
        } else {
            return 0;
        }
    }

    /**
     * Returns the login state. A guest also gets the login panel opened 300 ms later through
     * switchLiveAnim.
     */
    public boolean checkLogin() {
        if (!AppPreferences.getInstance().isLogin()) {
            if (handler != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        switchLiveAnim(LevelConfig.LiveEntryState.LAE_LOGIN);
                    }
                }, 300);
            }
            return false;
        }
        return true;
    }

    public void showRecharge() {
        GoodsPayHelper.payWithCoins(this, this);
    }

    /**
     * Kick notice. Cancelling, or pressing back, finishes the activity. When knightType is not 2,
     * the text offers VIP and OK opens the VIP dialog with back type 0, which finishes on close.
     * When it is 2, OK just finishes. A non-null name is shown colored.
     */
    public void showKickedDialog(final String name, final int knightType) {
        final NormalDialog dialog = new NormalDialog(this, R.style.DialogTheme) {

            @Override
            public void onCancelClick(View v) {
                super.onCancelClick(v);
                finish();
            }

            @Override
            public void onOkClick(View v) {
                super.onOkClick(v);
                if (knightType != 2) {
                    showVipDialog(0);
                } else {
                    finish();
                }
            }

        };
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (name != null) {
            builder.append("您被");
            builder.append(SpanHelper.coloredText(this, name, R.color.live_chat_normal_user_color));
            if (knightType != 2) {
                builder.append("踢出房间,开通尊贵VIP拥有踢人/防踢权限");
            } else
                builder.append("踢出房间");
        } else {
            if (knightType != 2) {
                builder.append("您已被踢出此房间,开通尊贵VIP拥有踢人/防踢权限");
            } else
                builder.append("您已被踢出此房间，去别的房间看看吧");

        }

        dialog.getTitleText().setText("温馨提醒");
        dialog.getExplainText().setText(builder, TextView.BufferType.SPANNABLE);
        if (knightType != 2)
            dialog.getOkText().setText("开通");
        else
            dialog.getOkText().setText("确定");
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }

        });
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Shows the VIP purchase list, replacing any earlier dialog. A tapped row reads price and
     * months from the same VipManager list position and buys with diamonds. On success onResume is
     * called directly to refresh coins and state. Buying, closing and cancelling all end in
     * handleDialogResult with backType.
     */
    public void showVipDialog(final int backType) {
        if (vipDialog != null) {
            vipDialog.dismiss();
            vipDialog = null;
        }
        vipDialog = new VipDialog(LiveGGActivity.this, "开通尊贵VIP",
                VipManager.getInstance().getVipList(), new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1,
                                    int position, long id) {
                // 购买SVIP操作
                int price = ((VipBena) VipManager.getInstance().getVipList().get(position))
                        .getVipPrice();
                int time = ((VipBena) VipManager.getInstance().getVipList().get(position))
                        .getVipMonth();
                GoodsPayHelper.buyByDiamond(LiveGGActivity.this, price, time, new ResponseCallback() {
                    @Override
                    public void onResponse(boolean success, String json, Object data) {
                        if (success) {
                            onResume();
                            AndroidUtils.showToast(LiveGGActivity.this, "购买SVIP成功");
                        } else {
                            AndroidUtils.showToast(LiveGGActivity.this, "购买SVIP失败");
                        }
                        // Uses the vipDialog field, not the dialog that was clicked. If a newer
                        // dialog has replaced it, that newer one is the one handled.
                        handleDialogResult(vipDialog, backType);
                    }
                });
            }
        }) {
            @Override
            public void onCloseClick(View v) {
                super.onCloseClick(v);
                handleDialogResult(this, backType);
            }
        };
        vipDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                handleDialogResult(vipDialog, backType);
            }
        });
        vipDialog.show();
    }

    /**
     * Back type 0 finishes the activity. Any other value only dismisses the dialog, if there is
     * one.
     */
    private void handleDialogResult(Dialog dialog, int backType) {
        switch (backType) {
            case 0:
                finish();
                break;
            case 1:
                if (dialog != null)
                    dialog.dismiss();
                break;
            default:
                if (dialog != null)
                    dialog.dismiss();
                break;
        }
    }

    /**
     * Loads the car with the given id into a new purchase dialog and shows it.
     */
    private void showCarDialog(int carId) {
        BuyCarDialog currentDialog = new BuyCarDialog(this);
        currentDialog.bindCarById(carId);
        currentDialog.show();
    }

    /**
     * Only logged-in users with registration type 6 get a TipManager and the delayed account
     * dialog. For everyone else tipManager stays null.
     */
    private void checkRegisterTip() {
        AppLog.info("aaaa", "注册类型------>"
                + AppPreferences.getInstance().getUser().getuRegisterType());
        if (AppPreferences.getInstance().isLogin()
                && AppPreferences.getInstance().getUser().getuRegisterType() == 6) {
            tipManager = new TipManager();
            tipManager.setShowTip(true);
            showRegisterTipDelayed();
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onBalanceUpdate(int credit, int gold) {
        if (webView != null) {
            webView.SendGGGameExchangeInforToWeb(credit, gold);
        }
    }

    /**
     * 打开兑换页面
     */
    @SuppressWarnings("deprecation")
    public void openExchange() {
        if (checkLogin()) {
            LiveGGExchargeActivity.setBalanceListener(this);
            Intent activity = new Intent(this, LiveGGExchargeActivity.class);
            activity.putExtra("excharge_type", 1);
            startActivity(activity);
        }
    }

    /**
     * Sends the stored coin balance, not a new server value, to the web game. Callers update the
     * stored user first.
     */
    public void refreshCoins() {
        if (webView != null)
            webView.SendGGGameCooinsToWeb(AppPreferences.getInstance().getUser()
                    .getuCoin());
    }

    @Override
    public void onMenuItemSelected(int menuDrawableId, UserInfo2 css) {
        if (css != null) {
            switch (menuDrawableId) {
                case R.drawable.ichat_talking_private:
                    // 私聊
                    if (checkLogin()) {
                        if (!checkAndToast(css.getUserId(), "这是你自己哦~")) {
                            inputController.addTaker(css);
                            inputController.onChatChannelChanged(new LiveChatTabs.TabTask(1) {
                                @Override
                                public void run() {
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            switchLiveAnim(LevelConfig.LiveEntryState.LAE_INPUT_TEXT);
                                        }
                                    }, 400);
                                }
                            });
                        }
                    }
                    break;
                case R.drawable.ichat_talking_public:
                    // 公聊
                    if (checkLogin()) {
                        if (!checkAndToast(css.getUserId(), "这是你自己哦~")) {
                            inputController.addTaker(css);
                            inputController.onChatChannelChanged(new LiveChatTabs.TabTask(0) {
                                @Override
                                public void run() {
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            switchLiveAnim(LevelConfig.LiveEntryState.LAE_INPUT_TEXT);
                                        }
                                    }, 400);
                                }
                            });
                        }
                    }
                    break;
                case R.drawable.ichat_talking_kick:
                    AndroidUtils.showToast(this, "此房间不能踢人");
                    break;
                case R.drawable.ichat_talking_gag:
                    AndroidUtils.showToast(this, "此房间不能禁言");
                    break;
                case R.drawable.ichat_talking_send_gift:
                    if (giftPanel != null) {
                        giftPanel.addReceiver(css);
                        switchLiveAnim(LevelConfig.LiveEntryState.LAE_GIFT);
                    }
                    break;
                case R.drawable.ichat_talking_data:
                    LiveUtil.openUserProfile(this, css.getUserId());
                    break;
                case R.drawable.chat_my_money:
                    showRecharge();
                    break;
                case R.drawable.chat_my_attend:
                    AndroidUtils.startActivityWithExtras(this, MyAttendActivity.class, null);
                    break;
                case R.drawable.chat_my_alter_nickname:
                    AndroidUtils.startActivityWithExtras(this, UserInfoActivity.class, null);
                    break;
                case R.drawable.ichat_talking_inform:
                    LiveUtil.openReportActivity(this, css);
                    break;
                default:
                    break;
            }
        }
    }

}
