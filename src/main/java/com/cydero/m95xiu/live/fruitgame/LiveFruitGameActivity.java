/*
 * Runs a fruit-machine game room as one activity that wires a game web view, a socket client
 * (FruitGameClient), a gift panel, a chat controller and a chat input panel around a fixed anchor
 * built in onCreate. Every socket callback arrives in onEvent, which switches on an integer action
 * code. Depending on the code it updates the stored user (coins, guider flag, backpack), forwards
 * JSON to the web view, or wraps the message in a TypedPayload for a chat fragment. Bet state
 * moves from pendingFruitScoreMap (filled on init, -13) into fruitScoreMap when a draw result
 * (-12) arrives, and bet replies (-14/-15) switch isBetEnabled. socketState controls reconnection,
 * changeAnimState switches the visible panel, and finish tears everything down.
 */
package com.cydero.m95xiu.live.fruitgame;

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
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.cj.xinhai.show.pay.activity.WebLoadActivity;
import com.cj.xinhai.show.pay.callback.UpdateListener;
import com.cj.xinhai.show.pay.params.PayParams;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.LiveGGExchargeActivity;
import com.cydero.m95xiu.MyAttendActivity;
import com.cydero.m95xiu.RoomBaseFragmentActivity;
import com.cydero.m95xiu.application.LokApp;
import com.cydero.m95xiu.bean.AnchorBean;
import com.cydero.m95xiu.bean.FreeGiftChangeBean;
import com.cydero.m95xiu.bean.NormalEvent;
import com.cydero.m95xiu.bean.VipBena;
import com.cydero.m95xiu.bean.WSBackPkgGiftBean;
import com.cydero.m95xiu.bean.WSGGCoinBean;
import com.cydero.m95xiu.callback.RefreshCallback;
import com.cydero.m95xiu.callback.ResponseCallback;
import com.cydero.m95xiu.callback.ResultCallback;
import com.cydero.m95xiu.db.bean.GiftBean;
import com.cydero.m95xiu.live.HomeKeyWatcher;
import com.cydero.m95xiu.live.gift2.GiftManager;
import com.cydero.m95xiu.live.ggwebview.LiveFruitGameWebView;
import com.cydero.m95xiu.live.level.BannerController;
import com.cydero.m95xiu.live.level.GoodsPayHelper;
import com.cydero.m95xiu.live.level.LevelConfig;
import com.cydero.m95xiu.live.level.ManGodChecker;
import com.cydero.m95xiu.live.level.SpanHelper;
import com.cydero.m95xiu.live.model.ChatEvent;
import com.cydero.m95xiu.live.model.GameMessage;
import com.cydero.m95xiu.live.model.GiftMessage;
import com.cydero.m95xiu.live.model.GiftRankTracker;
import com.cydero.m95xiu.live.model.GiftRecord;
import com.cydero.m95xiu.live.model.GiftResult;
import com.cydero.m95xiu.live.model.KickTalkMessage;
import com.cydero.m95xiu.live.model.LiveChatMessage;
import com.cydero.m95xiu.live.model.OperationMessage;
import com.cydero.m95xiu.live.model.RankBoard;
import com.cydero.m95xiu.live.model.RedEnvelopeMessage;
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
import com.cydero.m95xiu.View.AccountDialog;
import com.cydero.m95xiu.View.BuyCarDialog;
import com.cydero.m95xiu.View.LiveChatMenuDialog;
import com.cydero.m95xiu.View.NormalDialog;
import com.cydero.m95xiu.View.VipDialog;
import com.tendcloud.tenddata.TalkingDataGA;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class LiveFruitGameActivity extends RoomBaseFragmentActivity implements UpdateListener, LiveGGExchargeActivity.BalanceListener, LiveChatMenuDialog.ChatMenuListener, ResultCallback, RefreshCallback, FruitGameClient.Listener, HomeKeyWatcher.HomeKeyListener {

	/**
	 * Used as the page key for both analytics SDKs. onResume starts the page and onPause ends it
	 * under this same string.
	 */
	private String pageName = "直播间";
	/**
	 * Time of the last back press that showed the exit toast. A second press within 2000 ms of it
	 * finishes the activity.
	 */
	private long lastBackPressTime = 0;
	private VipDialog vipDialog;
	private boolean isFirstOpen = true;
	/**
	 * Fixed anchor built in onCreate from hard-coded values, with no intent extras read. Its
	 * anchorId is sent to the socket as the room, checked by isAnchorRoom and the red-envelope
	 * branches, and used as the notification's PendingIntent request code.
	 */
	private AnchorBean anchor4;
	/**
	 * 主播信息/动画
	 */
	private FruitGameHeader userCardAnimator;
	/**
	 * Registered in initViews and unregistered in finish.
	 */
	private PhoneCallMonitor phoneCallMonitor;
	/**
	 * Current panel state, LAE_INIT after initViews. onBackPressed treats LAE_NULL and LAE_INIT as
	 * "no panel open". Only changeAnimState changes it after initViews.
	 */
	private LevelConfig.LiveEntryState liveAnimState;
	/**
	 * Time of the last accepted changeAnimState call. Calls less than 300 ms after it are ignored.
	 */
	private long lastAnimTime;
	/**
	 * Created only by showNewUserGuide, for a logged-in user whose register type is 6. Otherwise
	 * it stays null.
	 */
	private BannerController bannerController;
	/**
	 * 聊天或者其他面板
	 */
	private ChatInputPanel chatPanel;
	/**
	 * Holds the muted and hidden flags for the current user. User-state (0), kick (5), mute (6)
	 * and unmute (7) events set them. Muted blocks the automatic reconnect after a disconnect, and
	 * either flag makes the 30-second poll in initViews re-query the user status.
	 */
	private ToggleState userStatus;
	/**
	 * Created in initViews, returned by getLiveController, and given rank strings by action 17.
	 */
	private GiftRankTracker giftRankTracker;
	/**
	 * 直播间聊天消息处理者
	 */
	private FruitGameChatController gameMessageHub;
	/**
	 * 底部按钮
	 */
	private FruitGameGiftPanel bottomBarView;
	/**
	 * Bridge to the game page. Most negative action codes forward their JSON here, and coin
	 * changes are pushed through syncCoinsToWebview. finish clears it and sets it to null.
	 */
	private LiveFruitGameWebView gameWebView;
	/**
	 * Null until connectWebSocket creates it. It is closed and set to null on action -20, in
	 * reconnectWebSocket and in finish. Action 0 (state 1) and the kick branch close it but keep
	 * the reference.
	 */
	private FruitGameClient gameSocket;

	private HomeKeyWatcher homeKeyWatcher;
	/**
	 * Main-thread handler. what 1 to 3 show share toasts. what 6 and 7 carry a route string posted
	 * by onErrorMessage and onNoticeMessage, and show or hide loadingBar for a fixed set of
	 * routes. finish removes its callbacks and sets it to null, which is why every poster checks
	 * it for null first.
	 */
	private android.os.Handler handler = new android.os.Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					AndroidUtils.showToast(LiveFruitGameActivity.this, "分享成功");
					break;
				case 2:
					AndroidUtils.showToast(LiveFruitGameActivity.this, "取消分享");
					break;
				case 3:
					AndroidUtils.showToast(LiveFruitGameActivity.this, "分享失败或未安装微信客户端");
					break;
				case 6:
					// Request-start route. For the six listed routes the loading bar is shown.
					// GrabSeat is matched but nothing is done for it here.
					String event = (String) msg.obj;
					android.util.Log.v("ffff", "onSendMsgStartListener--" + event);
					if (event == null) {
						return;
					}
					if (event.equals("game.gameHandler.send") || event.equals("chat.chatHandler.sendGift")
							|| event.equals("game.gameHandler.reqAudienceList") || event.equals("chat.chatHandler.threeList")
							|| event.equals("chat.chatHandler.kicking") || event.equals("chat.chatHandler.NoTalking")) {
						if (loadingBar != null) {
							loadingBar.setVisibility(View.VISIBLE);
						}
					} else if (event.equals("chat.chatHandler.GrabSeat")) {

					}
					break;
				case 7:
					// Response route for the same six routes hides the loading bar. A GrabSeat
					// response dismisses the shared progress dialog instead.
					String responseData = (String) msg.obj;
					android.util.Log.v("ffff", "<<< ResponseData >>>" + responseData);
					if (responseData == null) {
						return;
					}
					if (responseData.equals("game.gameHandler.send") || responseData.equals("chat.chatHandler.sendGift")
							|| responseData.equals("game.gameHandler.reqAudienceList") ||
							responseData.equals("chat.chatHandler.threeList") || responseData.equals("chat.chatHandler.kicking")
							|| responseData.equals("chat.chatHandler.NoTalking")) {
						if (loadingBar != null) {
							loadingBar.setVisibility(View.GONE);
						}
					} else if (responseData.equals("chat.chatHandler.GrabSeat")) {
						ProgressDialogHelper.dismissProgressDialog();
					}
					break;
			}
		}
	};
	private ProgressBar loadingBar;
	/**
	 * Last audience list received on action -17, stored only while gameMessageHub exists.
	 */
	private FruitAudienceList gameInfo;
	/**
	 * Fan list from action 23, assigned from an unchecked raw List.
	 */
	private List<RankBoard> audienceList;
	/**
	 * Asked for free gifts after a logged-in connect (-2), given free-gift changes on action 27,
	 * and released in finish.
	 */
	private FreeGiftTimer freeGiftManager;
	/**
	 * Created on the first Home press and reused afterwards. It finishes the activity when the
	 * Home notification is swiped away or its close button is tapped.
	 */
	private BroadcastReceiver notificationDeleteReceiver;
	/**
	 * Socket state values used here: 0 from initViews, 1 on action -2, 2 on action -1 or in
	 * onRefresh, 3 right after reconnectWebSocket recreates the client, and 4 after action -20
	 * closes it. reconnectWebSocket acts only in state 2, and the retry runnable after a
	 * disconnect keeps going only while the state is still 2.
	 */
	private int socketState;
	/**
	 * isHomeClicked is only logged and reset in onResume. isChatBlocked is reassigned on every
	 * public chat message. isUserCardShowing stops handleUserAction from stacking a second menu
	 * dialog while one is open.
	 */
	private boolean isHomeClicked, isChatBlocked, isUserCardShowing;
	public android.os.Handler getHandler() {
		return handler;
	}

	public FruitAudienceList getGameInfo() {
		return gameInfo;
	}

	public List<RankBoard> getAudienceList() {
		return audienceList;
	}

	/**
	 * 聊天或者其他面板
	 */
	public ChatInputPanel getChatPanel() {
		// The same panel instance is used from initViews until finish sets it to null.
		return chatPanel;
	}

	/**
	 * 直播间聊天消息处理者
	 */
	public FruitGameChatController getGameMessageHub() {
		return gameMessageHub;
	}
	public FruitGameGiftPanel getBottomBarView() {
		return bottomBarView;
	}

	public FruitGameClient getGameSocket() {
		return gameSocket;
	}

	public AnchorBean getAnchor4() {
		return anchor4;
	}

	public ToggleState getUserStatus() {
		return userStatus;
	}

	@Override
	public GiftRankTracker getLiveController() {
		return giftRankTracker;
	}
	public BannerController getBannerController() {
		return bannerController;
	}
	/**
	 * 水果机分数
	 */
	private Map<Integer, Integer> fruitScoreMap;

	/**
	 * Per-fruit index-to-amount map. Only applyPendingFruitScores builds it, so it is null until
	 * the first draw result (-12) that follows a non-empty pending map.
	 */
	public Map<Integer, Integer> getFruitScoreMap() {
		return fruitScoreMap;
	}

	/**
	 * Replaced as a whole by the init config's bets on action -13, then copied into fruitScoreMap
	 * and cleared on action -12.
	 */
	public Map<Integer, Integer> getPendingFruitScoreMap() {
		return pendingFruitScoreMap;
	}

	/**
	 * 水果机分数下注前缓存
	 */
	private Map<Integer, Integer> pendingFruitScoreMap;
	/**
	 * Switched only through setBetEnabled. A failed bet whose result is not 9 or 10 sets it to
	 * false. A successful bet or any draw result sets it back to true.
	 */
	private boolean isBetEnabled = true;
	/**
	 * Only ever set to false, in handleBetResult, and that value is what setPublicChatEnabled
	 * receives there.
	 */
	private boolean isBetPending = false;

	public boolean isBetEnabled() {
		return isBetEnabled;
	}



	/**
	 * 默认注金额
	 */
	private int betAmount = 100;

	/**
	 * Bet size in use, 100 by default. It can be changed through setBetAmount.
	 */
	public int getBetAmount() {
		return betAmount;
	}
	public void setBetAmount(int betAmount) {
		this.betAmount = betAmount;
	}

	/**
	 * 每种水果的最大下注额
	 */
	private int maxBetPerType = 50000;

	/**
	 * Cap per fruit, 50000 by default. It is only exposed here.
	 */
	public int getMaxBetPerType() {
		return maxBetPerType;
	}

	/**
	 * Filled on action -13 from FruitBoard.getScoreLimit().
	 */
	private int fruitGameRound;
	public int getFruitGameRound() {
		return fruitGameRound;
	}
	/**
	 * 水果机itemMap
	 */
	private SparseArray<GameUser> gameItemMap;
	/**
	 * initLokAppBinding runs before super.onCreate, so the app-wide helper already points at this
	 * activity and the user has been reloaded from preferences. initViews must run after
	 * setContentView because it looks up views in the layout.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		initLokAppBinding();
		super.onCreate(savedInstanceState);
		anchor4 = new AnchorBean(null);
		anchor4.anchorId = 7874307;
		anchor4.roomId = "0";
		anchor4.anr_nick_name = "幸运水果";
		AppPreferences.getInstance().getUser().setGuider(false);
		// Keeps the screen on for as long as this window is shown.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_fruit_game);
		getWindow().setBackgroundDrawableResource(android.R.color.white);
		initViews();
	}

	/**
	 * 套接字缺失或断开时重新连接
	 */
	@Override
	public void onRefresh() {
		// Handles two cases. With no client, one is created. With a client that is not connected,
		// the state is set to 2 before calling reconnectWebSocket, because reconnect only closes
		// and rebuilds the client in state 2. A connected client is left alone.
		if (gameSocket == null) {
			if (gameWebView != null) {
				gameWebView.updateWebViewLoadingStateWhenSocketDisconnet();
			}
			this.connectWebSocket();
		} else if (!gameSocket.isConnected()) {
			if (gameWebView != null) {
				gameWebView.updateWebViewLoadingStateWhenSocketDisconnet();
			}
			this.socketState = 2;
			this.reconnectWebSocket();
		}
	}

	/**
	 * Returns the same fixed anchor as getAnchor4.
	 */
	@Override
	public AnchorBean getAnchor() {
		return anchor4;
	}

	@Override
	protected void onResume() {
		AppLog.error("ffff", "onResume -- mIsHomeClick: " + isHomeClicked);
		super.onResume();
		TalkingDataGA.onResume(this);
		Map maps = new HashMap();
		maps.put("factivity_onResume", pageName);
		TalkingDataGA.onEvent("pageName", maps);
		MobclickAgent.onPageStart(pageName);
		MobclickAgent.onResume(this);
		// connectWebSocket does nothing when a client already exists. Resuming therefore only
		// creates a client after one was set to null, for example after action -20 or a failed
		// reconnect.
		this.connectWebSocket();
		syncCoinsToWebview();
		if (bottomBarView != null) {
			bottomBarView.updateDisplay();
		}
		this.isHomeClicked = false;
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes the Home notification that showHomeNotification posts under this same id.
		manager.cancel(102561);
	}

	@Override
	protected void onPause() {
		AppLog.error("ffff", "onPause  -- mIsHomeClick :" + isHomeClicked);
		super.onPause();
		TalkingDataGA.onPause(this);
		Map maps = new HashMap();
		maps.put("factivity_onPause", pageName);
		TalkingDataGA.onEvent("pageName", maps);
		MobclickAgent.onPageEnd(pageName);
		MobclickAgent.onPause(this);
		// Tells the app manager the room is paused. The socket stays open while paused.
		LokApp.getInstance().getAppManager().onLiveRoomPause();
	}

	@Override
	protected void onStop() {
		AppLog.error("ffff", "onStop -- mIsHomeClick :" + isHomeClicked);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		AppLog.error("ffff", "onDestroy");
		super.onDestroy();
	}
	/**
	 * Teardown happens in finish rather than onDestroy, so every exit path (double back press,
	 * kicked dialog, notification dismissal) releases the socket, web view, panels and receivers
	 * right away.
	 */
	@Override
	public void finish() {
		AppPreferences.getInstance().setPushEnabled(true);
		ProgressDialogHelper.dismissProgressDialog();
		NetReceiver.removeListener(this);
		if (phoneCallMonitor != null) {
			phoneCallMonitor.unregister();
		}

		if (this.homeKeyWatcher != null) {
			this.homeKeyWatcher.unregister();
			this.homeKeyWatcher = null;
		}
		if (gameSocket != null) {
			gameSocket.close();
			gameSocket = null;
		}
		if (gameWebView != null) {
			gameWebView.clear();
			gameWebView = null;
		}
		if (bottomBarView != null) {
			bottomBarView.release();
			bottomBarView = null;
		}
		if (gameMessageHub != null) {
			gameMessageHub.releaseFragments();
			gameMessageHub = null;
		}
		// Removing callbacks and setting the handler to null stops the 30-second status poll and
		// the reconnect retry loop, since both re-post only while the handler is non-null.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		if (chatPanel != null) {
			chatPanel = null;
		}
		if (freeGiftManager != null) {
			freeGiftManager.release();
		}
		if (redPacketManager != null) {
			redPacketManager.recycle();
			redPacketManager = null;
		}
		// The receiver is registered only after a Home press. unregisterReceiver throws if it was
		// never registered, so the unregister and the notification cancel are wrapped in a try.
		if (notificationDeleteReceiver != null) {
			try {
				unregisterReceiver(notificationDeleteReceiver);
				NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				manager.cancel(102561);
			} catch (Exception e) {
			}
		}
		super.finish();
		// Clears the app-wide helper that initLokAppBinding set to this activity.
		LokApp.getInstance().setPhiveHelper((AnchorSource) null);
		AppLog.error("ffff", "liveGGActivity onFinish");
	}

	@Override
	public void onBackPressed() {

		// If a panel is open (any state other than LAE_NULL or LAE_INIT), back closes it and stops
		// there. Otherwise back must be pressed twice within 2000 ms to exit. For example, a press
		// at t=0 shows the toast, a press at t=1500 finishes, and a press at t=2500 would show the
		// toast again instead.
		if (this.liveAnimState != LevelConfig.LiveEntryState.LAE_NULL && this.liveAnimState != LevelConfig.LiveEntryState.LAE_INIT) {
			changeAnimState(LevelConfig.LiveEntryState.LAE_NULL);
			return;
		} else {
			if (System.currentTimeMillis() - lastBackPressTime > 2000) {
				AndroidUtils.showToast(this, R.string.message_exit_fruit_game, 0);
				lastBackPressTime = System.currentTimeMillis();
			} else {
				this.finish();
			}
		}
	}

	public void showAnchorInfo() {
		// Skips the call when the anchor card is already showing, so the 300 ms throttle in
		// changeAnimState is not used up.
		if (this.liveAnimState != LevelConfig.LiveEntryState.LAE_ANCHOR_INFO) {
			changeAnimState(LevelConfig.LiveEntryState.LAE_ANCHOR_INFO);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode -1 is Activity.RESULT_OK. Request 300 returns a "pay_song_id" extra, which is
		// sent to the socket as a shop message before the first chat tab is selected.
		if (resultCode == -1) {
			switch (requestCode) {
				case 300: {
					String goodId = data.getStringExtra("pay_song_id");
					if (gameSocket != null && goodId != null) {
						gameSocket.shopMsg(goodId);
					}
					if (gameMessageHub != null && gameMessageHub.getTabs() != null) {
						gameMessageHub.getTabs().selectTab(0);
					}
				}
				default:
					break;
			}
		}
	}
	@Override
	public void onHomeKeyPressed() {
		AppLog.error("home_test", "home click -- ");
		// Leaving with Home keeps the room running and posts an ongoing notification to return to
		// it.
		showHomeNotification();
	}
	private void showHomeNotification() {

		// A single receiver instance is kept, and it is registered again on each Home press before
		// the notification is posted.
		if (notificationDeleteReceiver == null) {
			notificationDeleteReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent received) {
					String action = received.getAction();
					if (action.equals("action_notification_delete")) {
						LiveFruitGameActivity.this.finish();
					}
				}
			};
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_notification_delete");
		registerReceiver(notificationDeleteReceiver, filter);

		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder nb = new NotificationCompat.Builder(this);
		nb.setSmallIcon(R.drawable.ic_app);
		// Uses a custom RemoteViews layout for icon, title and subtitle instead of the builder's
		// standard text fields.
		RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.live_item_notification);
		contentView.setImageViewBitmap(R.id.iv_head, BitmapFactory.decodeResource(getResources(), R.drawable.ic_app));
		contentView.setTextViewText(R.id.tv_title, "您正在玩 水果机 游戏");
		contentView.setTextViewText(R.id.tv_sub_title, "点击返回直");
		nb.setAutoCancel(true);
		nb.setWhen(System.currentTimeMillis());
		nb.setTicker("您正在玩 水果机 游戏");

		// One broadcast PendingIntent serves as both the delete intent and the close button's
		// click intent, so swiping the notification away and tapping close both reach the receiver
		// above and finish the activity.
		PendingIntent deletePending = PendingIntent.getBroadcast(this, 1000, new Intent("action_notification_delete"), PendingIntent.FLAG_UPDATE_CURRENT);
		nb.setDeleteIntent(deletePending);
		contentView.setOnClickPendingIntent(R.id.iv_close, deletePending);

		// Reopens this activity with SINGLE_TOP, so the running instance is reused when it is on
		// top. The anchor JSON rides along as the "anchor_msg" extra.
		Intent intent = new Intent(this, LiveFruitGameActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putString("anchor_msg", anchor4.json_Obj);
		intent.putExtras(mBundle);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		// The anchor id is the request code, and FLAG_UPDATE_CURRENT replaces the extras of an
		// existing matching PendingIntent.
		PendingIntent resultPending = PendingIntent.getActivity(this, anchor4.anchorId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification n = nb.build();
		// contentView and contentIntent are set on the built Notification itself, after build().
		n.contentView = contentView;
		n.contentIntent = resultPending;
		manager.notify(102561, n);
	}
	@Override
	public void onRecentAppsPressed() {
	}
	@Override
	public void onErrorMessage(String data) {
		if (handler != null) {
			// Hands the route string to the main thread as what 6, because socket callbacks may
			// not arrive on the UI thread.
			handler.sendMessage(handler.obtainMessage(6, data));
		}
	}
	@Override
	public void onNoticeMessage(String data) {
		if (handler != null) {
			// Same as onErrorMessage, but as what 7, which hides the loading bar.
			handler.sendMessage(handler.obtainMessage(7, data));
		}
	}

	/**
	 * Central dispatcher for socket events. action picks the branch, and message is cast to the
	 * type that branch expects. status is a separate flag: several branches change the locally
	 * stored user only when status is 1, but still show the message in chat.
	 */
	@Override
	public void onEvent(int action, int status, Object message) {
		// Runs for every event, whatever its action, before the switch.
		if (gameWebView != null) {
			gameWebView.sendFruitGameInitToWeb();
			Log.i("fruit_game", "初始化请求");
		}
		switch (action) {
			case -23: {
				// The result is marked with flag true and added to public chat. handleBetResult
				// adds results with flag false for bet results 9 and 10.
				GiftResult boundedResult = (GiftResult) message;
				boundedResult.flag = true;
				AppLog.info("rgy", "WEB_SOCK_FRUIT_GAME_BOUNDED 超额通知 -->"
						+ (boundedResult.json == null ? "null" : boundedResult.json.toString()));
				gameMessageHub.addPublicChatMessage(boundedResult);
			}
			break;
			case -20:
				// Closes the client, sets it to null and sets state 4. Nothing here reconnects,
				// but the next onResume or onRefresh builds a new client because gameSocket is
				// null.
				AppLog.error("ffff", "connetWebSocket is disable......");
				if (gameSocket != null) {
					gameSocket.close();
					gameSocket = null;
					socketState = 4;
					AppLog.error("ffff", "WebSocket has been closed......");
				} else {
					AppLog.error("ffff", "WebSocket is null");
				}
				break;
			// 水果机积分兑换返回
			case -19: {
				Log.i("fruit_game", "水果机积分兑换返回");
				Log.i("excharge", "水果机积分兑换返回");
				// Exchange reply: the current gold and score are sent to the web view, gold is
				// saved as the user's coins, and both are broadcast locally so the exchange screen
				// can update.
				FruitGameStatus exchangeStatus = (FruitGameStatus) message;
				if (exchangeStatus != null) {
					int coins = exchangeStatus.getGoldNow();
					int credits = exchangeStatus.getScoreNow();
					sendExchangeInfoToWeb(coins, credits);
					updateUserCoins(coins);
					broadcastExchangeResult(coins, credits);
				}
			}
			break;
			case -18:
				// Forwarded to the web view unchanged.
				if (message != null && gameWebView != null) {
					org.json.JSONObject jsonObject = (org.json.JSONObject) message;
					sendRequestToWeb(jsonObject);
				}
				break;
			case -17:
				if (message != null) {
					// Stored and shown only when gameMessageHub exists. The tab count comes from
					// the list's count.
					FruitAudienceList gameInfo = (FruitAudienceList) message;
					if (gameMessageHub != null) {
						this.gameInfo = gameInfo;
						if (gameMessageHub.getAudienceFragment() != null) {
							gameMessageHub.getAudienceFragment().updateAudience(gameInfo);
						}
						if (gameInfo != null) {
							gameMessageHub.setTabCount(gameInfo.getCount());
						}
					}
				}
				break;
			case -16:
				if (message != null) {
					// The body is parsed into a GameScore but only checked for presence. The coins
					// pushed to the web view are re-read from the stored user, not taken from the
					// body. The whole JSON is forwarded even without a body.
					org.json.JSONObject jsonObject = (org.json.JSONObject) message;
					org.json.JSONObject body = jsonObject.optJSONObject("body");
					if (body != null) {
						GameScore score = new GameScore(body);
						if (score != null) {
							int coins = AppPreferences.getInstance().getUser().getuCoin();
							updateUserCoins(coins);
						}
					}
					sendRequestToWeb(jsonObject);
				}
				break;
			// Bet replies: the content becomes a FruitGameStatus handled by handleBetResult. The
			// JSON reaches the web view only when isWon() is true.
			case -15:
			case -14:
				if (message != null) {
					org.json.JSONObject jsonObject = (org.json.JSONObject) message;
					org.json.JSONObject content = jsonObject.optJSONObject("content");
					FruitGameStatus config = null;
					if (content != null) {
						config = new FruitGameStatus(content);
						handleBetResult(config);
					}
					if (config != null && config.isWon()) {
						sendRequestToWeb(jsonObject);
					}
				}
				break;
			// 水果机初始化
			case -13:
				// Game init: marks the game initialized, caches the bets as pending, reloads
				// public chat, stores the fruit map and round value, and saves the coins. All of
				// this happens only when gameMessageHub exists. The JSON is forwarded even without
				// content, and a null message shows an init-failure toast.
				if (message != null) {
					org.json.JSONObject jsonObject = (org.json.JSONObject) message;
					org.json.JSONObject content = jsonObject.optJSONObject("content");
					if (content != null) {
						FruitBoard config = new FruitBoard(content);
						if (config != null) {
							if (gameMessageHub != null) {
								isGameInitialized = true;
								pendingFruitScoreMap = config.getBets();
								gameMessageHub.reloadPublicChat();
								gameItemMap = config.getFruits();
								fruitGameRound = config.getScoreLimit();
								int coins = config.getGoldNow();
								updateUserCoins(coins);
							}
						}
					}
					sendRequestToWeb(jsonObject);
				} else {
					AndroidUtils.showToast(this, "初始化失败");
				}
				break;
			case -12:
				if (message != null) {
					org.json.JSONObject jsonObject = (org.json.JSONObject) message;
					org.json.JSONObject body = jsonObject.optJSONObject("body");
					if (body != null) {
						// A draw result is shown only after init (-13) has run, and only for a
						// non-zero result index. The chat is cleared and the matching GameUser
						// from gameItemMap travels with the result.
						FruitGameResult gameResult = new FruitGameResult(body);
						// 未完成初始化时不显示开奖结果
						if (isGameInitialized && gameResult != null && gameResult.getGameResult() != 0) {
							if (gameMessageHub != null) {
								gameMessageHub.clearPublicChat();
								GameUser gameUser = getFruitGameItem(gameResult.getGameResult());
								gameMessageHub.getPublicChatFragment().sendRequest(new TypedPayload(action, gameUser, gameResult));
							}
						}
					}
					// Runs for every draw message, shown or not: pending bets move into
					// fruitScoreMap and betting is re-enabled.
					applyPendingFruitScores();
					sendRequestToWeb(jsonObject);
				}
				break;
			case -11:
				if (message != null) {
					org.json.JSONObject jsonObject = (org.json.JSONObject) message;
					org.json.JSONObject body = jsonObject.optJSONObject("body");
					if (body != null) {
						// A non-zero game status switches the public chat mode. The JSON is always
						// forwarded.
						FruitGameStatus statusInfo = new FruitGameStatus(body);
						if (gameMessageHub != null && statusInfo != null) {
							if (statusInfo.getGameStatus() != 0) {
								gameMessageHub.setPublicChatMode(statusInfo.getGameStatus());
							}
						}
					}
					sendRequestToWeb(jsonObject);
				}
				break;
			case -10:
				// Passes the GameMessage straight to the public chat fragment.
				if (gameMessageHub != null) {
					gameMessageHub.getPublicChatFragment().sendRequest(new TypedPayload(action, (GameMessage) message));
				}
				break;
			case -9: {
				final WSGGCoinBean mWSCoinBean = (WSGGCoinBean) message;
				// Result 1 saves the new coin total and refreshes the web view and the bottom bar.
				// The body JSON goes to the web view whatever the result.
				if (mWSCoinBean != null) {
					if (mWSCoinBean.getResult() == 1) {
						AppPreferences.getInstance().getUser().setuCoin(mWSCoinBean.getCoins());
						AppPreferences.getInstance().saveUser();

						syncCoinsToWebview();
						if (bottomBarView != null) {
							bottomBarView.updateDisplay();
						}
					}
					if (gameWebView != null && mWSCoinBean.getBodyJSon() != null) {
						gameWebView.sendFruitGameRequestToWeb(mWSCoinBean.getBodyJSon());
					}
				}
			}
			break;
			case -8:
				// The instanceof check makes a non-JSON message a silent no-op.
				if (gameWebView != null && message instanceof org.json.JSONObject) {
					gameWebView.sendFruitGameRequestToWeb((org.json.JSONObject) message);
				}
				break;
			// 连接成功
			case -2:
				// On connect: grab a seat, request the top-three and both audience lists, and
				// check this user's status. For a logged-in user it also refreshes the backpack,
				// user info and free gifts.
				socketState = 1;
				if (gameSocket != null) {
					gameSocket.grabSeat(1, 0);
				}
				if (gameSocket != null) {
					gameSocket.requestTopThree();
				}
				if (gameSocket != null) {
					gameSocket.sendAudienceRequest(1);
				}

				if (gameSocket != null) {
					gameSocket.sendAudienceRequest(2);
				}

				if (gameSocket != null) {
					gameSocket.checkUserStatus(AppPreferences.getInstance().getUser().getuId());
				}
				if (AppPreferences.getInstance().isLogin()) {
					gameSocket.updateBackpackGift();
					gameSocket.refreshUserInfo();
					if (freeGiftManager != null) {
						freeGiftManager.requestFreeGift(0);
					}
				}
				break;
			// 连接断开
			case -1:
				// On disconnect: state 2. Unless the user is muted, a runnable checks after 2 s
				// and reconnects if the network is up. Otherwise it re-posts itself every 5 s (7
				// s, 12 s, …) while the state is still 2. Once reconnect moves the state to 3, the
				// loop stops.
				socketState = 2;
				if (gameWebView != null) {
					gameWebView.updateWebViewLoadingStateWhenSocketDisconnet();
				}
				if (handler != null && !userStatus.isMuted()) {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							AppLog.error("ffff", "handler websocokt heart...");
							if (socketState == 2 && !userStatus.isMuted()) {
								if (AndroidUtils.isNetworkAvailable(LiveFruitGameActivity.this)) {
									reconnectWebSocket();
								} else {
									if (handler != null) {
										handler.postDelayed(this, 5000L);
									}
								}
							}
						}
					}, 2000L);
				}
				break;
			case 0: {
				// State 1 sets muted, shows the kicked dialog and closes the socket. State 2 sets
				// hidden. Any other value clears both flags. The branch returns instead of
				// breaking, which has the same effect since nothing follows the switch.
				Integer userState = (Integer) message;
				switch (userState) {
					case 1: {
						if (userStatus != null) {
							userStatus.setMuted(true);
						}
						showKickedDialog(null, AppPreferences.getInstance().getUser().getVipType());
						if (gameSocket != null) {
							gameSocket.close();
						}
					}
					return;
					case 2:
						if (userStatus != null) {
							userStatus.setHidden(true);
						}
						return;
					default:
						break;
				}
				if (userStatus != null) {
					userStatus.setHidden(false);
				}
				if (userStatus != null) {
					userStatus.setMuted(false);
				}
				android.util.Log.v("bb", "WEB_SOCK_USER_STATE 4444");
			}
			return;
			case 2:
				if (message != null) {
					// For the current user, the guider flag and coins are saved. The user info is
					// shown in public chat in every case.
					UserInfo2 user = (UserInfo2) message;
					if (user != null && AppPreferences.isCurrentUser(user.getUserId())) {
						AppPreferences.getInstance().getUser().setGuider(user.isGuider());
						AppPreferences.getInstance().getUser().setuCoin(user.getCoin());
						AppPreferences.getInstance().saveUser();
					}
					if (gameMessageHub != null) {
						gameMessageHub.getPublicChatFragment().sendRequest(
								new TypedPayload(action, message));
					}
				}
				break;
			case 3:
			case 28:
				if (message != null) {
					// Gift result. Status 1 is a sent gift. When the current user sent it and
					// status is 1, the stored user and panel are refreshed. For action 28 with a
					// backpack bean, the backpack count for that gift is also updated. When the
					// current user received it, user info is re-requested. Other statuses only
					// toast the sender.
					GiftMessage giftMessage = (GiftMessage) message;
					switch (giftMessage.getStatus()) {
						case 1:
							if (giftMessage.getSender() != null && giftMessage.getReciever() != null && status == 1) {
								if (AppPreferences.isCurrentUser(giftMessage.getSender().getUserId())) {
									EventBus.getDefault().post(new NormalEvent.LiveSendedGift());
									UserInfo2.updateCurrentUser(giftMessage.getSender());
									if (bottomBarView != null) {
										bottomBarView.updateDisplay();
									}
									if (action == 28 && giftMessage instanceof WSBackPkgGiftBean) {
										int giftId = giftMessage.getGiftId();
										int account = ((WSBackPkgGiftBean) giftMessage).getAccount();
										AppPreferences.getInstance().getUser().updateBackPkgGifCount(giftId, account);
										if (bottomBarView != null) {
											bottomBarView.refreshBackpack();
										}
									}
								}
								if (AppPreferences.isCurrentUser(giftMessage.getReciever().getUserId()) && gameSocket != null) {
									gameSocket.refreshUserInfo();
								}
							}
							if (gameMessageHub != null) {
								gameMessageHub.getPublicChatFragment().sendRequest(
										new TypedPayload(action, message));
							}
							break;
						case 2:
							if (giftMessage.getSender() != null && AppPreferences.isCurrentUser(giftMessage.getSender().getUserId())) {
								AndroidUtils.showToast(this, "送礼失败,余额不足");
							}
							break;
						case 4:
							if (giftMessage.getSender() != null && AppPreferences.isCurrentUser(giftMessage.getSender().getUserId())) {
								AndroidUtils.showToast(this, "哥哥你送礼太快啦...");
							}
							break;
						case 5:
							if (giftMessage.getSender() != null && AppPreferences.isCurrentUser(giftMessage.getSender().getUserId())) {
								AndroidUtils.showToast(this, "该礼物已下架");
							}
							break;
						default:
							if (giftMessage.getSender() != null && AppPreferences.isCurrentUser(giftMessage.getSender().getUserId())) {
								AndroidUtils.showToast(this, "送礼失败");
							}
							break;
					}
				}
				break;
			case 4:
				if (message != null) {
					// Message type 3 is not displayed. Instead the sender gets a toast that the
					// receiver has left. Otherwise chat type 0 goes to public chat and any other
					// value goes to the whisper fragment.
					ChatEvent chatEvent = (ChatEvent) message;
					if (chatEvent.getMessageType() != 3) {
						if (chatEvent.getChatType() == 0) {//公共聊天
							if (chatEvent.getSender() != null && AppPreferences.isCurrentUser(chatEvent.getSender().getUserId())) {
								EventBus.getDefault().post(new NormalEvent.LiveSendedPublicMessage());
							}
							// Reassigned on every public message, from whether that message's
							// sender passes ManGodChecker.
							isChatBlocked = chatEvent.getSender() != null && ManGodChecker.isManGod(chatEvent.getSender().getUserId());
							if (gameMessageHub != null) {
								gameMessageHub.getPublicChatFragment().sendRequest(
										new TypedPayload(action, message));
							}
						} else {//私聊
							if (chatEvent.getSender() != null && AppPreferences.isCurrentUser(chatEvent
									.getSender().getUserId())) {
								EventBus.getDefault().post(new NormalEvent.LiveSendedWhisperMessage());
							}
							if (gameMessageHub != null) {
								gameMessageHub.getWhisperFragment().sendRequest(
										new TypedPayload(action, message));
							}
						}
					} else if (chatEvent.getSender() != null && chatEvent.getReceiver() != null
							&& AppPreferences.isCurrentUser(chatEvent.getSender().getUserId())) {
						AndroidUtils.showToast(LiveFruitGameActivity.this,
								chatEvent.getReceiver().getNickName() + "已经悄悄的离开房间...");
					}
				}
				break;
			// 踢人
			case 5:
				if (message != null) {
					// Kick result. kickTalk 1 is success: the kicker gets a toast, and a kicked
					// current user is marked muted, shown the kicked dialog, and has the socket
					// closed. Any other value shows the server text to the sender only.
					KickTalkMessage kickTalkMessage = (KickTalkMessage) message;
					switch (kickTalkMessage.getKickTalk()) {
						case 1:
							if (kickTalkMessage.getSender() != null && AppPreferences.isCurrentUser(kickTalkMessage.getSender().getUserId())) {
								EventBus.getDefault().post(new NormalEvent.LiveChatOperated());
								AndroidUtils.showToast(LiveFruitGameActivity.this, "踢人成功");
							} else if (kickTalkMessage.getReceiver() != null && AppPreferences.isCurrentUser(kickTalkMessage.getReceiver().getUserId())) {
								if (userStatus != null) {
									userStatus.setMuted(true);
								}
								EventBus.getDefault().post(new NormalEvent.LiveChatOperated());
								AndroidUtils.showToast(LiveFruitGameActivity.this, "您已被踢出房间");
								showKickedDialog(kickTalkMessage.getSender() == null ? null : kickTalkMessage.getSender().getNickName(), kickTalkMessage.getReceiver().getVipType());
								if (gameSocket != null) {
									gameSocket.close();
								}
							}
							if (gameMessageHub != null) {
								if (kickTalkMessage.getReceiver() != null) {
									gameMessageHub.setAudienceCount(kickTalkMessage.getReceiver().getUserId());
								}
								gameMessageHub.getPublicChatFragment().sendRequest(
										new TypedPayload(action, message));
							}
							break;
						default:
							if (kickTalkMessage.getSender() != null && AppPreferences.isCurrentUser(kickTalkMessage.getSender().getUserId())) {
								AndroidUtils.showToast(LiveFruitGameActivity.this, kickTalkMessage.getText());
							}
							break;
					}
				}
				break;
			// 禁言
			case 6:
				if (message != null) {
					// Mute result. A muted current user gets the hidden flag, which also starts
					// the 30-second status re-query.
					KickTalkMessage muteMessage = (KickTalkMessage) message;
					switch (muteMessage.getKickTalk()) {
						case 1:
							if (muteMessage.getSender() != null && AppPreferences.isCurrentUser(muteMessage.getSender().getUserId())) {
								EventBus.getDefault().post(new NormalEvent.LiveChatOperated());
								AndroidUtils.showToast(LiveFruitGameActivity.this, "禁言成功");
							} else if (muteMessage.getReceiver() != null && AppPreferences.isCurrentUser(muteMessage.getReceiver().getUserId())) {
								if (userStatus != null) {
									userStatus.setHidden(true);
								}
								EventBus.getDefault().post(new NormalEvent.LiveChatOperated());
								AndroidUtils.showToast(LiveFruitGameActivity.this, "您已被禁言");
							}
							if (gameMessageHub != null) {
								gameMessageHub.getPublicChatFragment().sendRequest(
										new TypedPayload(action, message));
							}
							break;
						default:
							if (AppPreferences.isCurrentUser(muteMessage.getSender().getUserId())) {
								AndroidUtils.showToast(LiveFruitGameActivity.this, muteMessage.getText());
							}
							break;
					}
				}
				break;
			// 解除禁言
			case 7:
				if (message != null) {
					// Unmute result. Both sender and receiver must be present. The receiver's
					// hidden flag is cleared.
					KickTalkMessage unmuteMessage = (KickTalkMessage) message;
					switch (unmuteMessage.getKickTalk()) {
						case 1:
							if (unmuteMessage.getSender() != null && unmuteMessage.getReceiver() != null) {
								if (AppPreferences.isCurrentUser(unmuteMessage.getSender().getUserId())) {
									EventBus.getDefault().post(new NormalEvent.LiveChatOperated());
									AndroidUtils.showToast(LiveFruitGameActivity.this, "解除禁言成功！");
								}
								if (AppPreferences.isCurrentUser(unmuteMessage.getReceiver().getUserId())) {
									if (userStatus != null) {
										userStatus.setHidden(false);
									}
									EventBus.getDefault().post(new NormalEvent.LiveChatOperated());
									AndroidUtils.showToast(LiveFruitGameActivity.this, "您已被解除禁言！");
								}
								if (gameMessageHub != null) {
									gameMessageHub.getPublicChatFragment().sendRequest(
											new TypedPayload(action, message));
								}
							}
							break;
						default:
							if (AppPreferences.isCurrentUser(unmuteMessage.getSender().getUserId())) {
								AndroidUtils.showToast(LiveFruitGameActivity.this, unmuteMessage.getText());
							}
							break;
					}
				}
				break;
			case 9:
				if (message != null) {
					// Status 1 makes the receiver a guider, if the receiver is the current user.
					// Any other status shows the server text to the sender.
					OperationMessage operationMessage = (OperationMessage) message;
					switch (operationMessage.getStatus()) {
						case 1:
							if (operationMessage.getReceiver() != null && AppPreferences.isCurrentUser(
									operationMessage.getReceiver().getUserId())) {
								AppPreferences.getInstance().getUser().setGuider(true);
							}
							if (operationMessage.getSender() != null && AppPreferences.isCurrentUser(
									operationMessage.getSender().getUserId())) {
								AndroidUtils.showToast(LiveFruitGameActivity.this, "设置成功");
							}
							if (gameMessageHub != null) {
								gameMessageHub.getPublicChatFragment().sendRequest(
										new TypedPayload(action, message));
							}
							break;
						default:
							if (operationMessage.getSender() != null && AppPreferences.isCurrentUser(
									operationMessage.getSender().getUserId())) {
								AndroidUtils.showToast(LiveFruitGameActivity.this, operationMessage
										.getText());
							}
							break;
					}
				}
				break;
			case 10:
				if (message != null) {
					// Clears the guider flag when the current user is the receiver, then shows the
					// message in public chat.
					SysBroadcastMessage operationMessage = (SysBroadcastMessage) message;
					if (operationMessage != null && operationMessage.getReceiver() != null) {
						if (AppPreferences.isCurrentUser(operationMessage.getReceiver().getUserId())) {
							AppPreferences.getInstance().getUser().setGuider(false);
						}
					}
					if (gameMessageHub != null) {
						gameMessageHub.getPublicChatFragment().sendRequest(
								new TypedPayload(action, message));
					}
				}
				break;
			case 11:
				if (message != null) {
					// Routes chat messages by type: 1 by highlight (1 goes to forwardBet,
					// otherwise dispatchShadeBet), 4 to forwardBet, 5 to 7 and 15 to
					// dispatchShadeBet, 8 to 10 to dispatchSlideBet. Types 3 and 12 to 14 go to
					// sendRequest only when they have content. Other types are dropped.
					LiveChatMessage liveChatMessage = (LiveChatMessage) message;
					switch (liveChatMessage.getType()) {
						case 1:
							if (liveChatMessage.getHighlight() == 1) {
								if (gameMessageHub != null) {
									gameMessageHub.getPublicChatFragment().forwardBet(liveChatMessage);
								}
							} else {
								if (gameMessageHub != null) {
									gameMessageHub.getPublicChatFragment().dispatchShadeBet(liveChatMessage);
								}
							}
							break;
						case 3:
							if (liveChatMessage.getContent() != null && gameMessageHub != null) {
								gameMessageHub.getPublicChatFragment().sendRequest(new TypedPayload(action,
										liveChatMessage));
							}
							break;
						case 4:
							if (gameMessageHub != null) {
								gameMessageHub.getPublicChatFragment().forwardBet(liveChatMessage);
							}
							break;
						case 5:
						case 6:
						case 7:
							if (gameMessageHub != null) {
								gameMessageHub.getPublicChatFragment().dispatchShadeBet(liveChatMessage);
							}
							break;
						case 8:
						case 9:
						case 10:
							if (gameMessageHub != null) {
								gameMessageHub.getPublicChatFragment().dispatchSlideBet(liveChatMessage);
							}
							break;
						case 12:
						case 13:
						case 14:
							if (liveChatMessage.getContent() != null && gameMessageHub != null) {
								gameMessageHub.getPublicChatFragment().sendRequest(new TypedPayload(action,
										liveChatMessage));
							}
							break;
						case 15:
							if (gameMessageHub != null) {
								gameMessageHub.getPublicChatFragment().dispatchShadeBet(liveChatMessage);
							}
							break;
						default:
							break;
					}
				}
				break;
			// 广播发送结果
			case 12:
				if (message != null) {
					// Broadcast send result. On result 1, non-empty content is shown (type 11
					// through sendRequest, others through dispatchShadeBet). The sender gets a
					// success toast, and the sender's coins are saved only when status is 1.
					// Results 3, 4 and 5 give the sender specific failure toasts.
					LiveChatMessage broadcastMessage = (LiveChatMessage) message;
					switch (broadcastMessage.getResult()) {
						case 1:
							if (!TextUtils.isEmpty(broadcastMessage.getContent())) {
								switch (broadcastMessage.getType()) {
									case 11:
										if (gameMessageHub != null) {
											gameMessageHub.getPublicChatFragment().sendRequest(new TypedPayload(action,
													broadcastMessage));
										}
										break;
									default:
										if (gameMessageHub != null) {
											gameMessageHub.getPublicChatFragment().dispatchShadeBet(broadcastMessage);
										}
										break;
								}
							}
							if (broadcastMessage.getSender() != null && AppPreferences.isCurrentUser(broadcastMessage.getSender().getUserId())) {
								AndroidUtils.showToast(this, "广播发送成功");
								if (status == 1) {
									AppPreferences.getInstance().getUser().setuCoin(broadcastMessage.getSender().getCoin());
									AppPreferences.getInstance().saveUser();
									if (bottomBarView != null) {
										bottomBarView.updateDisplay();
									}
								}
							}
							break;
						case 3:
							if (broadcastMessage.getSender() != null && AppPreferences.isCurrentUser(broadcastMessage.getSender().getUserId())) {
								AndroidUtils.showToast(this, "秀币不足，广播发送失败");
							}
							break;
						case 4:
							if (broadcastMessage.getSender() != null && AppPreferences.isCurrentUser(broadcastMessage.getSender().getUserId())) {
								AndroidUtils.showToast(this, "禁止发送广播");
							}
							break;
						case 5:
							if (broadcastMessage.getSender() != null && AppPreferences.isCurrentUser(broadcastMessage.getSender().getUserId())) {
								AndroidUtils.showToast(this, "无权限发送广播");
							}
							break;
						default:
							if (broadcastMessage.getSender() != null && AppPreferences.isCurrentUser(broadcastMessage.getSender().getUserId())) {
								AndroidUtils.showToast(this, "广播发送失败");
							}
							break;
					}
				}
				break;
			// 点歌
			case 16:
				if (message != null) {
					// Trade status 1 is a purchase (the buyer's data is updated when status is 1),
					// 2 is acceptance (toast to the receiver), and 3 is a refund (coins refreshed
					// for the receiver when status is 1). Other statuses are ignored.
					TradeInfo trade = (TradeInfo) message;
					switch (trade.getStatus()) {
						case 1:
							if (gameMessageHub != null) {
								gameMessageHub.getPublicChatFragment().sendRequest(
										new TypedPayload(action, message));
							}
							if (trade.getSender() != null && AppPreferences.isCurrentUser(trade
									.getSender().getUserId())) {
								if (status == 1) {
									UserInfo2.updateCurrentUser(trade.getSender());
								}
								AndroidUtils.showToast(LiveFruitGameActivity.this, "购买成功（点歌）");
							}
							break;
						case 2:
							if (gameMessageHub != null) {
								gameMessageHub.getPublicChatFragment().sendRequest(
										new TypedPayload(action, message));
							}
							if (trade.getReceiver() != null && AppPreferences.isCurrentUser(
									trade.getReceiver().getUserId())) {
								AndroidUtils.showToast(LiveFruitGameActivity.this, "主播接受（点歌）");
							}
							break;
						case 3:
							if (trade.getReceiver() != null && AppPreferences.isCurrentUser(
									trade.getReceiver().getUserId()) && status == 1) {
								UserInfo2.updateCurrentUser(trade.getReceiver());
								syncCoinsToWebview();
								if (bottomBarView != null) {
									bottomBarView.updateDisplay();
								}
								AndroidUtils.showToast(LiveFruitGameActivity.this, "点歌退款成功 ");
							}
							if (gameMessageHub != null) {
								gameMessageHub.getPublicChatFragment().sendRequest(
										new TypedPayload(action, message));
							}
							break;
						default:
							break;
					}
				}
				break;
			case 17:
				// Hands the raw rank string to the tracker along with this activity.
				if (message != null && giftRankTracker != null) {
					giftRankTracker.updateRank((String) message, this);
				}
				break;
			case 19:
				if (message != null && message instanceof SysBroadcastMessage) {
					switch (((SysBroadcastMessage) message).getType()) {
						default:
							break;
					}
				}
				break;
			case 23:
				if (message != null) {
					// Stored and shown only while gameMessageHub exists.
					List list = (List) message;
					if (gameMessageHub != null && list != null) {
						audienceList = list;
						if (gameMessageHub.getAudienceFragment() != null) {
							gameMessageHub.getAudienceFragment().updateFans(list);
						}
					}
				}
				break;
			case 25:
				// message must be a non-null Integer here, because it is unboxed without a check.
				if (chatPanel != null) {
					chatPanel.setPrivateChatSwitch(((Integer) message).intValue());
				}
				break;
			// 送小苹果
			case 26:
				if (message != null) {
					// Small-apple gift result, handled like action 3. On success the sender's
					// apple count is copied into the chat panel.
					GiftMessage appleMessage = (GiftMessage) message;
					switch (appleMessage.getStatus()) {
						case 1:
							if (appleMessage.getSender() != null && AppPreferences.isCurrentUser(appleMessage.getSender().getUserId()) && status == 1) {
								EventBus.getDefault().post(new NormalEvent.LiveSendedGift());
								UserInfo2.updateCurrentUser(appleMessage.getSender());
								chatPanel.setAppleCount(appleMessage.getSender().getAppleCount());
							}
							if (gameMessageHub != null) {
								gameMessageHub.getPublicChatFragment().sendRequest(
										new TypedPayload(action, message));
							}
							break;
						case 2:
							if (appleMessage.getSender() != null && AppPreferences.isCurrentUser(appleMessage.getSender().getUserId())) {
								AndroidUtils.showToast(this, "送小苹果失败,余额不足");
							}
							break;
						case 4:
							if (appleMessage.getSender() != null && AppPreferences.isCurrentUser(appleMessage.getSender().getUserId())) {
								AndroidUtils.showToast(this, "哥哥你送礼太快啦...");
							}
							break;
						case 5:
							if (appleMessage.getSender() != null && AppPreferences.isCurrentUser(appleMessage.getSender().getUserId())) {
								AndroidUtils.showToast(this, "小苹果已下架");
							}
							break;
						default:
							if (appleMessage.getSender() != null && AppPreferences.isCurrentUser(appleMessage.getSender().getUserId())) {
								AndroidUtils.showToast(this, "送小苹果失败");
							}
							break;
					}
				}
				break;
			case 27:
				AppLog.info("fly_apple","---socket免费礼物更新---");
				// Free-gift changes go to FreeGiftTimer only when both the message and the timer
				// exist.
				if (message != null && freeGiftManager != null) {
					FreeGiftChangeBean freeGiftChangeBean = (FreeGiftChangeBean) message;
					freeGiftManager.onFreeGiftChanged(freeGiftChangeBean);
				}
				break;
			case 31:
				if (message != null) {
					// Gift with both sender and receiver. When status is 1 and the current user
					// sent it, the user and bottom bar are refreshed. For gifts outside
					// GiftManager's play-gift map a GiftRecord is filled, and toOtherUser is false
					// only when the receiver is the anchor.
					GiftMessage giftMessage = (GiftMessage) message;
					if (giftMessage.getSender() != null && giftMessage.getReciever() != null) {
						if (status == 1 && AppPreferences.isCurrentUser(giftMessage.getSender().getUserId())) {
							EventBus.getDefault().post(new NormalEvent.LiveSendedGift());
							UserInfo2.updateCurrentUser(giftMessage.getSender());
							if (bottomBarView != null) {
								bottomBarView.updateDisplay();
							}
						}
						if (!GiftManager.getInstance().getAllPlayGifts().containsKey(giftMessage.getGiftId())) {
							GiftRecord record = new GiftRecord();
							record.senderId = giftMessage.getSender() == null ? 0 : giftMessage.getSender().getUserId();
							record.giftCount = giftMessage.getGiftCount();
							record.giftId = giftMessage.getGiftId();
							record.senderName = giftMessage.getSender().getNickName();
							record.senderAvatar = giftMessage.getSender().getAvatar();
							record.receiverName = giftMessage.getReciever().getNickName();
							record.receiverAvatar = giftMessage.getReciever().getAvatar();
							record.giftName = giftMessage.getGiftName();
							if (giftMessage.getReciever().getUserId() == anchor4.anchorId) {
								record.toOtherUser = false;
							} else {
								record.toOtherUser = true;
							}
						}
						if (gameMessageHub != null) {
							gameMessageHub.getPublicChatFragment().sendRequest(
									new TypedPayload(action, message));
						}
					}
				}
				break;
			case 33: {
				// Refreshes the current user, the bottom bar and the web view's coins, but only
				// when status is 1.
				UserInfo2 userInfo2 = (UserInfo2) message;
				if (userInfo2 != null && AppPreferences.isCurrentUser(userInfo2.getUserId()) && status == 1) {
					UserInfo2.updateCurrentUser(userInfo2);
					if (bottomBarView != null) {
						bottomBarView.updateDisplay();
					}
					syncCoinsToWebview();
				}
			}
			break;
			case 40: {
				// The "backpack" array replaces the stored backpack gift map, then the panel's
				// backpack view is refreshed.
				org.json.JSONObject backpackJson = (org.json.JSONObject) message;
				if (backpackJson != null) {
					AppPreferences.getInstance().getUser().updateBackPkgGiftsHashMap(backpackJson.optJSONArray("backpack"));
					if (bottomBarView != null) {
						bottomBarView.refreshBackpack();
					}
				}
			}
			break;
			// 发送红包
			case 44:
				if (message != null) {
					RedEnvelopeMessage messageSend = (RedEnvelopeMessage) message;
					// Send time is (times + 1) seconds from now. For example, times 4 gives now +
					// 5000 ms.
					messageSend.setSendTime((messageSend.getTimes() + 1) * 1000 + System.currentTimeMillis());
					switch (messageSend.getState()) {
						// State 0 shows non-empty content in public chat. State 2 opens the
						// red-envelope view, created on first use, but only for envelopes
						// addressed to this room's anchor.
						case 0:
							if (gameMessageHub != null && gameMessageHub.getPublicChatFragment() != null &&
									messageSend.getContent() != null && !messageSend.getContent().equals("")) {
								gameMessageHub.getPublicChatFragment().sendRequest(new TypedPayload(action,
										message));
							}
							break;
						case 2:
							if (messageSend.getReceiver() != null && messageSend.getReceiver().getUserId() == anchor4
									.anchorId) {
								if (redPacketManager == null) {
									redPacketManager = new RedPackView(this);
								}
								redPacketManager.showRedPack(messageSend.getGiftId(), messageSend.getRedId(), messageSend.getSender());
							}
							break;
						default:
							break;
					}
				}
				break;
			// 抢红包结果
			case 45:
			case 46: {
				// Only envelopes addressed to this anchor are handled. Status 1 with gold above 0
				// shows the amount to a grabbing current user and, when status is 1, refreshes
				// user info. Any grab above 0 is posted to chat. Statuses 2 and 3 are ignored, 7
				// hides the view and tells the sender only gift-givers may grab, and any other
				// status shows the failure view.
				RedEnvelopeMessage openMessage = (RedEnvelopeMessage) message;
				if (openMessage != null && openMessage.getReceiver() != null && openMessage.getReceiver().getUserId() ==
						anchor4.anchorId) {
					switch (openMessage.getStatus()) {
						case 1:
							if (openMessage.getSender() != null && AppPreferences.isCurrentUser(openMessage
									.getSender().getUserId()) && openMessage.getGold() > 0) {
								if (redPacketManager == null) {
									redPacketManager = new RedPackView(this);
								}
								redPacketManager.showResult(true, openMessage.getGold() + "");
								if (status == 1 && gameSocket != null) {
									gameSocket.refreshUserInfo();
								}
							}
							if (gameMessageHub != null && openMessage.getGold() > 0) {
								gameMessageHub.getPublicChatFragment().sendRequest(
										new TypedPayload(action, message));
							}
							break;

						case 2:
						case 3:
							break;
						case 7:
							if (openMessage.getSender() != null && AppPreferences.isCurrentUser(
									openMessage.getSender().getUserId())) {
								if (redPacketManager != null) {
									redPacketManager.hide();
								}
								AndroidUtils.showToast(LiveFruitGameActivity.this, "本场送过礼的观众才可以抢红包");
							}
							break;
						default:
							if (redPacketManager == null) {
								redPacketManager = new RedPackView(this);
							}
							redPacketManager.showResult(false, "");
							break;
					}
				}
			}
			break;
			default:
				break;
		}
	}

	/**
	 * Created on first use by the red-envelope branches and recycled in finish.
	 */
	private RedPackView redPacketManager;
	/**
	 * Set on action -13. Draw results (-12) are shown only once it is true.
	 */
	private boolean isGameInitialized = false;

	/**
	 * On isWon(): apply a non-zero status to the chat mode, save the coins, parse the
	 * identifier-order string into per-fruit levels, and re-enable betting. On a loss, results 9
	 * and 10 are posted to chat as a GiftResult with flag false and betting stays as it was. Any
	 * other result disables betting until the next successful bet or draw result.
	 */
	private void handleBetResult(FruitGameStatus config) {
		if (config != null && gameMessageHub != null) {
			if (config.isWon()) {
				int statusNow = config.getGameStatus();
				if (statusNow != 0) {
					gameMessageHub.setPublicChatMode(statusNow);
				}
				int coins = config.getGoldNow();
				updateUserCoins(coins);
				String order = config.getIdentifierOrder();
				if (!TextUtils.isEmpty(order)) {
					parseFruitScores(order);
				}
				setBetEnabled(true);
				AndroidUtils.showToast(this, "下注成功");
			} else {
				if (config.getResult() == 9 || config.getResult() == 10) {
					GiftResult result = new GiftResult(config);
					result.flag = false;
					gameMessageHub.addPublicChatMessage(result);
				} else {
					setBetEnabled(false);
					AndroidUtils.showToast(this, "下注失败");
				}
			}
			isBetPending = false;
			gameMessageHub.setPublicChatEnabled(isBetPending);
		}
	}

	/**
	 * Keeps the field and the chat fragment's visibility in step. gameMessageHub must be non-null
	 * when this is called.
	 */
	private void setBetEnabled(boolean isBetEnabled) {
		this.isBetEnabled = isBetEnabled;
		gameMessageHub.setPublicChatVisible(isBetEnabled);
	}

	// 解析形如 "index,score|index,score" 的分数串
	private void parseFruitScores(String source) {
		// Parses "index,score" pairs joined by "|". For example, "1,200||3,500|7" gives {1:200,
		// 3:500}: the empty piece and "7" (which has no comma) are skipped. A non-numeric number
		// throws before setPublicChatLevels, so that whole update is dropped and the error is only
		// printed.
		Map<Integer, Integer> newMap = new HashMap<>();
		String[] indexArray = source.split("\\|");
		try {
			for (String sc : indexArray) {
				if (TextUtils.isEmpty(sc)) {
					continue;
				}
				String[] scArray = sc.split(",");
				if (scArray == null || scArray.length < 2
						|| scArray[0] == null || scArray[1] == null) {
					continue;
				}
				int index = Integer.valueOf(scArray[0]);
				int score = Integer.valueOf(scArray[1]);
				newMap.put(index, score);
			}
			gameMessageHub.setPublicChatLevels(newMap);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks the index up in the map stored on init. SparseArray.get returns null for an index that
	 * is not present.
	 */
	private GameUser getFruitGameItem(int index) {
		return gameItemMap.get(index);
	}

	/**
	 * Saves the coins in preferences before pushing them, so the web view and later reads of the
	 * stored user agree.
	 */
	private void updateUserCoins(int coins) {
		AppPreferences.getInstance().getUser().setuCoin(coins);
		AppPreferences.getInstance().saveUser();
		syncCoinsToWebview();
	}

	/**
	 * Local (in-process) broadcast. The action string and the two extra keys must match what the
	 * exchange screen listens for.
	 */
	private void broadcastExchangeResult(int coins, int credits) {
		Intent intent = new Intent();
		intent.setAction("com.cydero.m95xiu.LiveGGExchargeActivity.updateCoinsAndCredit");
		intent.putExtra("receiver_update_coins", coins);
		intent.putExtra("receiver_update_credits", credits);

		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/**
	 * 水果机下注前的分数缓存到窗口分数
	 */
	private void applyPendingFruitScores() {
		// Copies pending bets into fruitScoreMap, replacing its old contents, then clears the
		// pending map. For example, pending {2:100} becomes fruitScoreMap {2:100} and pending {}.
		// An empty or null pending map leaves fruitScoreMap untouched. Betting is re-enabled in
		// every case.
		if (pendingFruitScoreMap != null && !pendingFruitScoreMap.isEmpty()) {
			if (fruitScoreMap == null) {
				fruitScoreMap = new HashMap<Integer, Integer>();
			} else {
				fruitScoreMap.clear();
			}
			for (Map.Entry<Integer, Integer> entry : pendingFruitScoreMap.entrySet()) {
				final int index = entry.getKey().intValue();
				final int amount = entry.getValue().intValue();
				fruitScoreMap.put(index, amount);
			}
			pendingFruitScoreMap.clear();
		}
		setBetEnabled(true);
	}
	/**
	 * ResultCallback: on success, the bottom bar and the web view's coins are refreshed from the
	 * stored user.
	 */
	@Override
	public void onResult(boolean successFlag, String message) {
		if (successFlag) {
			if (bottomBarView != null) {
				bottomBarView.updateDisplay();
			}
			syncCoinsToWebview();
		}

	}

	/**
	 * Always sends the coin count currently stored for the user, so callers save new coins before
	 * calling it.
	 */
	public void syncCoinsToWebview() {
		Log.i("fruit_game", "syncCoinsToWebview " + AppPreferences.getInstance().getUser().getuCoin());
		if (gameWebView != null) {
			gameWebView.sendFruitGameCoinsToWeb(AppPreferences.getInstance().getUser().getuCoin());
		}
	}

	public void requestGameRefresh() {
		if (gameSocket != null) {
			gameSocket.requestTop5();
		}
	}
	/**
	 * Calls the web view without a null check, so it must still exist.
	 */
	public void sendRequestToWeb(org.json.JSONObject jsonObject) {
		gameWebView.sendFruitGameRequestToWeb(jsonObject);
	}
	public void sendExchangeInfoToWeb(int gold, int score) {
		if (gameWebView != null) {
			gameWebView.sendFruitGameExchangeInforToWeb(gold, score);
		}
	}
	/**
	 * After a successful payment: push coins to the web view, clear the first-login banner flag,
	 * possibly show the daily account dialog, and refresh the box fragment's menu.
	 */
	@Override
	public void onUpdateListener(boolean succ, String desc, PayParams params) {
		if (succ) {
			syncCoinsToWebview();
			getBannerController().setFirstLogin(false);
			showSvipPromptIfNeeded();
			if (gameMessageHub != null && gameMessageHub.getBoxFragment() != null) {
				gameMessageHub.getBoxFragment().refreshMenu();
			}
		}

	}

	/**
	 * If another activity holds the app-wide helper, it is refreshed and cleared before this
	 * activity is installed. The stored user is then reloaded from preferences.
	 */
	private void initLokAppBinding() {
		AppPreferences.getInstance().getUser().setGuider(false);
		if (LokApp.getInstance() != null) {
			if (LokApp.getInstance().getPhiveHelper() != null) {
				LokApp.getInstance().getPhiveHelper().refresh();
				LokApp.getInstance().setPhiveHelper((AnchorSource) null);
			}
			LokApp.getInstance().setPhiveHelper((AnchorSource) this);
			AppPreferences.getInstance().loadUser();
			AppLog.error("ffff", "LokApp.app() != null.......");
		} else {
			AppLog.error("ffff", "LokApp.app() is null.......");
		}
	}

	/**
	 * Builds the room's helpers in order. The web view comes first, then the gift panel, chat
	 * controller, chat panel, call monitor, free-gift timer and header. The gift panel's selection
	 * listener is set to the chat controller only after both exist.
	 */
	private void initViews() {
		loadingBar = (ProgressBar) this.findViewById(R.id.pgs_loading);
		socketState = 0;
		isHomeClicked = false;
		homeKeyWatcher = new HomeKeyWatcher(this);
		homeKeyWatcher.setListener(this);
		homeKeyWatcher.register();
		this.giftRankTracker = new GiftRankTracker();
		this.liveAnimState = LevelConfig.LiveEntryState.LAE_INIT;
		this.userStatus = new ToggleState();

		// The bottom bar, chat controller and chat panel created below each take this activity,
		// and the chat controller is later set as the bottom bar's selection listener.
		this.gameWebView = new LiveFruitGameWebView(this);

		// 底部按钮、礼物之类
		this.bottomBarView = new FruitGameGiftPanel(this);
		// 消息处理
		this.gameMessageHub = new FruitGameChatController(this);
		// 聊天或者其他面板
		this.chatPanel = new ChatInputPanel(this);
		phoneCallMonitor = new PhoneCallMonitor(this);
		phoneCallMonitor.register();
		freeGiftManager = new FreeGiftTimer(this);
		userCardAnimator = new FruitGameHeader(this);

		// A touch on the top strip closes any panel. It returns false so the touch is not
		// consumed.
		findViewById(R.id.v_top_touch).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				changeAnimState(LevelConfig.LiveEntryState.LAE_NULL);
				return false;
			}
		});

		// 被踢或被禁言时每 30 秒重新查询用户状态
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Every 30 s, a hidden or muted user's status is re-queried so a lifted kick or
				// mute is noticed. The runnable re-posts itself while the handler is non-null, so
				// finish ends the loop.
				if ((userStatus.isHidden() || userStatus.isMuted()) && gameSocket != null) {
					gameSocket.checkUserStatus(AppPreferences.getInstance().getUser().getuId());
				}
				if (handler != null) {
					handler.postDelayed(this, 30000L);
				}
			}
		}, 30000L);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (userCardAnimator != null) {
					// Hides the anchor header 1.5 s after setup.
					userCardAnimator.setState(LevelConfig.ViewVisibilityState.AE_IN_VISIABLE);
				}
			}
		}, 1500);
		if (bottomBarView != null) {
			bottomBarView.setSelectionListener(gameMessageHub);
		}
		NetReceiver.addListener(this);
		this.showNewUserGuide();
	}
	/**
	 * Creates a client only when none exists. The session id, user id and anchor id are read as
	 * strings at that moment, so a later login change needs a new client.
	 */
	private void connectWebSocket() {
		if (gameSocket == null) {
			gameSocket = new FruitGameClient("chat.live.example", 3016, AppPreferences.getInstance().getUser().getuSessionId(), "" + AppPreferences.getInstance().getUser().getuId(), "" + anchor4.anchorId);
			gameSocket.setListener(this);
		}
	}
	/**
	 * Acts only in state 2. It closes the old client, sets the state to 3 and creates a new one.
	 * In any other state it only logs, so a second retry that runs after state 3 does nothing.
	 */
	private void reconnectWebSocket() {
		if (gameSocket != null && socketState == 2) {
			gameSocket.close();
			gameSocket = null;
			socketState = 3;
			this.connectWebSocket();
			AppLog.error("ffff", "reConnetWebSocket......");
		} else {
			AppLog.error("ffff", "reConnetWebSocket....正在连接..");
		}
	}
	/**
	 * Non-positive ids never match, even if the anchor id were non-positive.
	 */
	public boolean isAnchorRoom(int rid) {
		return this.anchor4 != null && rid > 0 && this.anchor4.anchorId == rid;
	}

	/**
	 * Handles the action strings in chat links. Charge opens recharge when logged in, otherwise
	 * login. Login always opens login, share does nothing, car needs login, and the room, treasure
	 * and webview jumps open their targets. A null or unknown action opens the user menu dialog,
	 * and only one at a time.
	 */
	public void handleUserAction(UserInfo2 user) {
		if (user != null) {
			String action = user.getAction();
			if (action != null) {
				if (action.equals("95xiu_charge")) {
					if (this.isLoggedIn()) {
						openRechargePage();
						return;
					}
					AndroidUtils.startActivityWithExtras(this,
							LoginActivity.class, new Bundle());

					return;

				}
				if (action.equals("95xiu_login")) {
					AndroidUtils.startActivityWithExtras(this, LoginActivity.class, new Bundle());
					return;

				}
				if (action.equals("95xiu_share")) {
					return;
				}
				if (action.equals("95xiu_car")) {
					if (this.isLoggedIn()) {
						showCarDialog(user.getCarId());
					}
					return;
				}
				if (action.equals("95xiu_jum_to_room")) {
					LiveUtil.showEnterRoomDialog(this, user.getUserId(), user.getNickName());
					return;
				}
				if (action.equals("95xiu_jum_to_treasure")) {
					LiveUtil.tryEnterOnePhoneWeb(this);
					return;
				}
				if (action.equals("95xiu_jum_to_webview")) {
					Bundle bundle = new Bundle();
					bundle.putString("web_url", user.getWebUrl());
					bundle.putString("left_sub", "关闭");
					AndroidUtils.startActivityWithExtras(this, WebLoadActivity
							.class, bundle);
					return;
				}
			}
			if (!isUserCardShowing) {
				LiveChatMenuDialog menuDialog = new LiveChatMenuDialog(this, user, this);
				isUserCardShowing = true;
				menuDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						isUserCardShowing = false;
					}
				});
				menuDialog.show();
			}
		}
	}

	/**
	 * 每天最多显示一次账号对话框
	 */
	private void showSvipPromptIfNeeded() {
		// Two seconds later, if the current time is past the stored time, the account dialog is
		// shown and the next allowed time is set 24 × 60 × 60 × 1000 = 86,400,000 ms ahead.
		if (handler != null) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (System.currentTimeMillis() > AppPreferences.getInstance().getPersonalTime()) {
						AccountDialog accountDialog = new AccountDialog(LiveFruitGameActivity.this);
						accountDialog.setUpdateListener(LiveFruitGameActivity.this);
						accountDialog.show();
						AppPreferences.getInstance().setPersonalTime(System.currentTimeMillis
								() + 24 * 60 * 60 * 1000);
					}
				}
			}, 2000L);
		}
	}

	// 返回 false 表示状态已切换
	public boolean changeAnimState(LevelConfig.LiveEntryState enu) {
		// Ignored within 300 ms of the last accepted call, and in that case it returns true. An
		// accepted call always hides the loading bar. It returns false only when the state
		// actually changed. For example, calls at t=0 (new state) and t=200 return false, then
		// true with no change.
		boolean closeBottombar = true;
		if (System.currentTimeMillis() - lastAnimTime >= 300) {
			lastAnimTime = System.currentTimeMillis();
			if (loadingBar != null) {
				loadingBar.setVisibility(View.GONE);
			}
			if (liveAnimState != enu) {
				liveAnimState = enu;
				AppLog.verbose("aaaa", "mLiveAnimEnum: " + liveAnimState);
				switch (liveAnimState) {
					case LAE_LOGIN:
						if (bottomBarView != null) {
							bottomBarView.setPanelState(LevelConfig.ViewVisibilityState.AE_IN_VISIABLE);
						}
						if (chatPanel != null) {
							chatPanel.handleInputAction(LevelConfig.LiveEntryState.LAE_NULL);
						}
						break;
					case LAE_NULL:
						if (userCardAnimator != null) {
							userCardAnimator.setState(LevelConfig.ViewVisibilityState.AE_IN_VISIABLE);
						}
						if (bottomBarView != null) {
							bottomBarView.setPanelState(LevelConfig.ViewVisibilityState.AE_IN_VISIABLE);
						}
						if (chatPanel != null) {
							chatPanel.handleInputAction(LevelConfig.LiveEntryState.LAE_NULL);
						}
						break;
					case LAE_TALK_OTHERS:
					case LAE_INPUT_TEXT:
					case LAE_EXPRESSION:
						if (bottomBarView != null) {
							bottomBarView.setPanelState(LevelConfig.ViewVisibilityState.AE_IN_VISIABLE);
						}
						if (chatPanel != null) {
							chatPanel.handleInputAction(enu);
						}
						break;
					case LAE_ANCHOR_INFO:
						if (userCardAnimator != null) {
							userCardAnimator.setState(LevelConfig.ViewVisibilityState.AE_VISIABLE);
						}
						if (bottomBarView != null) {
							bottomBarView.setPanelState(LevelConfig.ViewVisibilityState.AE_IN_VISIABLE);
						}
						if (chatPanel != null) {
							chatPanel.handleInputAction(LevelConfig.LiveEntryState.LAE_NULL);
						}
						break;
					case LAE_GIFT:
						if (bottomBarView != null) {
							bottomBarView.setPanelState(LevelConfig.ViewVisibilityState.AE_VISIABLE);
						}
						if (chatPanel != null) {
							chatPanel.handleInputAction(LevelConfig.LiveEntryState.LAE_NULL);
						}
						break;
					default:
						break;
				}
				closeBottombar = false;
			}
		}
		return closeBottombar;
	}

	public boolean handleRoomError(int aid, String mess) {
		// Returns true, and shows mess if given, when aid is the current user. Callers use it to
		// stop self-targeted actions.
		if (AppPreferences.isCurrentUser(aid)) {
			if (mess != null) {
				AndroidUtils.showToast(this, mess);
			}
			return true;
		}
		return false;
	}

	// 返回 0 不可发送，1 用秀币发送，2 用背包礼物发送
	public int checkGiftSendable(boolean isPropGift, int gid, int lotteryCount) {
		// Not logged in or an unknown gift gives 0. A prop gift gives 2 when the backpack count
		// covers lotteryCount, and 0 otherwise, including when it has no backpack entry. A coin
		// gift checks the balance: 500 coins for 6 gifts at 100 gives -100, so a recharge is
		// opened and 0 is returned. Gifts in either knight list need knight type 1 (not for the Bm
		// list), 2 or 3.
		if (this.isLoggedIn()) {
			GiftBean item = GiftManager.getInstance().getGiftBean(gid);
			if (item != null) {
				if (isPropGift) {
					GiftManager.LiveRoomEvent bagGift = AppPreferences.getInstance().getUser().getBackPkgGiftBean(gid);
					if (bagGift != null) {
						if (bagGift.getCount() >= lotteryCount) {
							return 2;
						} else {
							AndroidUtils.showToast(this, "哥哥背包礼物数量不足,剩余" + bagGift.getCount());
							return 0;
						}
					}
				} else if (AppPreferences.getInstance().getUser().getuCoin() - item.getPrice() * lotteryCount < 0) {
					AndroidUtils.showToast(this, "秀币不足，请充值");
					openRechargePage();
					return 0;
				} else if (GiftManager.getInstance().getQsGifts().contains(gid) || GiftManager.getInstance().getBmGifts().contains(gid)) {

					switch (AppPreferences.getInstance().getUser().getKnightType()) {
						case 1:
							if (GiftManager.getInstance().getBmGifts().contains(gid)) {
								AndroidUtils.showToast(this, "该礼物是白马王子专属礼物");
								return 0;
							}
							return 1;
						case 2:
						case 3:

							return 1;
						default:
							AndroidUtils.showToast(this, "该礼物是骑士专属礼物");
							return 0;
					}

				} else {
					return 1;
				}
			}
		}
		return 0;
	}
	/**
	 * When not logged in, this also schedules the login panel 300 ms later, so callers only need
	 * to check the result.
	 */
	public boolean isLoggedIn() {
		if (!AppPreferences.getInstance().isLogin()) {
			if (handler != null) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						changeAnimState(LevelConfig.LiveEntryState.LAE_LOGIN);
					}
				}, 300);
			}
			return false;
		}
		return true;
	}

	public void openRechargePage() {
		// This activity is passed as the update listener, so a successful payment ends in
		// onUpdateListener.
		GoodsPayHelper.payWithCoins(this, this);
	}

	/**
	 * Registers this activity as the exchange screen's static balance listener before opening it
	 * with exchange type 2.
	 */
	public void openExchange() {
		if (isLoggedIn()) {
			LiveGGExchargeActivity.setBalanceListener(this);
			Intent it = new Intent(this, LiveGGExchargeActivity.class);
			it.putExtra("excharge_type", 2);
			startActivity(it);
		}
	}
	/**
	 * Only credits are sent to the socket. The resulting gold and score come back as action -19.
	 */
	@Override
	public void onBalanceUpdate(int coins, int credits) {

		if (gameSocket != null) {
			gameSocket.exchangeScore(credits);
		}
	}

	@Override
	public void onMenuItemSelected(int menuId, UserInfo2 user) {
		if (user == null) {
			return;
		}
		switch (menuId) {
			case R.drawable.chat_my_money:
				openRechargePage();
				break;
			case R.drawable.ichat_talking_send_gift:
				if (bottomBarView != null) {
					bottomBarView.addReceiver(user);
					changeAnimState(LevelConfig.LiveEntryState.LAE_GIFT);
				}
				break;
			case R.drawable.ichat_talking_inform:
				LiveUtil.openReportActivity(this, user);
				break;
			case R.drawable.ichat_talking_data:
				LiveUtil.openUserProfile(this, user.getUserId());
				break;
			case R.drawable.ichat_talking_public:
				if (isLoggedIn() && !handleRoomError(user.getUserId(), "这是你自己哦~")) {
					this.chatPanel.addTalker(user);
					this.chatPanel.onChatTypeChanged(new FruitGameChatController.ActionTask(0) {
						@Override
						public void run() {
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									changeAnimState(LevelConfig.LiveEntryState.LAE_INPUT_TEXT);
								}
							}, 400L);
						}
					});
				}
				break;
			case R.drawable.ichat_talking_private:
				if (isLoggedIn() && !handleRoomError(user.getUserId(), "这是你自己哦~")) {
					this.chatPanel.addTalker(user);
					this.chatPanel.onChatTypeChanged(new FruitGameChatController.ActionTask(1) {
						@Override
						public void run() {
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									changeAnimState(LevelConfig.LiveEntryState.LAE_INPUT_TEXT);
								}
							}, 400L);
						}
					});
				}
				break;
			case R.drawable.ichat_talking_gag:
				//禁言
				AndroidUtils.showToast(this, "此房间不能禁言");
				break;
			case R.drawable.ichat_talking_kick:
				AndroidUtils.showToast(this, "此房间不能踢人");
				break;
			case R.drawable.chat_my_attend:
				AndroidUtils.startActivityWithExtras(this, MyAttendActivity.class, null);
				break;
			case R.drawable.chat_my_alter_nickname: {
				AndroidUtils.startActivityWithExtras(this, UserInfoActivity.class, null);
			}
			break;
			default:
				break;
		}
	}

	/**
	 * Shows the car purchase dialog bound to the given car id.
	 */
	private void showCarDialog(int id) {
		BuyCarDialog carDialog = new BuyCarDialog(this);
		carDialog.bindCarById(id);
		carDialog.show();
	}
	private void showNewUserGuide() {
		// Only register type 6 creates bannerController and may show the daily account dialog.
		AppLog.info("aaaa", "注册类型------>" + AppPreferences.getInstance().getUser().getuRegisterType());
		if (AppPreferences.getInstance().isLogin() && AppPreferences.getInstance().getUser()
				.getuRegisterType() == 6) {
			this.bannerController = new BannerController();
			this.bannerController.setFirstLogin(true);
			this.showSvipPromptIfNeeded();
		}
	}
	/**
	 * vipLevel 2 gets the plain text and a confirm button that finishes. Other values get a VIP
	 * upsell, and their OK button opens the purchase dialog with type 0, which finishes the
	 * activity when it is closed. The cancel button and a back-press cancel both finish the
	 * activity.
	 */
	public void showKickedDialog(String aname, int vipLevel) {
		final int vipType = vipLevel;
		NormalDialog successDialog = new NormalDialog(this, R.style.DialogTheme) {
			@Override
			public void onCancelClick(View v) {
				super.onCancelClick(v);
				finish();
			}
			@Override
			public void onOkClick(View v) {
				super.onOkClick(v);
				if (vipType != 2) {
					showVipPurchaseDialog(0);
				} else {
					finish();
				}
			}
		};
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		if (aname != null) {
			ssb.append("您被");
			ssb.append(SpanHelper.coloredText(this, aname, R.color.live_chat_normal_user_color));
			if (vipType != 2) {
				ssb.append("踢出房间,开通尊贵VIP拥有踢人/防踢权限");
			} else {
				ssb.append("踢出房间");
			}
		} else {
			if (vipType != 2) {
				ssb.append("您已被踢出此房间,开通尊贵VIP拥有踢人/防踢权限");
			} else {
				ssb.append("您已被踢出此房间，去别的房间看看吧");
			}
		}
		successDialog.getTitleText().setText("温馨提醒");
		successDialog.getExplainText().setText(ssb, TextView.BufferType.SPANNABLE);
		if (vipType != 2) {
			successDialog.getOkText().setText("开通");
		} else {
			successDialog.getOkText().setText("确定");
		}
		successDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		successDialog.setCancelable(true);
		successDialog.show();
	}
	/**
	 * Any previous dialog is dismissed first so only one is open. Picking an item pays with
	 * diamonds using that list position's price and months. On success onResume is re-run to
	 * reconnect and refresh coins. Either outcome then goes to handleDialogResult with the given
	 * type.
	 */
	public void showVipPurchaseDialog(final int type) {
		if (vipDialog != null) {
			vipDialog.dismiss();
			vipDialog = null;
		}
		vipDialog = new VipDialog(this, "开通尊贵VIP", VipManager.getInstance().getVipList(), new AdapterView
				.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				GoodsPayHelper.buyByDiamond(LiveFruitGameActivity.this, ((VipBena) VipManager
						.getInstance().getVipList().get(position))
						.getVipPrice(), ((VipBena) VipManager.getInstance().getVipList().get(position)).getVipMonth(), new ResponseCallback() {

					@Override
					public void onResponse(boolean success, String message, Object
							object) {
						if (success) {
							onResume();
							AndroidUtils.showToast(LiveFruitGameActivity.this, "购买SVIP成功");
						} else {
							AndroidUtils.showToast(LiveFruitGameActivity.this, "购买SVIP失败");
						}
						handleDialogResult(vipDialog, type);
					}
				});
			}
		}) {
			@Override
			public void onCloseClick(android.view.View v) {
				super.onCloseClick(v);
				handleDialogResult(this, type);
			}
		};
		vipDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				handleDialogResult(vipDialog, type);
			}
		});
		vipDialog.show();
	}
	/**
	 * Result 0 finishes the activity. Any other value only dismisses the dialog, if it is
	 * non-null.
	 */
	private void handleDialogResult(Dialog dialog, int result) {
		switch (result) {
			case 0:
				finish();
				break;
			case 1:
				if (dialog != null) {
					dialog.dismiss();
				}
				break;
			default:
				if (dialog != null) {
					dialog.dismiss();
				}
				break;
		}

	}
}
