/*
 * Base screen for a live game room, shared by concrete rooms that supply initSession. onCreate
 * registers the activity as the app's current room and sets the layout. initViews, which this
 * class never calls itself, builds the manager, timer, engine and watchers and starts the
 * heartbeat loop. The handler toggles the loading bar between a request being sent (what 6) and
 * its response (what 7), and shows share toasts. changeAnimState is the single switch for which
 * panel is visible. Coin balances flow from AppSession into the game web view. finish tears all of
 * this down.
 */
package com.cydero.m95xiu.live.game;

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
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableStringBuilder;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.cj.lib.app.log.LogUtil;
import com.cj.xinhai.show.pay.listener.OnPayUpdateListener;
import com.cj.xinhai.show.pay.params.PayParams;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.FamilyDetailActivity;
import com.cydero.m95xiu.LiveGGExchargeActivity;
import com.cydero.m95xiu.MyAttendActivity;
import com.cydero.m95xiu.NotifyTransitActivity;
import com.cydero.m95xiu.RoomBaseFragmentActivity;
import com.cydero.m95xiu.View.CarInfoDialog;
import com.cydero.m95xiu.View.DailyAdDialog;
import com.cydero.m95xiu.View.PermissionTipDialog;
import com.cydero.m95xiu.View.UserInfoDialog;
import com.cydero.m95xiu.View.VipBuyDialog;
import com.cydero.m95xiu.application.LokApp;
import com.cydero.m95xiu.bean.AnchorBean;
import com.cydero.m95xiu.bean.FamilyBean;
import com.cydero.m95xiu.bean.VipBena;
import com.cydero.m95xiu.callback.ResultCallback;
import com.cydero.m95xiu.callback.RoomActivityCallback;
import com.cydero.m95xiu.callback.RoomStateCallback;
import com.cydero.m95xiu.db.bean.GiftBean;
import com.cydero.m95xiu.live.HomeWatcher;
import com.cydero.m95xiu.live.game.bean.GameBean;
import com.cydero.m95xiu.live.game.engine.GameEngine;
import com.cydero.m95xiu.live.game.panel.FruitGameHandler;
import com.cydero.m95xiu.live.game.panel.FruitGameListener;
import com.cydero.m95xiu.live.game.panel.GameController;
import com.cydero.m95xiu.live.game.panel.GameManager;
import com.cydero.m95xiu.live.game.session.GameSession;
import com.cydero.m95xiu.live.game.timer.GameTimer;
import com.cydero.m95xiu.live.game.view.GameViewPanel;
import com.cydero.m95xiu.live.ggwebview.LiveGameBaseWebView;
import com.cydero.m95xiu.live.gift.GiftManager;
import com.cydero.m95xiu.live.model.LiveRole;
import com.cydero.m95xiu.live.model.LiveRoomInfo;
import com.cydero.m95xiu.live.model.LiveSeatInfo;
import com.cydero.m95xiu.live.model.LiveUserBean;
import com.cydero.m95xiu.live.room.LiveRoomState;
import com.cydero.m95xiu.live.room.PayHelper;
import com.cydero.m95xiu.live.room.RoomPanel;
import com.cydero.m95xiu.live.room.SpanHelper;
import com.cydero.m95xiu.login.LoginActivity;
import com.cydero.m95xiu.login.UserInfoActivity;
import com.cydero.m95xiu.phive.room.RoomHost;
import com.cydero.m95xiu.reciver.NetReceiver;
import com.cydero.m95xiu.util.AppSession;
import com.cydero.m95xiu.util.JsonUtils;
import com.cydero.m95xiu.util.LoadingUtil;
import com.cydero.m95xiu.util.ToastUtil;
import com.cydero.m95xiu.util.VipManager;

import java.util.List;

/**
 * Abstract base that receives payment, exchange, user-menu, room-state and Home-key callbacks on
 * its own instance. Subclasses fill in the session, socket, controller and web view fields that
 * the methods below read with null checks.
 */
public abstract class LiveGameBaseActivity extends RoomBaseFragmentActivity implements OnPayUpdateListener,
        LiveGGExchargeActivity.ExchargeCallback,
        UserInfoDialog.OnMenuClickListener,
        RoomActivityCallback,
        RoomStateCallback,
        HomeWatcher.OnHomePressedListener {
    // 1-3: share results, 6: request sent, 7: response received
    private Handler handler = new Handler() {
        // The no-argument Handler binds to the looper of the thread that builds the activity, so
        // every case here runs on the UI thread. finish clears and nulls the handler, and later
        // code checks it for null before posting.
        @Override
        public void handleMessage(Message msg) {
            // Codes 6 and 7 carry a request route string in obj. Codes 1 to 3 carry no payload and
            // only pick which share toast to show.
            switch (msg.what) {
                case 7:
                    String message = (String) msg.obj;
                    LogUtil.info("ffff", "<<< ResponseData >>>" + message);
                    if (message != null) {
                        // For example, a send of "chat.chatHandler.sendGift" first arrives as what
                        // 6 and shows the bar, then its response arrives as what 7 and hides it.
                        // The bar therefore covers the round trip only for these six routes.
                        if (message.equals("game.gameHandler.send") ||
                                message.equals("chat.chatHandler.sendGift") ||
                                message.equals("game.gameHandler.reqAudienceList") ||
                                message.equals("chat.chatHandler.threeList") ||
                                message.equals("chat.chatHandler.kicking") ||
                                message.equals("chat.chatHandler.NoTalking")) {
                            if (loadingBar != null) {
                                loadingBar.setVisibility(View.GONE);
                            }
                        } else if (message.equals("chat.chatHandler.GrabSeat")) {
                            LoadingUtil.dismiss();
                        }
                    }
                    break;
                case 6:
                    String msgType = (String) msg.obj;
                    LogUtil.info("ffff", "onSendMsgStartListener--" + msgType);
                    if (msgType != null) {
                        // These are the same six routes as the response branch, so every route
                        // that shows the bar also has a matching hide.
                        if (msgType.equals("game.gameHandler.send") ||
                                msgType.equals("chat.chatHandler.sendGift") ||
                                msgType.equals("game.gameHandler.reqAudienceList") ||
                                msgType.equals("chat.chatHandler.threeList") ||
                                msgType.equals("chat.chatHandler.kicking") ||
                                msgType.equals("chat.chatHandler.NoTalking")) {
                            if (loadingBar != null) {
                                loadingBar.setVisibility(View.VISIBLE);
                            }
                        } else if (msgType.equals("chat.chatHandler.GrabSeat")) {
                        }
                    }
                    break;
                case 1:
                    ToastUtil.showToast(LiveGameBaseActivity.this, "分享成功");
                    break;
                case 2:
                    ToastUtil.showToast(LiveGameBaseActivity.this, "取消分享");
                    break;
                case 3:
                    ToastUtil.showToast(LiveGameBaseActivity.this, "分享失败或未安装微信客户端");
                    break;
            }
        }
    };

    /**
     * title, roomId and anchorId are read once in onCreate to seed anchorInfo. A subclass has to
     * change them before super.onCreate runs for the change to take effect. title also feeds the
     * notification text.
     */
    protected String title = "游戏房间";
    protected String roomId = "0";
    protected int anchorId = 7874307;

    /**
     * Passed to setContentView. Any replacement layout must still contain pgs_loading and
     * v_top_touch, because initViews looks both up.
     */
    protected int layoutId = R.layout.activity_base_game;

    /**
     * Chooses the back-press exit message (2 or 3), the notification transit type (3 maps to 5)
     * and the extra passed to the exchange activity.
     */
    protected int excharge_type = 0;

    /**
     * Assigned only in initViews, so it stays null until then; every use checks for null.
     */
    protected ProgressBar loadingBar;

    protected GameBean gameBean;
    protected List<LiveSeatInfo> playerList;

    protected FruitGameHandler gameSocket;
    protected GameController gameController;
    protected LiveGameBaseWebView gameWebView;
    protected GameManager gameManager;

    protected GameSession gameSession;

    protected AnchorBean anchorInfo;
    protected LiveRole liveRole;
    protected LiveRoomInfo liveRoomInfo;
    protected RoomPanel roomPanel;

    /**
     * Values used here: 0 after initViews, 2 after pauseSession or a detected disconnect, 3 once
     * resumeSession has started a new session.
     */
    protected int gameStatus;
    /**
     * Time of the last back press that showed the exit toast. A second press within 2000 ms of it
     * exits.
     */
    protected long lastBackPressTime = 0;
    /**
     * Time of the last accepted changeAnimState call, used for its 300 ms debounce.
     */
    protected long lastClickTime;

    protected GameEngine gameEngine;
    protected GameTimer gameTimer;
    protected GameViewPanel gameViewPanel;

    protected FruitGameListener animController;

    /**
     * Null until initViews sets it to LAE_INIT. changeAnimState then keeps it in step with the
     * visible panel.
     */
    protected LiveRoomState.LiveAnimEnum currentAnim;

    protected boolean isHomeClick;
    /**
     * Created lazily in showGameNotification and unregistered in finish.
     */
    protected BroadcastReceiver notificationReceiver;
    protected HomeWatcher liveMenu;
    /**
     * Set when a UserInfoDialog opens and cleared by its dismiss listener, so at most one such
     * dialog is open from handleAction.
     */
    protected boolean isUserDialogShowing;
    protected boolean isFirstLoad = true;

    protected boolean isHidden;

    /**
     * The only VIP dialog reference. showVipDialog dismisses any previous one before building a
     * new one.
     */
    protected VipBuyDialog vipDialog;

    /**
     * Driven only by the daily ad dialog's show and dismiss listeners.
     */
    private boolean isAdShowing = false;
    /**
     * Called on every onResume, even when a session already exists. It is also called from
     * onVisibilityChanged and resumeSession, so implementations need to cope with an existing
     * gameSession.
     */
    protected abstract void initSession();

    /**
     * Returns null once finish has run.
     */
    public Handler getHandler() {
        return handler;
    }

    public GameBean getGameBean() {
        return gameBean;
    }

    public void setGameBean(GameBean gameBean) {
        this.gameBean = gameBean;
    }

    public List<LiveSeatInfo> getPlayerList() {
        return playerList;
    }

    public void setPlayerList(List<LiveSeatInfo> playerList) {
        this.playerList = playerList;
    }

    public FruitGameHandler getGameSocket() {
        return gameSocket;
    }

    public GameController getGameController() {
        return gameController;
    }

    public LiveGameBaseWebView getGameWebView() {
        return gameWebView;
    }

    public GameManager getGameManager() {
        return gameManager;
    }

    public GameSession getGameSession() {
        return gameSession;
    }

    public String getTitleText() {
        return title;
    }

    public AnchorBean getAnchorInfo() {
        return anchorInfo;
    }

    public LiveRole getLiveRole() {
        return liveRole;
    }

    @Override
    public LiveRoomInfo getLiveRoomInfo() {
        return liveRoomInfo;
    }

    public RoomPanel getRoomPanel() {
        return roomPanel;
    }

    public void setHidden(boolean hidden) {
        isHidden = hidden;
    }

    public int getGameStatus() {
        return gameStatus;
    }

    public void setGameStatus(int gameStatus) {
        this.gameStatus = gameStatus;
    }

    public GameEngine getGameEngine() {
        return gameEngine;
    }

    public boolean isAdShowing() {
        return isAdShowing;
    }

    /**
     * Created on first request. finish releases and nulls it, so a call after finish builds a
     * fresh panel.
     */
    public GameViewPanel getGameViewPanel() {
        if (gameViewPanel == null) {
            gameViewPanel = new GameViewPanel(this);
        }
        return gameViewPanel;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtil.debug("rgy", "livefruitgameroom onCreate execute...");

        initLokApp();
        super.onCreate(savedInstanceState);

        // anchorInfo comes only from the field defaults; other code reads its anchorId and
        // json_Obj.
        anchorInfo = new AnchorBean(null);
        anchorInfo.anchorId = anchorId;
        anchorInfo.roomId = roomId;
        anchorInfo.anr_nick_name = title;

        AppSession.getInstance().getUser().setGuider(false);
        // Keeps the screen on for as long as this window is shown.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(layoutId);
        getWindow().setBackgroundDrawableResource(android.R.color.white);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        LogUtil.debug("rgy", "livefruitgameroom onNewIntent execute...");
        super.onNewIntent(intent);
    }

    @Override
    public void onVisibilityChanged(boolean isVisibility) {
        if (isVisibility) { //visible
            if (gameSession == null) {
                initSession();
            } else {
                if (!gameSession.isConnected()) {
                    gameStatus = 2;
                    resumeSession();
                }
            }
        }

    }

    @Override
    public AnchorBean getCurrentAnchor() {
        return anchorInfo;
    }


    @Override
    protected void onResume() {
        LogUtil.error("ffff", "onResume -- mIsHomeClick: " + isHomeClick);

        super.onResume();

        initSession();
        refreshCoins();
        if (gameManager != null) {
            gameManager.updateBalance();
        }
        isHomeClick = false;
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes the notification that onHomePressed posts under the same id 102561, because the
        // user is back in the room.
        manager.cancel(102561);

    }


    @Override
    protected void onPause() {
        LogUtil.error("ffff", "onPause  -- mIsHomeClick :" + isHomeClick);
        super.onPause();

        // Only the shared player manager is paused here. The session keeps running until finish or
        // pauseSession.
        LokApp.getApp().getPlayerManager().pause();
    }

    @Override
    protected void onStop() {
        LogUtil.error("ffff", "onStop -- mIsHomeClick :" + isHomeClick);
        super.onStop();

    }


    @Override
    protected void onDestroy() {
        LogUtil.error("ffff", "onDestroy");
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Marks the room as exited in the shared session before any object is released.
        AppSession.getInstance().setRoomExited(true);
        LoadingUtil.dismiss();
        NetReceiver.unregister(this);
        if (gameTimer != null) {
            gameTimer.stop();
        }
        if (liveMenu != null) {
            liveMenu.stopWatch();
            liveMenu = null;
        }

        // The session is closed first so no more server traffic reaches the web view, manager or
        // controller while they are being released.
        if (gameSession != null) {
            gameSession.close();
            gameSession = null;
        }

        if (gameWebView != null) {
            gameWebView.clear();
            gameWebView = null;
        }


        if (gameManager != null) {
            gameManager.release();
            gameManager = null;
        }

        if (gameController != null) {
            gameController.release();
            gameController = null;
        }

        // Drops the pending heartbeat, panel-hide, daily-ad and login runnables. Nulling the
        // handler also stops the heartbeat from reposting itself.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        if (gameSocket != null) {
            gameSocket = null;
        }
        if (gameEngine != null) {
            gameEngine.release();
        }

        if (gameViewPanel != null) {
            gameViewPanel.release();
            gameViewPanel = null;
        }

        // The receiver exists only if the Home key was pressed. The catch absorbs the exception
        // unregisterReceiver throws for a receiver that is not registered.
        if (notificationReceiver != null) {
            try {
                unregisterReceiver(notificationReceiver);
                NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(102561);
            } catch (Exception ex) {}
        }

        // Drops the static exchange callback that openRecharge set to this activity.
        if (LiveGGExchargeActivity.getExchargeCallback() != null) {
            LiveGGExchargeActivity.setExchargeCallback(null);
        }

        super.finish();
        // Runs after super.finish and clears the current-room slot that initLokApp filled.
        LokApp.getApp().setCurrentRoom((RoomHost) null);
        LogUtil.error("ffff", "liveGGActivity onFinish");
    }

    @Override
    public void onBackPressed() {
        if (currentAnim != LiveRoomState.LiveAnimEnum.LAE_NULL && currentAnim != LiveRoomState.LiveAnimEnum.LAE_INIT) {
            changeAnimState(LiveRoomState.LiveAnimEnum.LAE_NULL);
        } else {
            // Example: a press at t=0 shows the toast and stores 0. A press at 1500 ms gives 1500,
            // not more than 2000, so the activity finishes. A press at 2500 ms would instead show
            // the toast again and restart the window.
            if ((System.currentTimeMillis() - lastBackPressTime) > 2 * 1000) {
                String message = "再按一次退出游戏";
                switch (excharge_type) {
                    case 2:
                        message = LokApp.getApp().getResources().getString(R.string.message_exit_fruit_game);
                        break;
                    case 3:
                        message = LokApp.getApp().getResources().getString(R.string.message_exit_start_game);
                        break;
                }
                ToastUtil.showToast(this, message, Toast.LENGTH_SHORT);
                lastBackPressTime = System.currentTimeMillis();
            } else {
                finish();
            }
        }
    }

    /**
     * Opening the anchor panel goes through the debounce in changeAnimState. The check here only
     * skips a call that would be a no-op.
     */
    public void showAnchorInfo() {
        if (currentAnim != LiveRoomState.LiveAnimEnum.LAE_ANCHOR_INFO) {
            changeAnimState(LiveRoomState.LiveAnimEnum.LAE_ANCHOR_INFO);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 300:
                    String songId = data.getStringExtra("pay_song_id");

                    if (gameSession != null && songId != null) {
                        gameSession.paySong(songId);
                    }

                    if (gameController != null && gameController.getSongPanel() != null) {
                        gameController.getSongPanel().refresh(0);
                    }
                    break;
            }
        }
    }

    @Override
    public void onHomePressed() {
        LogUtil.error("home_test", "home click -- ");
        showGameNotification();
    }

    /**
     * The notification's close button sends a broadcast with action action_notification_delete,
     * which the receiver turns into finish. Tapping the body opens NotifyTransitActivity with the
     * anchor data.
     */
    private void showGameNotification() {
        if (notificationReceiver == null) {
            notificationReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (action.equals("action_notification_delete")) {
                        finish();
                    }
                }
            };
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_notification_delete");
        // The same receiver object is registered again on each Home press.
        registerReceiver(notificationReceiver, intentFilter);

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(R.drawable.ic_app);

        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.live_item_notification);
        remoteViews.setImageViewBitmap(R.id.iv_head, BitmapFactory.decodeResource(getResources(), R.drawable.ic_app));
        remoteViews.setTextViewText(R.id.tv_title, "您正在玩 " + title + " 游戏");
        remoteViews.setTextViewText(R.id.tv_sub_title, "点击返回直");
        builder.setAutoCancel(true);
        builder.setWhen(System.currentTimeMillis());
        builder.setTicker("您正在玩 " + title + " 游戏");

        // This action string must match both the filter registered above and the check inside
        // onReceive.
        Intent intent = new Intent("action_notification_delete");
        PendingIntent btPendingIntent = PendingIntent.getBroadcast(this,
                1000, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.iv_close, btPendingIntent);

        Intent intent2Open = new Intent(this, NotifyTransitActivity.class);
        Bundle intentBundle = new Bundle();
        // Example: excharge_type 3 sends transit type 5; any other value, including 2, sends 3.
        int trType = 3;
        switch (excharge_type) {
            case 3:
                trType = 5;
                break;
        }
        intentBundle.putInt("params_tr_type", trType);
        intentBundle.putString("anchor_msg", anchorInfo.json_Obj);
        intent2Open.putExtras(intentBundle);
        // SINGLE_TOP keeps a NotifyTransitActivity already on top of the task from being stacked
        // again.
        intent2Open.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // anchorId is used as the request code. FLAG_UPDATE_CURRENT replaces the extras of a
        // matching pending intent with this call's bundle.
        PendingIntent contentIntent = PendingIntent.getActivity(this, anchorInfo.anchorId, intent2Open,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Notification not = builder.build();
        // The custom RemoteViews and content intent are set on the built Notification fields
        // rather than through the builder.
        not.contentView = remoteViews;
        not.contentIntent = contentIntent;

        // Id 102561 is the same id that onResume and finish cancel.
        manager.notify(102561, not);
    }

    @Override
    public void onHomeLongPressed() {
    }

    /**
     * 更新秀币余额并同步到网页
     *
     * @param coins  秀币余额
     */
    public void updateCoin(int coins) {
        // The new balance is saved to the shared user before refreshCoins reads it back. Unlike
        // onMoneyChanged, this path does not update gameManager.
        AppSession.getInstance().getUser().setuCoin(coins);
        AppSession.getInstance().saveUser();

        refreshCoins();
    }

    /**
     * A local broadcast, so it reaches only receivers registered through LocalBroadcastManager in
     * this app process for this action.
     */
    public void broadcastCoinUpdate(boolean isSucess, int coins, int credits) {
        Intent intent = new Intent();
        intent.setAction("com.cydero.m95xiu.LiveGGExchargeActivity.updateCoinsAndCredit");
        intent.putExtra("receiver_update_sucess", isSucess);
        intent.putExtra("receiver_update_coins", coins);
        intent.putExtra("receiver_update_credits", credits);

        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onMoneyChanged(boolean sucess, String message) {
        if (sucess) {
            if (gameManager != null) {
                gameManager.updateBalance();
            }
            refreshCoins();
        }
    }

    /***
     * synchronize sCoin to H5 webView
     */
    public void refreshCoins() {
        // AppSession's user coin count is the single value that is both logged and pushed to the
        // page.
        LogUtil.debug("fruit_game", "syncCoinsToWebview " + AppSession.getInstance().getUser().getuCoin());
        if (gameWebView != null) {
            gameWebView.sendGameCoinsToWeb(AppSession.getInstance().getUser().getuCoin());
        }
    }

    /**
     * Unlike the other web view calls, this one has no null check, so it needs gameWebView to be
     * set and must not be called after finish.
     */
    public void sendGameRequest(org.b.c_2 json) {
        gameWebView.sendGameRequestToWeb(json);
    }

    /***
     * synchronize exchange result to H5 webView
     */
    public void sendExchangeInfo(int addCoins, int addCredits) {
        if (gameWebView != null) {
            gameWebView.sendGameExchangeInforToWeb(addCoins, addCredits);
        }
    }

    @Override
    public void onUpdateListener(boolean sucess, String message, PayParams params) {
        if (sucess) {
            refreshCoins();
            // getRoomPanel() is assigned only in checkRegisterGuide for register type 6. For other
            // users it is null here, so it is hidden only when present.
            if (getRoomPanel() != null) {
                getRoomPanel().setVisible(false);
            }
            showDailyAd();

            if (gameController != null && gameController.getGiftPanel() != null) {
                gameController.getGiftPanel().refresh();
            }
        }
    }

    /**
     * Only one room host is kept app-wide. Any previous one is released before this activity takes
     * its place, and per-room session data is reset.
     */
    private void initLokApp() {
        AppSession.getInstance().getUser().setGuider(false);
        if (LokApp.getApp() != null) {

            if (LokApp.getApp().getCurrentRoom() != null) {
                LokApp.getApp().getCurrentRoom().release();
                LokApp.getApp().setCurrentRoom((RoomHost) null);
            }
            LokApp.getApp().setCurrentRoom((RoomHost) this);

            AppSession.getInstance().resetRoomData();
            LogUtil.error("ffff", "LokApp.app() != null.......");
        } else {
            LogUtil.error("ffff", "LokApp.app() is null.......");
        }
    }

    /**
     * gameController is not created here, so the setController call below receives whatever a
     * subclass assigned before calling this method, possibly null.
     */
    protected void initViews() {
        loadingBar = (ProgressBar) findViewById(R.id.pgs_loading);

        gameStatus = 0;
        isHomeClick = false;

        liveMenu = new HomeWatcher(this);
        liveMenu.setOnHomePressedListener(this);
        liveMenu.startWatch();
        liveRoomInfo = new LiveRoomInfo();
        currentAnim = LiveRoomState.LiveAnimEnum.LAE_INIT;
        liveRole = new LiveRole();

        gameManager = new GameManager(this);

        gameTimer = new GameTimer(this);
        // The timer starts here and is stopped in finish.
        gameTimer.start();

        gameEngine = new GameEngine(this);

        // Any touch on the top strip collapses the panels. Returning false lets the touch carry on
        // to other handlers.
        findViewById(R.id.v_top_touch).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                changeAnimState(LiveRoomState.LiveAnimEnum.LAE_NULL);
                return false;
            }
        });

        // heartbeat every 30s while holding a role in the room
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Only a manager or anchor role sends heartbeats. The first one runs 30 s after
                // initViews, and the runnable reposts itself for as long as the handler exists.
                if (liveRole.isManager() || liveRole.isAnchor()) {
                    if (gameSession != null) {
                        gameSession.sendHeartbeat(AppSession.getInstance().getUser().getuId());
                    }
                }
                if (handler != null) {
                    handler.postDelayed(this, 30000L);
                }
            }
        }, 30000L);

        // 1.5 s after setup the anim controller panel is hidden, if a subclass has provided one by
        // then.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (animController != null) {
                    animController.changeVisibility(LiveRoomState.LiveRoomAction.AE_IN_VISIABLE);
                }
            }
        }, 1500L);

        if (gameManager != null) {
            gameManager.setController(gameController);
        }

        // Paired with NetReceiver.unregister in finish.
        NetReceiver.register(this);

        checkRegisterGuide();
    }

    /**
     * Acts only when the status is 2. Example: pauseSession closes the session and sets 2, then
     * resumeSession sets 3 and calls initSession. A second call while the status is 3 does
     * nothing.
     */
    public void resumeSession() {
        if (gameStatus == 2) {
            if (gameSession != null) {
                gameSession.close();
                gameSession = null;
            }
            gameStatus = 3;

            initSession();
        }
    }

    /**
     * Always leaves the status at 2, so a later resumeSession or visibility change will rebuild
     * the session.
     */
    public void pauseSession() {
        if (gameSession != null) {
            gameSession.close();
            gameSession = null;
        }

        gameStatus = 2;
    }

    public boolean hasActiveSession() {
        return gameSession != null && gameSession.isConnected();
    }

    /**
     * The id must be positive, so aId 0 returns false even if anchorInfo.anchorId were 0.
     */
    public boolean isAnchorRoom(int aId) {
        return anchorInfo != null && aId > 0 && anchorInfo.anchorId == aId;
    }

    /**
     * A recognized jump URI triggers its action and returns. Any other user entry, including one
     * with no URI, opens the user info dialog instead.
     */
    public void handleAction(LiveUserBean userInfo) {
        if (userInfo != null) {
            String jumpUri = userInfo.getJumpUri();
            if (jumpUri != null) {
                if (jumpUri.equals("95xiu_charge")) {
                    // Recharge needs a logged-in user; otherwise the login screen opens.
                    // isLoggedIn also schedules the login panel.
                    if (isLoggedIn()) {
                        showRechargeDialog();
                    } else {
                        ToastUtil.openActivity(this, LoginActivity.class, new Bundle());
                    }
                    return;
                } else if (jumpUri.equals("95xiu_login")) {
                    ToastUtil.openActivity(this, LoginActivity.class, new Bundle());
                    return;
                } else if (jumpUri.equals("95xiu_share")) {
                    // share
                    return;
                } else if (jumpUri.equals("95xiu_car")) {
                    // The car dialog is shown only to logged-in users, and nothing else happens
                    // when the user is not logged in.
                    if (isLoggedIn()) {
                        showRoomDialog(userInfo.getCarId());
                    }
                    return;
                } else if (jumpUri.equals("95xiu_jum_to_room")) {
                    JsonUtils.jumpToRoom(LiveGameBaseActivity.this, userInfo.getUserId(), userInfo.getRoomId());
                    return;
                } else if (jumpUri.equals("95xiu_jum_to_treasure")) {
                    JsonUtils.jumpToTreasure(LiveGameBaseActivity.this);
                    return;
                } else if (jumpUri.equals("95xiu_jum_to_webview")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("web_url", userInfo.getWebUrl());
                    bundle.putString("left_sub", "关闭");
                    JsonUtils.jumpToWebView(LiveGameBaseActivity.this, bundle);
                    return;
                }
            }

            // The flag stops a second tap from stacking another dialog until the dismiss listener
            // clears it.
            if (!isUserDialogShowing) {
                UserInfoDialog dialog = new UserInfoDialog(this, userInfo, this);
                isUserDialogShowing = true;
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        isUserDialogShowing = false;
                    }
                });

                dialog.show();
            }
        }
    }

    /**
     * The time check runs when the runnable fires 2 s later, not when it is scheduled. Example: an
     * ad shown at time T sets the next allowed time to T plus 86,400,000 ms, so at most one ad
     * shows per day.
     */
    private void showDailyAd() {
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (System.currentTimeMillis() > AppSession.getInstance().getNextAdTime()) {
                        final DailyAdDialog adDialog = new DailyAdDialog(LiveGameBaseActivity.this);
                        adDialog.setOwner(LiveGameBaseActivity.this);
                        adDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialog) {
                                isAdShowing = true;
                            }
                        });
                        adDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                isAdShowing = false;
                            }
                        });
                        adDialog.show();
                        AppSession.getInstance().setNextAdTime(System.currentTimeMillis() + (long) 24 * 60 * 60 * 1000);
                    }
                }
            }, 2000);
        }
    }

    /**
     * Returns true when the call was not applied: either it came within 300 ms of the last
     * accepted call, or the state is unchanged. It returns false after switching. Example:
     * accepted at 1000 ms, a call at 1200 ms gives 200 < 300 and is dropped.
     */
    public boolean changeAnimState(LiveRoomState.LiveAnimEnum animState) {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime < 300) {
            return true;
        } else {
            lastClickTime = currentTime;
        }

        // Every call past the debounce hides the loading bar, even when the state does not change.
        if (loadingBar != null) {
            loadingBar.setVisibility(View.GONE);
        }
        if (currentAnim == animState) {
            return true;
        } else {
            currentAnim = animState;
            LogUtil.info("aaaa", "mLiveAnimEnum: " + currentAnim);

            // Each state decides whether the anim controller and manager panels are visible and
            // which state the socket receives. Only the input-type states forward themselves; the
            // others send LAE_NULL. LAE_INIT falls to default and changes nothing.
            switch (currentAnim) {
                case LAE_NULL:
                    if (animController != null) {
                        animController.changeVisibility(LiveRoomState.LiveRoomAction.AE_IN_VISIABLE);
                    }

                    if (gameManager != null) {
                        gameManager.changeVisibility(LiveRoomState.LiveRoomAction.AE_IN_VISIABLE);
                    }

                    if (gameSocket != null) {
                        gameSocket.changeState(currentAnim);
                    }
                    break;
                case LAE_INPUT_TEXT:
                case LAE_EXPRESSION:
                case LAE_TALK_OTHERS:
                    if (gameManager != null) {
                        gameManager.changeVisibility(LiveRoomState.LiveRoomAction.AE_IN_VISIABLE);
                    }

                    if (gameSocket != null) {
                        gameSocket.changeState(animState);
                    }
                    break;
                case LAE_GIFT:
                    if (gameManager != null) {
                        gameManager.changeVisibility(LiveRoomState.LiveRoomAction.AE_VISIABLE);
                    }

                    if (gameSocket != null) {
                        gameSocket.changeState(LiveRoomState.LiveAnimEnum.LAE_NULL);
                    }
                    break;
                case LAE_ANCHOR_INFO:
                    if (animController != null) {
                        animController.changeVisibility(LiveRoomState.LiveRoomAction.AE_VISIABLE);
                    }

                    if (gameManager != null) {
                        gameManager.changeVisibility(LiveRoomState.LiveRoomAction.AE_IN_VISIABLE);
                    }

                    if (gameSocket != null) {
                        gameSocket.changeState(LiveRoomState.LiveAnimEnum.LAE_NULL);
                    }
                    break;
                case LAE_LOGIN:
                    if (gameManager != null) {
                        gameManager.changeVisibility(LiveRoomState.LiveRoomAction.AE_IN_VISIABLE);
                    }
                    if (gameSocket != null) {
                        gameSocket.changeState(LiveRoomState.LiveAnimEnum.LAE_NULL);
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    }

    /**
     * Returns true when AppSession.isSelf accepts the code and, if a message is given, shows it.
     * handleChatMenu passes a user id and treats true as a reason to stop.
     */
    public boolean handleErrorCode(int errcode, String errmsg) {
        if (AppSession.isSelf(errcode)) {
            if (errmsg != null) {
                ToastUtil.showToast(this, errmsg);
            }
            return true;
        }
        return false;
    }

    /**
     * Returns 0 when blocked, 1 when a coin gift may be sent, and 2 when the backpack holds
     * enough. A missing package gift, an unknown gift id or a logged-out user returns 0 without a
     * toast.
     */
    public int checkGiftAvailable(boolean isPkgGift, int gify_id, int count) {
        if (isLoggedIn()) {
            GiftBean giftBean = GiftManager.getInstance().getGift(gify_id);
            if (giftBean != null) {
                if (isPkgGift) {
                    GiftManager.PackageGift pkgGiftbean = AppSession.getInstance().getUser().getBackPkgGiftBean(gify_id);
                    if (pkgGiftbean != null) {
                        if (pkgGiftbean.getCount() >= count) {
                            return 2;
                        } else {
                            ToastUtil.showToast(this, "哥哥背包礼物数量不足,剩余" + pkgGiftbean.getCount());
                        }
                    }
                } else if ((AppSession.getInstance().getUser().getuCoin() - giftBean.getPrice() * count) < 0) {
                    ToastUtil.showToast(this, "秀币不足，请充值");
                    showRechargeDialog();
                } else {
                    // Gifts in neither the knight list nor the prince list are allowed for
                    // everyone. Restricted gifts then depend on the knight type.
                    if (!(GiftManager.getInstance().getKnightGiftIds().contains(gify_id)
                            || GiftManager.getInstance().getPrinceGiftIds().contains(gify_id))) {
                        return 1;
                    }
                    // Type 1 may send knight gifts but not prince gifts. Types 2 and 3 may send
                    // both. Any other type is blocked.
                    switch (AppSession.getInstance().getUser().getKnightType()) {
                        case 1:
                            if (!GiftManager.getInstance().getPrinceGiftIds().contains(gify_id)) {
                                return 1;
                            } else {
                                ToastUtil.showToast(this, "该礼物是白马王子专属礼物");
                                return 0;
                            }
                        case 2:
                        case 3:
                            return 1;
                        default:
                            ToastUtil.showToast(this, "该礼物是骑士专属礼物");
                            return 0;
                    }
                }
            }
        }
        return 0;
    }

    /**
     * 确认登录，未登录发起登录
     */
    public boolean isLoggedIn() {
        // As a side effect, LAE_LOGIN is requested 300 ms later. That delay matches the
        // changeAnimState debounce window, so a call accepted just before this one cannot cause
        // the login request to be dropped.
        if (!com.cydero.m95xiu.util.AppSession.getInstance().isLogin()) {
            if (handler != null) {
                handler.postDelayed(new Runnable() {
                    public void run() {
                        changeAnimState(LiveRoomState.LiveAnimEnum.LAE_LOGIN);
                    }
                }, 300);
            }

            return false;
        }
        return true;
    }

    public void showRechargeDialog() {
        PayHelper.showRechargeDialog(LiveGameBaseActivity.this, this);
    }

    public boolean checkCoinEnough(int coinsNum) {
        // The check itself returns at once. The toast and recharge dialog are posted to the UI
        // thread, so callers on other threads can use it.
        if (com.cydero.m95xiu.util.AppSession.getInstance().getUser().getuCoin() < coinsNum) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showToast("秀币不足，请充值");
                    showRechargeDialog();
                }
            });
            return false;
        }
        return true;
    }


    /**
     * Type 2 is a plain kick: confirm, cancel and back all finish the room. Other types offer VIP
     * on confirm through showVipDialog(0), and that dialog finishes the room once the user is done
     * with it.
     */
    public void showKickedDialog(String roomName, final int type) {
        PermissionTipDialog dialog = new PermissionTipDialog(LiveGameBaseActivity.this, R.style.DialogTheme) {
            @Override
            public void onCancelClick(View v) {
                super.onCancelClick(v);
                finish();
            }

            @Override
            public void onConfirmClick(View v) {
                super.onConfirmClick(v);
                if (type != 2) {
                    showVipDialog(0);
                } else {
                    finish();
                }
            }
        };
        SpannableStringBuilder msg = new SpannableStringBuilder();
        // When the room name is known it is coloured inside the message. Otherwise a generic
        // sentence is used.
        if (roomName != null) {
            msg.append("您被");
            msg.append(SpanHelper.colorText(this, roomName, R.color.live_chat_normal_user_color));
            if (type != 2) {
                msg.append("踢出房间,开通尊贵VIP拥有踢人/防踢权限");
            } else {
                msg.append("踢出房间");
            }
        } else {
            if (type != 2) {
                msg.append("您已被踢出此房间,开通尊贵VIP拥有踢人/防踢权限");
            } else {
                msg.append("您已被踢出此房间，去别的房间看看吧");
            }
        }

        dialog.getTitleView().setText("温馨提醒");
        dialog.getMessageView().setText(msg, TextView.BufferType.SPANNABLE);
        if (type != 2) {
            dialog.getConfirmView().setText("开通");
        } else {
            dialog.getConfirmView().setText("确定");
        }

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
     * from 0 makes every outcome (purchase result, close, cancel) finish the room. Any other value
     * only dismisses the dialog.
     */
    public void showVipDialog(final int from) {
        if (vipDialog != null) {
            vipDialog.dismiss();
            vipDialog = null;
        }
        vipDialog = new VipBuyDialog(LiveGameBaseActivity.this, "开通尊贵VIP", VipManager.getInstance().getVipList(),
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                                            long id) {
                        // The clicked position indexes the VIP list to get the price and month
                        // count for the purchase.
                        PayHelper.buyVip(LiveGameBaseActivity.this,
                                ((VipBena) VipManager.getInstance().getVipList().get(position)).getVipPrice(),
                                ((VipBena) VipManager.getInstance().getVipList().get(position)).getVipMonth(),
                                new ResultCallback() {

                                    @Override
                                    public void onResult(boolean isSuccess, String message, Object obj) {
                                        if (isSuccess) {
                                            // A successful purchase reruns onResume, which
                                            // restarts initSession and refreshes the balances.
                                            onResume();
                                            ToastUtil.showToast(LiveGameBaseActivity.this, "购买SVIP成功");
                                        } else {
                                            ToastUtil.showToast(LiveGameBaseActivity.this, "购买SVIP失败");
                                        }
                                        handleDialogResult(vipDialog, from);
                                    }
                                });
                    }
                }) {
            @Override
            public void onCloseClick(View v) {
                super.onCloseClick(v);
                handleDialogResult(this, from);
            }
        };

        vipDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                handleDialogResult(vipDialog, from);
            }
        });
        vipDialog.show();
    }

    /**
     * Case 1 and the default branch behave the same; only 0 ends the activity.
     */
    private void handleDialogResult(Dialog dialog, int type) {
        switch (type) {
            case 1:
                if (dialog != null) {
                    dialog.dismiss();
                }
                break;
            case 0:
                finish();
                break;
            default:
                if (dialog != null) {
                    dialog.dismiss();
                }
                break;
        }
    }

    /**
     * Passes its argument straight to setCarId. handleAction calls it with userInfo.getCarId().
     */
    private void showRoomDialog(int roomId) {
        CarInfoDialog roomGuardDialog = new CarInfoDialog(LiveGameBaseActivity.this);
        roomGuardDialog.setCarId(roomId);
        roomGuardDialog.show();
    }

    /**
     * Only logged-in users with register type 6 get the guide panel, plus a daily ad check.
     */
    private void checkRegisterGuide() {
        LogUtil.debug("aaaa", "注册类型------>" + AppSession.getInstance().getUser().getuRegisterType());
        if (AppSession.getInstance().isLogin()) {
            if (AppSession.getInstance().getUser().getuRegisterType() == 6) {
                roomPanel = new RoomPanel();
                roomPanel.setVisible(true);

                showDailyAd();
            }

        }
    }

    @Override
    public void onRoomStatusChanged(int updateEvent, int shutState) {
        if (gameSession != null) {
            gameSession.updateShutState(shutState);
        }
    }

    /**
     * The static callback lets the exchange screen report back to this room. finish clears it
     * again.
     */
    public void openRecharge() {
        if (isLoggedIn()) {
            LiveGGExchargeActivity.setExchargeCallback(this);
            Intent intent = new Intent(LiveGameBaseActivity.this, LiveGGExchargeActivity.class);
            intent.putExtra("excharge_type", excharge_type);
            startActivity(intent);
        }
    }

    @Override
    public void handleChatMenu(int resId, final LiveUserBean userInfo) {
        if (userInfo != null) {
            switch (resId) {
                case R.drawable.chat_my_money:
                    showRechargeDialog();
                    break;
                case R.drawable.ichat_talking_data:
                    JsonUtils.showUserData(this, userInfo.getUserId());
                    break;
                case R.drawable.public_attend:
                    ToastUtil.openActivity(this, MyAttendActivity.class, null);
                    break;
                case R.drawable.public_change_info:
                    ToastUtil.openActivity(this, UserInfoActivity.class, null);
                    break;
                case R.drawable.public_chat:
                    // Chat and whisper differ only in the ChatAction argument, 0 here and 1 below.
                    // Both need gameSocket to be set, and both open the text input 400 ms after
                    // the chat starts.
                    if (isLoggedIn() && !handleErrorCode(userInfo.getUserId(), "这是你自己哦~")) {
                        gameSocket.setTalkTarget(userInfo);
                        gameSocket.startChat(new GameController.ChatAction(0) {
                            @Override
                            public void run() {
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        changeAnimState(LiveRoomState.LiveAnimEnum.LAE_INPUT_TEXT);
                                    }
                                }, 400);
                            }
                        });
                    }
                    break;
                case R.drawable.public_familly:
                    if (isLoggedIn()) {
                        FamilyBean userFamily = AppSession.getInstance().getUser().getUserFamily();
                        // A missing family, a null id or an empty id all count as having no
                        // family.
                        if (userFamily == null || userFamily.getId() == null || userFamily.getId().equals("")) {
                            ToastUtil.showToast("你还没帮派哦~");
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putString("family_id", userFamily.getId());
                            ToastUtil.openActivity(this, FamilyDetailActivity.class, bundle);
                        }
                    }
                    break;
                case R.drawable.public_gift:
                    // The target is set before the state change, so the gift panel opens with the
                    // chosen user.
                    if (gameManager != null) {
                        gameManager.setGiftTarget(userInfo);
                        changeAnimState(LiveRoomState.LiveAnimEnum.LAE_GIFT);
                    }
                    break;
                case R.drawable.public_kick:
                    // This room allows neither kicking nor muting, so both items only show a
                    // toast.
                    ToastUtil.showToast(this, "此房间不能踢人");
                    break;
                case R.drawable.public_no_taling:
                    ToastUtil.showToast(this, "此房间不能禁言");
                    break;
                case R.drawable.public_report:
                    JsonUtils.report(this, userInfo);
                    break;
                case R.drawable.public_whisper:
                    if (isLoggedIn() && !handleErrorCode(userInfo.getUserId(), "这是你自己哦~")) {
                        gameSocket.setTalkTarget(userInfo);
                        gameSocket.startChat(new GameController.ChatAction(1) {
                            @Override
                            public void run() {
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        changeAnimState(LiveRoomState.LiveAnimEnum.LAE_INPUT_TEXT);
                                    }
                                }, 400);
                            }
                        });
                    }
                    break;
            }
        }
    }


}
