/*
 * Runs the live-room screen. It reads the anchor from the launch intent's "anchor_msg" JSON,
 * builds the player, chat tabs, gift panel, input bar, overlay and animation helpers, and opens a
 * chat socket whose callbacks drive the rest of the room. Socket events reach onEvent as an
 * integer code plus a payload. They are routed to the panels, to the cached user in
 * AppPreferences, to toasts for the acting user, and to float animations. The inner Handler delays
 * playback start, runs the periodic status poll and the reconnect retries, and turns notice and
 * alert strings into loading-bar changes. setLiveAnimState is the one switch for which panel is
 * visible, and finish() releases the helpers and empties the handler.
 */
package com.cydero.m95xiu;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import com.cj.lib.app.http.HttpClient.HttpListener;
import com.cj.lib.app.http.HttpClient.RequestParams;
import com.cj.xinhai.show.pay.callback.UpdateListener;
import com.cj.xinhai.show.pay.activity.WebLoadActivity;
import com.cj.xinhai.show.pay.helper.ImageLoader;
import com.cj.xinhai.show.pay.params.PayParams;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.View.LiveChatMenuDialog;
import com.cydero.m95xiu.View.LoginViewHolder;
import com.cydero.m95xiu.View.VipDialog;
import com.cydero.m95xiu.View.OptionDialog;
import com.cydero.m95xiu.View.NormalDialog;
import com.cydero.m95xiu.View.AccountDialog;
import com.cydero.m95xiu.View.BuyCarDialog;
import com.cydero.m95xiu.callback.RefreshCallback;
import com.cydero.m95xiu.callback.ResultCallback;
import com.cydero.m95xiu.callback.ResponseCallback;
import com.cydero.m95xiu.application.LokApp;
import com.cydero.m95xiu.bean.AnchorBean;
import com.cydero.m95xiu.bean.BaseUserBean;
import com.cydero.m95xiu.bean.CollectionAnimaBean;
import com.cydero.m95xiu.bean.FamilyBean;
import com.cydero.m95xiu.bean.FreeGiftChangeBean;
import com.cydero.m95xiu.bean.HitEggSwitch;
import com.cydero.m95xiu.bean.NormalEvent;
import com.cydero.m95xiu.bean.VipBena;
import com.cydero.m95xiu.bean.WSBackPkgGiftBean;
import com.cydero.m95xiu.db.bean.GiftBean;
import com.cydero.m95xiu.live.FreeGiftManager2;
import com.cydero.m95xiu.live.LiveOverlayPanel;
import com.cydero.m95xiu.live.LiveTopBarController;
import com.cydero.m95xiu.live.ChatInputPanel;
import com.cydero.m95xiu.live.LiveTabController;
import com.cydero.m95xiu.live.LivePlayerView;
import com.cydero.m95xiu.live.RedPackView2;
import com.cydero.m95xiu.live.GiftPanelController;
import com.cydero.m95xiu.live.HomeKeyWatcher;
import com.cydero.m95xiu.live.PhoneCallMonitor;
import com.cydero.m95xiu.live.RoomTaskController;
import com.cydero.m95xiu.live.danmu.DanmuManager;
import com.cydero.m95xiu.live.chat.ChatClient;
import com.cydero.m95xiu.live.gift2.AnimationManager;
import com.cydero.m95xiu.live.gift2.GiftManager;
import com.cydero.m95xiu.live.level.GuestHelper;
import com.cydero.m95xiu.live.level.LevelConfig;
import com.cydero.m95xiu.live.level.LevelConfig.LiveEntryState;
import com.cydero.m95xiu.live.level.SeatManager;
import com.cydero.m95xiu.live.level.SpanHelper;
import com.cydero.m95xiu.live.level.GoodsPayHelper;
import com.cydero.m95xiu.live.model.AudienceInfo;
import com.cydero.m95xiu.live.model.CdnInfo;
import com.cydero.m95xiu.live.model.ChatEvent;
import com.cydero.m95xiu.live.model.CountedText;
import com.cydero.m95xiu.live.model.EggResultMessage;
import com.cydero.m95xiu.live.model.FamilyBadgeMessage;
import com.cydero.m95xiu.live.model.GiftMessage;
import com.cydero.m95xiu.live.model.GiftRankInfo;
import com.cydero.m95xiu.live.model.GiftRankTracker;
import com.cydero.m95xiu.live.model.GrabSeatMessage;
import com.cydero.m95xiu.live.model.KickTalkMessage;
import com.cydero.m95xiu.live.model.LiveChatMessage;
import com.cydero.m95xiu.live.model.LiveStatus;
import com.cydero.m95xiu.live.model.OperationMessage;
import com.cydero.m95xiu.live.model.PkInfo;
import com.cydero.m95xiu.live.model.PurchaseMessage;
import com.cydero.m95xiu.live.model.RankBoard;
import com.cydero.m95xiu.live.model.RedEnvelopeMessage;
import com.cydero.m95xiu.live.model.RoomSettings;
import com.cydero.m95xiu.live.model.SeatUser;
import com.cydero.m95xiu.live.model.SysBroadcastMessage;
import com.cydero.m95xiu.live.model.ToggleState;
import com.cydero.m95xiu.live.model.TradeInfo;
import com.cydero.m95xiu.live.model.TransferRecord;
import com.cydero.m95xiu.live.model.TypedPayload;
import com.cydero.m95xiu.live.model.UserInfo2;
import com.cydero.m95xiu.login.LoginActivity;
import com.cydero.m95xiu.login.UserInfoActivity;
import com.cydero.m95xiu.phive.a.AnchorSource;
import com.cydero.m95xiu.phive.anchor.AnchorStateHolder;
import com.cydero.m95xiu.reciver.NetReceiver;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.AppLog;
import com.cydero.m95xiu.util.AppPreferences;
import com.cydero.m95xiu.util.ApiRequest;
import com.cydero.m95xiu.util.LiveUtil;
import com.cydero.m95xiu.util.ProgressDialogHelper;
import com.cydero.m95xiu.util.ToolManager;
import com.cydero.m95xiu.util.VipManager;
import com.tendcloud.tenddata.TalkingDataGA;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements the chat-client, home-key, chat-menu, payment-update, result and refresh callbacks,
 * so this one activity receives all of them. The public getters give the panels, which are
 * constructed with this activity, access to each other through it.
 */
public class LiveRoomActivity extends RoomBaseFragmentActivity implements UpdateListener,
		LiveChatMenuDialog.ChatMenuListener, ResultCallback, RefreshCallback, ChatClient.ChatListener,
		HomeKeyWatcher.HomeKeyListener {

	/**
	 * What-codes for the inner handler. Codes 1 to 3 report share outcomes as toasts, 5 starts
	 * playback, and 6 and 7 carry a chat-server route string in msg.obj.
	 */
	private static final int SHARE_COMPLETE = 1; // 分享完成
	private static final int CANCEL_SHARE = 2; // 取消分享
	private static final int FAIL_SHARE = 3; // 分享失败
	private static final int REFRESH_ROOM = 5;
	private static final int WEB_SOCK_NOTICE = 6;
	private static final int WEB_SOCK_ALERT = 7;
	/**
	 * Socket lifecycle marker shared by onEvent, onRefresh and reconnectSocket. It is 0 after
	 * initViews, 1 when the socket opens, 2 after a drop, 3 while a replacement client is being
	 * built, and 4 after the server disables the connection. Only state 2 lets reconnectSocket
	 * act.
	 */
	private int connectState;
	/**
	 * Only the first event 13 stores its AudienceInfo in currentStatus. Every later event 13 sets
	 * currentStatus back to null, while event 22 always stores its payload.
	 */
	private boolean firstLoad = true; // 首次收到观众信息时保存房间状态
	/**
	 * Guards a one-time resend of the hide status. A user whose hide status is 1 resends it after
	 * their first successful gift or public chat message in this room, and never again while this
	 * activity lives.
	 */
	private boolean hideStatusSent; // 是否已经发送隐身状态
	/**
	 * Keeps a second chat-menu dialog from stacking on the first. It is set when the dialog opens
	 * and cleared by that dialog's dismiss listener.
	 */
	private boolean dialogShowing;
	private boolean videoShowing; // 视频画面是否已显示（加载界面已隐藏）
	/**
	 * Set by onHomeKeyPressed. While it is true, onPause leaves the player running behind the
	 * notification. onResume then schedules a playback restart after 200 ms and clears the flag,
	 * so the restart happens once per home press.
	 */
	private boolean isHomeClick;
	private boolean homeFlag = false;
	/**
	 * Time of the last back press that showed the exit toast. It starts at 0, so the first press
	 * always shows the toast rather than leaving.
	 */
	private long backPressTime;
	/**
	 * Also read by event 21 to choose how long to wait before asking the server for the anchor
	 * CDN.
	 */
	private long enterTime; // 进入房间时间
	/**
	 * Latest gift-rank list from event 23, exposed through getSeatList. It is null until that
	 * event arrives.
	 */
	private List<RankBoard> seatList;
	private AudienceInfo currentStatus; // 房间状态
	/**
	 * Set only by parseAnchorInfo. It must be non-null before initViews runs, because roomPath,
	 * the notification, the login buttons and many event branches read its fields directly.
	 */
	private AnchorBean anchor3; // 主播信息
	private LevelConfig.LiveEntryState liveAnimState;  //用户所在界面状态
	/**
	 * Stream path built in onCreate from the anchor id. It is passed with the anchor's CDN index
	 * to startPlayer on each REFRESH_ROOM and to resetPlayer when the CDN changes.
	 */
	private String roomPath;
	/**
	 * Page name given to the analytics calls in onResume and onPause. onCreate overwrites this
	 * default before either callback can read it.
	 */
	private String roomTitle = "直播间";
	/**
	 * Filled asynchronously by the image loader started in parseAnchorInfo, so it can still be
	 * null later. The notification then draws the app icon without storing it, while shareRoom
	 * stores the decoded icon here.
	 */
	private Bitmap anchorBitmap = null;
	/**
	 * Taken from the launch extras. When true, the first playback start waits 1000 ms instead of
	 * 100 ms.
	 */
	private boolean openFromNotification;
	/**
	 * Taken from the "swith_type" extra. A value of 2 selects the longer first-wait rule for the
	 * CDN request in event 21; every other value uses the default rule.
	 */
	private int switchType;

	// 上次点击时间
	private long lastClickTime;

	/**
	 * Created lazily, either by getRedPacketHelper or by the runnable posted when the socket
	 * opens, whichever runs first. It is started on each socket open and stopped in finish.
	 */
	private RoomTaskController redPacketHelper;

	private FreeGiftManager2 freeGiftManager; // 免费礼物
	/**
	 * Holds two user flags. Muted is set when the user is kicked and blocks reconnects and
	 * playback restarts; hidden is set when the user is gagged. The 30-second poll asks the server
	 * for the user's status while either flag is on.
	 */
	private ToggleState networkHelper;
	/**
	 * Reports home-key presses to onHomeKeyPressed. It is registered in initViews and unregistered
	 * and nulled in finish.
	 */
	private HomeKeyWatcher homeKeyWatcher;
	private LiveTabController messagePanel;
	private LiveTopBarController giftPanel;
	private LiveOverlayPanel overlayPanel;
	private ChatInputPanel bottomPanel;// 底部窗口
	private GiftPanelController giftManager;
	private LoginViewHolder loginPanel;// 登录窗口
	private RedPackView2 redEnvelopePanel; // 红包窗口
	private AnimationManager floatMessage;
	private VipDialog vipDialog; // vip窗口
	private PhoneCallMonitor phoneCallMonitor;
	private SeatManager seatManager;// 座位管理器
	private GuestHelper guideDialogHelper;
	private LivePlayerView liveVideo;// 视频窗口
	private ChatClient socketClient; //websocket 对象
	/**
	 * Shown by a chat notice for the listed routes. It is hidden by the matching alert and by any
	 * accepted call to setLiveAnimState.
	 */
	private ProgressBar loadingBar;
	private DanmuManager danmuManager;
	/**
	 * Finishes the room when the notification is swiped away or its close view is tapped. It is
	 * created on the first home press and unregistered in finish.
	 */
	private BroadcastReceiver notifyReceiver;

	public List<RankBoard> getSeatList() {
		return seatList;
	}

	public LiveTopBarController getGiftPanel() {
		return giftPanel;
	}

	public ChatInputPanel getBottomPanel() {
		return bottomPanel;
	}

	public LiveTabController getMessagePanel() {
		return messagePanel;
	}

	public LivePlayerView getLiveVideo() {
		return liveVideo;
	}


	public AnimationManager getFloatMessage() {
		return floatMessage;
	}

	public GiftPanelController getGiftManager() {
		return giftManager;
	}

	public ChatClient getSocketClient() {return socketClient;}

	public AnchorBean getAnchor3() {
		return anchor3;
	}

	public LiveEntryState getLiveAnimState() {
		return liveAnimState;
	}

	/**
	 * Lazily creates the controller, so callers never get null from this getter. The socket-open
	 * runnable assigns the same field, so only one instance is shared either way.
	 */
	public RoomTaskController getRedPacketHelper() {
		if(redPacketHelper==null){
			redPacketHelper = new RoomTaskController(this);
		}

		return redPacketHelper;
	}

	/**
	 * Base-class accessor; it returns the same parsed anchor as getAnchor3.
	 */
	@Override
	public AnchorBean getAnchor() {
		return getAnchor3();
	}

	public Bitmap getAnchorBitmap() {
		return anchorBitmap;
	}

	public ToggleState getNetworkHelper() {
		return networkHelper;
	}

	public GuestHelper getGuideDialogHelper() {
		return guideDialogHelper;
	}

	public LiveOverlayPanel getSeatPanel() {
		return overlayPanel;
	}

	public void setVideoShowing(boolean videoShowing) {
		this.videoShowing = videoShowing;
	}

	public DanmuManager getDanmuManager() {
		return danmuManager;
	}

	/**
	 * The order of steps matters. initLokApp registers this activity as the app's anchor source
	 * and resets room state before the base onCreate runs. parseAnchorInfo must succeed before any
	 * view is built, because initViews and roomPath read anchor3. If parsing fails, refresh() is
	 * called instead, the same call the back-press exit path makes.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppLog.error("ffff", "onCreate");
		roomTitle = "pc直播间";
		initLokApp();
		super.onCreate(savedInstanceState);
		boolean isInited = parseAnchorInfo();
		if (isInited) {

			//关闭推送通知
			AppPreferences.getInstance().setPushEnabled(false);
			//直播时不休眠
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			// Push notifications stay off for as long as the room is open. finish turns them back
			// on, so leaving the room has to go through finish.
			setContentView(R.layout.activity_living_room);
			getWindow().setBackgroundDrawableResource(android.R.color.white);
			initViews();
			// The path embeds the anchor id; for example, an anchorId of 123 gives a path that
			// begins "app/123?".
			roomPath = String.format("app/%s?k=YOUR_ROOM_KEY&t=YOUR_ROOM_TOKEN", anchor3.anchorId);

			// Playback starts through the handler rather than inline. It waits 100 ms, or 1000 ms
			// when the room was opened from the notification. The REFRESH_ROOM case itself skips
			// the start while the user is muted.
			if(handler!=null) {
				long delayTime = openFromNotification ? 1000 : 100;
				handler.sendEmptyMessageDelayed(REFRESH_ROOM, delayTime);
			}

			// Entry time, used by the CDN-request delay in event 21.
			enterTime = System.currentTimeMillis();
		} else {
			refresh();
		}
	}

	public void setHomeFlag(boolean homeFlag) {
		this.homeFlag = homeFlag;
	}

	/**
	 * Creates the chat client if none exists. If a client exists but is disconnected, it forces
	 * state 2 first, so reconnectSocket's guard passes and a fresh client replaces the old one
	 * even while in state 3 or 1.
	 */
	@Override
	public void onRefresh() {
		if (socketClient == null) {
			connectSocket();
		} else if (!socketClient.isConnected()) {
			connectState = 2;
			reconnectSocket();
		}
	}

	/**
	 * Runs on every return to the room, and is also called directly after a successful VIP
	 * purchase in showVipDialog. connectSocket does nothing when a client already exists. The
	 * home-press path is undone here: playback restarts after 200 ms, and notification 102561,
	 * posted by showLiveNotification, is cancelled.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		TalkingDataGA.onResume(this);
		Map map = new HashMap();
		map.put("factivity_onResume", roomTitle);
		TalkingDataGA.onEvent("pageName", map);
		// 友盟页面统计
		MobclickAgent.onPageStart(roomTitle);
		MobclickAgent.onResume(this);

		// Creates the client again if the server-disable branch (-20) or finish has nulled it.
		connectSocket();

		if (floatMessage != null)
			floatMessage.resumeAll();
		//从后台返回时重新刷新直播房间
		if (liveVideo != null && isHomeClick && handler != null) {
			handler.sendEmptyMessageDelayed(REFRESH_ROOM, 200);
		}
		if (giftManager != null) {
			giftManager.refreshView();
		}
		// Cleared only after the restart check above, so one home press causes one restart.
		isHomeClick = false;
		NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(102561);

		// Fetches user info and tool values on every resume, so balances changed outside the room
		// show up in the panels.
		if(socketClient != null){
			socketClient.refreshUserInfo();
			socketClient.requestUserToolValue();
		}
	}

	/**
	 * After a home press the player is not paused, so the stream keeps playing while the
	 * notification is shown. Any other pause pauses the player. Float animations are paused in
	 * both cases and resumed in onResume.
	 */
	@Override
	protected void onPause() {
		AppLog.error("ffff", "onPause  -- mIsHomeClick :" + isHomeClick);
		super.onPause();
		TalkingDataGA.onPause(this);
		Map map = new HashMap();
		map.put("factivity_onPause", roomTitle);
		TalkingDataGA.onEvent("pageName", map);
		// 友盟页面结束统计
		MobclickAgent.onPageEnd(roomTitle);
		MobclickAgent.onPause(this);
		LokApp.getInstance().getAppManager().onLiveRoomPause();

		if (liveVideo != null && !isHomeClick) {
			liveVideo.onPause();
		}
		if (floatMessage != null) {
			floatMessage.pauseAll();
		}
	}

	/**
	 * Leaves the room. It resets the per-room user flags (guider and knight type), removes this
	 * activity as the app's anchor source, turns push back on, and releases the socket, player,
	 * panels, timers and receivers. Fields set to null here make the null-checking callbacks
	 * elsewhere skip their work.
	 */
	@Override
	public void finish() {
		AppPreferences.getInstance().getUser().setGuider(false);
		AppPreferences.getInstance().getUser().setKnightType(0);
		LokApp.getInstance().setPhiveHelper((AnchorSource) null);
		//开启推送通知
		AppPreferences.getInstance().setPushEnabled(true);
		ProgressDialogHelper.dismissProgressDialog();
		NetReceiver.removeListener(this);
		if (phoneCallMonitor != null) {
			phoneCallMonitor.unregister();
		}
		if (homeKeyWatcher != null) {
			homeKeyWatcher.unregister();
			homeKeyWatcher = null;
		}
		if(socketClient != null){
			socketClient.release();
			socketClient = null;
		}
		if (liveVideo != null) {
			liveVideo.stopPlay(true);
			liveVideo.release();
			liveVideo = null;
		}
		if (giftManager != null) {
			giftManager.release();
			giftManager = null;
		}
		if (messagePanel != null) {
			messagePanel.release();
			messagePanel = null;
		}
		// removeCallbacksAndMessages(null) drops every queued message and runnable, including the
		// 30-second status poll, pending reconnect retries and delayed playback starts. Nulling
		// the field stops those runnables from posting themselves again.
		if(handler != null){
			handler.removeCallbacksAndMessages(null);
			handler=null;
		}

		if(floatMessage != null){
			floatMessage.stopAll();
			floatMessage = null;
		}

		if (bottomPanel != null) {
			bottomPanel = null;
		}
		if (freeGiftManager != null) {
			freeGiftManager.release();
		}
		if(redEnvelopePanel != null) {
			redEnvelopePanel.release();
			redEnvelopePanel = null;
		}
		if (overlayPanel != null) {
			overlayPanel.release();
		}

		// The receiver exists only after a home press. Unregistering a receiver that is not
		// registered throws, so that exception is swallowed together with the notification cancel.
		if(notifyReceiver!=null){
			try {
				unregisterReceiver(notifyReceiver);
				NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.cancel(102561);
			} catch (Exception e) {
			}
		}

		if(redPacketHelper != null){
			redPacketHelper.stop();
		}

		if(danmuManager != null){
			danmuManager.release();
		}

		super.finish();
		AppLog.error("ffff", "liveRoomActivity onFinish");
	}

	/**
	 * Each press is handled by the first step that applies, in this order. First, an open seat
	 * popup is closed. Second, any open panel (a state other than LAE_NULL or LAE_INIT) collapses
	 * to LAE_NULL. Third, leaving takes two presses within 2000 ms. Example: a press at t=0 shows
	 * the toast and records 0; a press at t=1500 has a gap of 1500, which is not over 2000, so it
	 * calls refresh(). A press at t=2500 would show the toast again instead.
	 */
	@Override
	public void onBackPressed() {
		// 如果座位窗口已经打开则关闭，否则收起当前面板或退出直播间
		if (overlayPanel != null && overlayPanel.isPopActivityVisible()) {
			overlayPanel.hidePopActivity();
			Log.i("bqt","000++++++"+(System.currentTimeMillis() - backPressTime));
		} else if (liveAnimState != LiveEntryState.LAE_NULL && liveAnimState != LiveEntryState.LAE_INIT) {
			Log.i("bqt","333++++++"+(System.currentTimeMillis() - backPressTime));
			setLiveAnimState(LiveEntryState.LAE_NULL);
		} else if (System.currentTimeMillis() - backPressTime > 2000) {
			Log.i("bqt","111++++++"+(System.currentTimeMillis() - backPressTime));
			AndroidUtils.showToast(this, R.string.message_exit_liveRoom, Toast.LENGTH_SHORT);
			backPressTime = System.currentTimeMillis();
		} else {
			Log.i("bqt","222++++++"+(System.currentTimeMillis() - backPressTime));
			refresh();
		}
	}


	/**
	 * Only RESULT_OK for request code 300 (song payment) is handled. The paid song id is sent to
	 * the chat server, and the chat tabs switch to index 0 so the user can see the result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 300: // 点歌支付
					String songId = data.getStringExtra("pay_song_id");
					if(socketClient!=null && songId!=null){
						socketClient.sendShopMessage(songId);
					}
					if(messagePanel!=null && messagePanel.getTabs()!=null){
						messagePanel.getTabs().onTabSelected(0);
					}
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void onHomeKeyPressed() {
		AppLog.error("home_test", "home click -- ");
		isHomeClick = true;
		showLiveNotification();
	}

	/**
	 * Posts the "still watching" notification with a custom layout. Tapping it reopens this
	 * activity (single top) with the same anchor JSON. Swiping it away, or tapping its close view,
	 * sends the "action_notification_delete" broadcast, and the receiver answers by finishing the
	 * room.
	 */
	private void showLiveNotification() {

		if(notifyReceiver == null){
			notifyReceiver =  new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if (intent.getAction().equals("action_notification_delete")) { //移除通知
						LiveRoomActivity.this.finish();
					}
				}
			};
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction("action_notification_delete");
		registerReceiver(notifyReceiver, filter);

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		builder.setSmallIcon(R.drawable.ic_app);
		// 使用自定义View
		RemoteViews rv = new RemoteViews(getPackageName(), R.layout.live_item_notification);
		// Uses the anchor avatar if it has loaded yet, otherwise the app icon.
		if (anchorBitmap != null) {
			rv.setImageViewBitmap(R.id.iv_head, anchorBitmap);
		} else {
			rv.setImageViewBitmap(R.id.iv_head,
					BitmapFactory.decodeResource(getResources(), R.drawable.ic_app));
		}
		rv.setTextViewText(R.id.tv_title, "您正在观看  " + anchor3.anr_nick_name + "  直播");
		rv.setTextViewText(R.id.tv_sub_title, "点击返回直播间");
		builder.setAutoCancel(true);
		builder.setWhen(System.currentTimeMillis());
		builder.setTicker( "您正在观看  " + anchor3.anr_nick_name + "  直播");

		Intent intentNoti = new Intent("action_notification_delete");
		// Request code 1000 with FLAG_UPDATE_CURRENT makes repeated notifications reuse one
		// broadcast PendingIntent. The same intent serves both the delete action and the close
		// view.
		PendingIntent ps = PendingIntent.getBroadcast(this,1000,intentNoti,PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setDeleteIntent(ps);

		rv.setOnClickPendingIntent(R.id.iv_close,ps);

		// 点击跳转到直播间
		Intent intent = new Intent(this, LiveRoomActivity.class);
		Bundle extras = new Bundle();
		extras.putString("anchor_msg", anchor3.json_Obj);
		intent.putExtras(extras);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		// The anchor id is used as the request code, so each anchor gets its own activity
		// PendingIntent, and FLAG_UPDATE_CURRENT refreshes its anchor extras.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, anchor3.anchorId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification mNotification = builder.build();
		// 设置通知的内容
		mNotification.contentView = rv;
		mNotification.contentIntent = pendingIntent;
		// 通知栏
		notificationManager.notify(102561, mNotification);
	}

	@Override
	public void onRecentAppsPressed() {
	}

	/**
	 * Chat-server callbacks only wrap the route string in a handler message. The handler was
	 * created on the main thread, so the loading bar is changed there. Once finish has nulled the
	 * handler, these callbacks are dropped.
	 */
	@Override // 聊天服务器回调
	public void onNotice(String msg) {
		if (handler != null) {
			Message msgInfo = handler.obtainMessage(WEB_SOCK_NOTICE, msg);
			handler.sendMessage(msgInfo);
		}
	}

	@Override
	public void onAlert(String msg) {
		if (handler != null) {
			Message msgInfo = handler.obtainMessage(WEB_SOCK_ALERT, msg);
			handler.sendMessage(msgInfo);
		}
	}

	/**
	 * Central dispatcher for chat-server events. eventCode selects the branch and data is cast to
	 * that branch's payload type. An id of 1 is required before the current user's cached data is
	 * updated in most branches. Most branches forward the payload to the public chat fragment as
	 * TypedPayload(eventCode, data), so the fragment sees the same code. Toasts go only to the
	 * user who sent or received the action, checked with AppPreferences.isCurrentUser.
	 */
	@Override
	public void onEvent(int eventCode, int id, Object data) {
		switch (eventCode) {
			// The server disabled the connection. The client is released and nulled and state 4 is
			// set, which reconnectSocket ignores because it acts only in state 2. A new client is
			// created only later, by onRefresh or onResume calling connectSocket.
			case -20:
				AppLog.error("ffff", "connetWebSocket is disable......");
				if (socketClient != null) {
					socketClient.release();
					socketClient = null;
					connectState = 4;
					AppLog.error("ffff", "WebSocket has been closed......");
				} else {
					AppLog.error("ffff", "WebSocket is null");
				}
				break;
			case -5:
				if (data != null && overlayPanel != null) {
					overlayPanel.showLevelUpInfo((UserInfo2) data);
				}
				break;
			// On open, the client joins the room, then sends the hide status and requests the
			// online list, the user's status and the top three. Logged-in users also fetch tools,
			// backpack gifts, profile and free gifts. Every call re-checks socketClient, since
			// other branches can release or null it.
			case -2: // 连接打开
				connectState = 1;
				AppLog.info("web_sock", "-----------端口打开");
				if (socketClient != null) {
					socketClient.joinRoom();
				}
				if (socketClient != null) {
					socketClient.sendHideStatus();
				}
				if (socketClient != null) {
					socketClient.requestOnlineList();
				}
				if (socketClient != null) {
					socketClient.checkUserStatus(AppPreferences.getInstance().getUser()
							.getuId());
				}
                if (socketClient != null) {
                    socketClient.requestTopThree();
                }
				// 是否登录，如果登录，获取用户信息
				if (AppPreferences.getInstance().isLogin() && socketClient != null) {
					socketClient.requestUserToolValue();
					socketClient.updateBackpackGift();
					socketClient.refreshUserInfo();
					if (freeGiftManager != null) {
						freeGiftManager.requestFreeGift(0);
					}
				}
                // One second after opening, the room task controller starts without the egg prompt
                // (start(false)) and the message package starts. The runnable checks socketClient
                // again because it runs later.
                if(handler!=null){
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(redPacketHelper == null){
                                redPacketHelper = new RoomTaskController(LiveRoomActivity.this);
                            }
                            redPacketHelper.start(false);
                            //开启消息套餐
							if(socketClient != null){
								socketClient.startMessagePackage();
							}
                        }
                    },1000);
                }
				break;
			// On a drop, unless the user is muted, a runnable waits 2 s and then reconnects if the
			// state is still 2. With no network it posts itself again every 5 s. The loop ends
			// when the network returns, the state changes, the user becomes muted or finish nulls
			// the handler.
			case -1: // 连接断开
				connectState = 2;
				if (handler != null && !networkHelper.isMuted()) {
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							AppLog.error("ffff", "handler websocokt heart...");
							if (connectState == 2 && !networkHelper.isMuted()) {
								if (AndroidUtils.isNetworkAvailable(LiveRoomActivity.this)) {
									reconnectSocket();
								} else {
									if (handler != null) { // 检测网络连接频率
										handler.postDelayed(this, 5000);
									}
								}
							}
						}
					}, 2000);
				}
				break;
			// The payload is an Integer user-status code. Code 1 handles a kick: the user is
			// marked muted, the kick dialog is shown, the player stops and the socket is released.
			// Code 2 marks the user hidden, and any other code clears both flags. Each arm
			// returns, so nothing after the outer switch runs.
			case 0:
				switch ((Integer) data) {
					case 1:
						if (networkHelper != null) {
							networkHelper.setMuted(true);
						}
						showKickDialog(null, AppPreferences.getInstance().getUser().getVipType());
						if (liveVideo != null) {
							liveVideo.stopPlay(true);
						}
						if (socketClient != null) {
							socketClient.release();
						}
						return;
					case 2:
						if (networkHelper != null) {
							networkHelper.setHidden(true);
						}
						return;
					default:
						if (networkHelper != null) {
							networkHelper.setHidden(false);
						}
						if (networkHelper != null) {
							networkHelper.setMuted(false);
						}
						return;
				}
			// Entry of the anchor or of a user. Entrants above level 1 who are not banned get a
			// float animation; for example, a level-5 user shows a float with count 5 and their
			// nickname. When the entrant is the current user, their knight type, guider flag and
			// coin balance are copied into preferences and saved. When the entrant is the anchor,
			// playback starts.
			case 2: // 主播和用户进入房间
				if (data != null) {
					UserInfo2 info = (UserInfo2) data;
					if (info != null && info.getLevel() > 1 && !info.isBanned() && floatMessage != null) {
						CountedText text = new CountedText();
						text.setCount(info.getLevel());
						text.setText(info.getNickname());
						floatMessage.addAnim(text);
					}
					if (info != null && AppPreferences.isCurrentUser(info.getUserId())) {
						AppPreferences.getInstance().getUser()
								.setKnightType(info.getKnightType());
						AppPreferences.getInstance().getUser()
								.setGuider(info.isGuider());
						AppPreferences.getInstance().getUser()
								.setuCoin(info.getCoin());
						AppPreferences.getInstance().saveUser();
					}

					if(info!=null && info.getUserId()==anchor3.anchorId && liveVideo!=null){
						liveVideo.startPlay();
					}

					if (messagePanel != null) {
						messagePanel.getPublicChatFragment().sendPacket(new TypedPayload(eventCode, data));
					}
				}
				break;
			// Gift result. Code 28 is the backpack-gift variant: when its payload is a
			// WSBackPkgGiftBean, the local backpack count for that gift id is updated from its
			// account value and the bag tip refreshes. A failure status (2, 4, 5 or any other)
			// toasts only the sender.
			case 3: // 送礼结果
			case 28: // 背包礼物送礼结果
				if (data != null) {
					GiftMessage message = (GiftMessage) data;
					switch (message.getStatus()) {
						case 1: // 成功
							// Local bookkeeping runs only when both sender and receiver are
							// present and id is 1. The chat packet below is still sent for every
							// successful gift.
							if (message.getSender() != null
									&& message.getReciever() != null && id==1) {
								if (AppPreferences.isCurrentUser(message.getSender().getUserId())) {
									EventBus.getDefault().post(new NormalEvent.LiveSendedGift());
									UserInfo2.updateCache(message.getSender());
									if (giftManager != null) {
										giftManager.refreshView();
									}
									if (eventCode == 28 && message instanceof WSBackPkgGiftBean) {
										int num = message.getGiftId();
										int tag = ((WSBackPkgGiftBean) message).getAccount();
										AppPreferences.getInstance().getUser().updateBackPkgGifCount(num, tag);
										if (giftManager != null) {
											giftManager.updateBagTip();
										}
									}
									// A hidden user (hide status 1) resends the hide status once,
									// on the first successful gift; hideStatusSent blocks every
									// later resend.
									if(AppPreferences.getInstance().getUser().getHideStatus() ==1 && !hideStatusSent) {
										hideStatusSent = true;
										if (socketClient!=null) {
											socketClient.sendHideStatus();
										}
									}
								}

								if (AppPreferences.isCurrentUser(message.getReciever().getUserId()) && socketClient!=null) {
									socketClient.refreshUserInfo();
								}

								// Gifts missing from the local catalogue still get a float
								// animation. Their details are packed into a RoomSettings, with
								// pageIndex holding the sender id (0 when absent), sortOrder the
								// count and pageSize the gift id, while the room text fields hold
								// names, avatars and the gift name.
								boolean isExisted = GiftManager.getInstance().getGiftById().containsKey(message.getGiftId());
								if (!isExisted){
									RoomSettings refreshData = new RoomSettings();
									refreshData.pageIndex = message.getSender() == null ? 0 : message.getSender().getUserId();
									refreshData.sortOrder = message.getGiftCount();
									refreshData.pageSize = message.getGiftId();
									refreshData.roomName = message.getSender().getNickname();
									refreshData.roomCover = message.getSender().getHeadImage();
									refreshData.roomNotice = message.getReciever().getNickname();
									refreshData.roomTag = message.getGiftName();
									refreshData.roomTopic = message.getReciever().getHeadImage();
									refreshData.chatEnabled = false;
									if (floatMessage != null) {
										floatMessage.addAnim(refreshData);
									}
								}

								//更新缓存的数据
								if(overlayPanel!=null && message.getReciever().getUserId()==anchor3.anchorId){
									overlayPanel.refreshAnchorLevel(message.getReciever());
									overlayPanel.accumulatePendingGift(message.getmTotalGold());
								}

							}
							if (messagePanel != null) {
								messagePanel.getPublicChatFragment().sendPacket(
										new TypedPayload(eventCode, data));
							}
							break;
						case 2: // 余额不足
							if (message.getSender() != null && AppPreferences.isCurrentUser(message.getSender().getUserId())) {
								AndroidUtils.showToast(this,"送礼失败,余额不足");
							}
							break;
						case 4:
							if (message.getSender() != null && AppPreferences.isCurrentUser(message.getSender().getUserId())) {
								AndroidUtils.showToast(this,"哥哥你送礼太快啦...");
							}
							break;
						case 5:
							if (message.getSender() != null && AppPreferences.isCurrentUser(message.getSender().getUserId())) {
								AndroidUtils.showToast(this,"该礼物已下架");
							}
							break;
						default: // 失败
							if (message.getSender() != null && AppPreferences.isCurrentUser(message.getSender().getUserId())) {
								AndroidUtils.showToast(this,"送礼失败");
							}
							break;
					}
				}
				break;
			// Result of a chat send. State 3 means the target has left the room, which is shown
			// only to the sender. Otherwise, chat type 0 goes to the public fragment and may
			// trigger the one-time hide-status resend, and any other type goes to the whisper
			// fragment.
			case 4: // 发送消息后回调信息
				if (data != null) {
					ChatEvent event = (ChatEvent) data;
					if (event.getState() == 3) {
						if (event.getSender()!=null && event.getReceiver()!=null && AppPreferences.isCurrentUser(event.getSender().getUserId())) {
							AndroidUtils.showToast(this, event.getReceiver().getNickname() + "已经悄悄的离开房间...");
						}
					} else {
						if (event.getChatType() == 0) { // 公聊
							if (messagePanel != null&& messagePanel.getPublicChatFragment() != null) {
								TypedPayload payload = new TypedPayload(eventCode, data);
								messagePanel.getPublicChatFragment().sendPacket(payload);
							}
							if (event.getSender()!=null && AppPreferences.isCurrentUser(event.getSender().getUserId())) {
								EventBus.getDefault().post(new NormalEvent.LiveSendedPublicMessage());
                                if(AppPreferences.getInstance().getUser().getHideStatus() ==1 && !hideStatusSent) {
                                    hideStatusSent = true;
									if (socketClient!=null) {
										socketClient.sendHideStatus();
									}
                                }
							}
						} else { // 私聊
							if (event.getSender()!=null && AppPreferences.isCurrentUser(event.getSender().getUserId())) {
								EventBus.getDefault().post(new NormalEvent.LiveSendedWhisperMessage());
							}
							if (messagePanel != null
									&& messagePanel.getWhisperFragment() != null) {
								messagePanel.getWhisperFragment().sendPacket(
										new TypedPayload(eventCode, data));
							}
						}
					}

				}

				break;
			// Kick result. Status 1 confirms to the kicker. For the kicked user it sets muted,
			// shows the kick dialog with the kicker's name and the user's VIP type, stops the
			// player and releases the socket, which also blocks reconnects. Any other status
			// toasts the server text to the sender.
			case 5: // 踢人后回调信息
				if (data != null) {
					KickTalkMessage message = (KickTalkMessage) data;
					switch (message.getKickTalk()) {
						case 1: // 踢人成功
							if (message.getSender()!=null && AppPreferences.isCurrentUser(message.getSender()
									.getUserId())) {
								EventBus.getDefault().post(new NormalEvent.LiveChatOperated());
								AndroidUtils.showToast(this, "踢人成功");
							} else if (message.getReceiver() != null && AppPreferences.isCurrentUser(message.getReceiver()
									.getUserId())) {
								if (networkHelper != null) {
									networkHelper.setMuted(true);
								}
								EventBus.getDefault().post(new NormalEvent.LiveChatOperated());
								AndroidUtils.showToast(this, "您已被踢出房间");
								showKickDialog(message.getSender() == null ? null : message.getSender().getNickname(), message.getReceiver()
										.getVipType());
								if (liveVideo!=null){
									liveVideo.stopPlay(true);
								}
								if(socketClient!=null) {
									socketClient.release();
								}
							}
							if (messagePanel != null) {
								if (message.getReceiver() != null) {
									messagePanel.setAudienceCount(message.getReceiver().getUserId());
								}
								messagePanel.getPublicChatFragment().sendPacket(
										new TypedPayload(eventCode, data));
							}
							break;
						default:// 踢人失败
							if (AppPreferences.isCurrentUser(message.getSender()
									.getUserId())) {
								AndroidUtils.showToast(this, message.getText());
							}
							break;
					}
				}
				break;
			// Gag result. It follows the kick flow, but the target is only marked hidden. After a
			// success the hide status is re-sent, so the server has the current state.
			case 6: // 禁言后回调信息
				if (data != null) {
					KickTalkMessage message = (KickTalkMessage) data;
					switch (message.getKickTalk()) {
						case 1: // 禁言成功
							if (message.getSender()!=null && AppPreferences.isCurrentUser(message.getSender()
									.getUserId())) {
								EventBus.getDefault().post(new NormalEvent.LiveChatOperated());
								AndroidUtils.showToast(this, "禁言成功");
							} else if (message.getReceiver() != null && AppPreferences.isCurrentUser(message.getReceiver()
									.getUserId())) {
								if (networkHelper != null) {
									networkHelper.setHidden(true);
								}
								EventBus.getDefault().post(new NormalEvent.LiveChatOperated());
								AndroidUtils.showToast(this, "您已被禁言");
							}
							if (messagePanel != null) {
								messagePanel.getPublicChatFragment().sendPacket(
										new TypedPayload(eventCode, data));
							}
							if (socketClient != null) {
								socketClient.sendHideStatus();
							}

							break;
						default:// 禁言失败
							if (AppPreferences.isCurrentUser(message.getSender()
									.getUserId())) {
								AndroidUtils.showToast(this, message.getText());
							}
							break;
					}
				}
				break;
			// Ungag result. It acts only when both sender and receiver are present; the target's
			// hidden flag is cleared and the hide status is re-sent.
			case 7: // 解禁后回调信息
				if (data != null) {
					KickTalkMessage message = (KickTalkMessage) data;
					switch (message.getKickTalk()) {
						case 1: // 解禁成功
							if (message.getSender()!=null && message.getReceiver()!=null) {
								if (AppPreferences.isCurrentUser(message.getSender()
										.getUserId())) {
									EventBus.getDefault().post(new NormalEvent.LiveChatOperated());
									AndroidUtils.showToast(this, "解除禁言成功！");
								}
								if (AppPreferences.isCurrentUser(message.getReceiver()
										.getUserId())) {
									if (networkHelper != null) {
										networkHelper.setHidden(false);
									}
									EventBus.getDefault().post(new NormalEvent.LiveChatOperated());
									AndroidUtils.showToast(this, "您已被解除禁言！");
								}
								if (messagePanel != null) {
									messagePanel.getPublicChatFragment().sendPacket(
											new TypedPayload(eventCode, data));
								}
								if (socketClient != null) {
									socketClient.sendHideStatus();
								}
							}
							break;
						default:// 解禁失败
							if (AppPreferences.isCurrentUser(message.getSender()
									.getUserId())) {
								AndroidUtils.showToast(this, message.getText());
							}
							break;
					}
				}
				break;
			// Seat-grab events carry the full seat list. Status 0 syncs the seat manager and the
			// audience tab. Statuses 1 and 2 ask seatManager.indexOfChanged which seat differs and
			// animate it; -1 means no seat changed, so nothing is animated. Status 2 also credits
			// the coins to the anchor overlay. Status 3 toasts a failure, and status 4 toasts the
			// countdown in seconds.
			case 8: // 抢座服务器回调信息
			if (data != null) {
				GrabSeatMessage message = (GrabSeatMessage) data;
				AppLog.info("bqt","+++++ 抢座++");
				switch (message.getStatus()) {
					case 0:
						AppLog.info("bqt","+++++ 抢座++0");
						if (giftPanel != null) {
							messagePanel.getAudienceFragment().updateSeats(message.getSeats());
						}
						seatManager.setSeats(message.getSeats());
						break;
					case 1: {
						AppLog.info("bqt","+++++ 抢座++1");
						// 如果是自己抢座
						if (message.getSender() != null && AppPreferences.isCurrentUser(message.getSender().getUserId())) {
							AppLog.info("bqt","+++++ 抢座++11");
							// Only the caller's own grab attempt is echoed into public chat, as a
							// record with no receiver, 0 coins and flag 0. A successful grab below
							// uses flag 1 and the coins paid.
							TransferRecord record = new TransferRecord(message.getSender(), null, 0, 0);
							if (messagePanel != null) {
								messagePanel.getPublicChatFragment().sendPacket(new TypedPayload(eventCode, record));
							}
						}

						int index = seatManager.indexOfChanged(message.getSeats());
						if (floatMessage != null && index != -1) {
							AppLog.info("bqt","+++++ 抢座12，秀币="+message.getSeats().get(index).getCount());
							floatMessage.addAnim(message.getSeats().get(index));
							AppLog.info("bqt","+++++ 抢座++13");
						}

						if (giftPanel != null) {
							messagePanel.getAudienceFragment().updateSeats(message.getSeats());
						}
						break;
					}
					case 2: { // 抢座位成功
						AppLog.info("bqt","+++++ 抢座++2");
						if (message.getSender() != null && AppPreferences.isCurrentUser(message.getSender().getUserId())) {

							AndroidUtils.showToast(this, "抢座成功");

							// The sender's cached data is updated only when id is 1; the gift
							// panel refreshes either way so it shows the new balance.
							if (id == 1) {
								UserInfo2.updateCache(message.getSender());
								AppLog.info("bqt","+++++ 抢座++21");
							}

							if (giftManager != null) {
								giftManager.refreshView();
							}
						}

						int index = seatManager.indexOfChanged(message.getSeats());
						Log.i("aaaa","index:"+index);
						if (floatMessage != null && index != -1) {
							floatMessage.addAnim(message.getSeats().get(index));
						}

						TransferRecord summary = new TransferRecord(message.getSender(),
								message.getReceiver(), message.getCoins(), 1);
						if (messagePanel != null) {
							messagePanel.getPublicChatFragment().sendPacket(new TypedPayload(eventCode, summary));
                        }
						if (giftPanel != null) {
							messagePanel.getAudienceFragment().updateSeats(message.getSeats());
						}
						if (overlayPanel != null) {
							overlayPanel.accumulatePendingGift(message.getCoins());
							overlayPanel.refreshAnchorLevel(message.getAnchor());
						}
						break;
					}
					case 3: // 抢座位失败
						AppLog.info("bqt","+++++ 抢座++3");
						if (message.getSender() != null && AppPreferences.isCurrentUser(message.getSender().getUserId())){
							AndroidUtils.showToast(this, "抢座失败");
						}
						if (giftPanel != null){
							messagePanel.getAudienceFragment().updateSeats(message.getSeats());
						}
						break;
					case 4: // 延迟开抢
						AppLog.info("bqt","+++++ 抢座++4");
						if (message.getSender() != null && AppPreferences.isCurrentUser(message.getSender().getUserId())){
							AndroidUtils.showToast(this,"该座位"+message.getTime()+"秒后开抢");
						}
						break;
					default:
						break;
				}
			}

				break;
			// Operation result. On success, a receiver who is the current user becomes a guider;
			// the sender gets a confirmation and the packet goes to chat. On failure, only the
			// sender sees the server text.
			case 9: // 接受到操作信息
				if (data != null) {
					OperationMessage operation = (OperationMessage) data;
					switch (operation.getStatus()) {
						case 1: // 成功
							if (operation.getReceiver() != null && AppPreferences.isCurrentUser(operation.getReceiver().getUserId())) {
								AppPreferences.getInstance().getUser().setGuider(true);
							}
							if (operation.getSender() != null && AppPreferences.isCurrentUser(operation.getSender().getUserId())) {
								AndroidUtils.showToast(this, "设置成功");
							}
							if (messagePanel != null) {
								messagePanel.getPublicChatFragment().sendPacket(new TypedPayload(eventCode, data));
							}
							break;
						default:
							if (operation.getSender() != null && AppPreferences.isCurrentUser(operation.getSender().getUserId())) {
								AndroidUtils.showToast(this, operation.getText());
							}
							break;
					}
				}
				break;
			// A system message addressed to the current user clears their guider flag before the
			// message is shown in chat.
			case 10: // 接收到系统信息
				if (data != null) {
					SysBroadcastMessage message = (SysBroadcastMessage) data;
					if (message!=null && message.getReceiver()!=null && AppPreferences.isCurrentUser(message.getReceiver().getUserId())) {
						AppPreferences.getInstance().getUser().setGuider(false);
					}
					if (messagePanel != null) {
						messagePanel.getPublicChatFragment().sendPacket(
								new TypedPayload(eventCode, data));
					}
				}
				break;
			// Notifications are routed by type. Type 1 uses the broadcast banner when display mode
			// is 1 and the shade effect otherwise. Types 3 and 12 to 14 become chat packets when
			// they have content. Type 4 is a broadcast, types 5 to 7 and 15 use the shade effect,
			// types 8 to 10 use the slide effect, and other types are ignored.
			case 11: // 消息通知
				if (data != null) {
					LiveChatMessage message = (LiveChatMessage) data;
					switch (message.getType()) {
						case 1:
							if (message.getDisplayMode() == 1) {
								if (messagePanel != null) {
									messagePanel.getPublicChatFragment().showBroadcast(message);
								}
								break;
							}
							if (messagePanel != null) {
								messagePanel.getPublicChatFragment().showShadeEffect(message);
							}
							break;
						case 3:
							if (message.getContent() != null && messagePanel != null) {
								messagePanel.getPublicChatFragment().sendPacket(new TypedPayload(eventCode, message));
							}
							break;
						case 4:
							if (messagePanel != null) {
								messagePanel.getPublicChatFragment().showBroadcast(message);
							}
							break;
						case 5:
						case 6:
						case 7:
							if (messagePanel != null) {
								messagePanel.getPublicChatFragment().showShadeEffect(message);
							}
							break;
						case 8:
						case 9:
						case 10:
							if (messagePanel != null) {
								messagePanel.getPublicChatFragment().showSlideEffect(message);
							}
							break;
						case 12:
						case 13:
						case 14:
							if (message.getContent() != null && messagePanel != null) {
								messagePanel.getPublicChatFragment().sendPacket(new TypedPayload(eventCode, message));
							}
							break;
						case 15:
							if (messagePanel != null) {
								messagePanel.getPublicChatFragment().showShadeEffect(message);
							}
							break;
						default:
							break;
					}
				}
				break;
			// Broadcast send result, keyed by kind. Kind 1 displays non-empty content, type 11 as
			// a chat packet and other types as shade. For the sender, kind 1 also confirms, lets
			// the input bar handle the notice and, when id is 1, refreshes the cache and gift
			// panel. Kinds 3, 4, 5 and any other kind only toast the sender.
			case 12: // 广播信息
				if (data != null) {
					LiveChatMessage message1 = (LiveChatMessage) data;
					switch (message1.getKind()) {
						case 1: // 成功
							if (!TextUtils.isEmpty(message1.getContent())) {
								switch (message1.getType()) {
									case 11:
										if(messagePanel!=null){
											messagePanel.getPublicChatFragment().sendPacket(new TypedPayload(eventCode,message1));
										}
										break;
									default:
										if (messagePanel != null) {
											messagePanel.getPublicChatFragment().showShadeEffect(message1);
										}
										break;
								}

							}
							if (message1.getSender() != null
									&& AppPreferences.isCurrentUser(message1.getSender()
									.getUserId())) {
								AndroidUtils.showToast(this, "广播发送成功");
								getBottomPanel().handleRoomNotice(message1);
								if (id == 1) {
									UserInfo2.updateCache(message1.getSender());
									if (giftManager != null) {
										giftManager.refreshView();
									}
								}
							}
							break;
						case 3: // 余额不足
							if (message1.getSender() != null
									&& AppPreferences.isCurrentUser(message1.getSender()
									.getUserId())) {
								AndroidUtils.showToast(this, "秀币不足，广播发送失败");
							}
							break;
						case 4: // 禁止发送广播
							if (message1.getSender() != null
									&& AppPreferences.isCurrentUser(message1.getSender()
									.getUserId())) {
								AndroidUtils.showToast(this, "禁止发送广播");
							}
							break;
						case 5: //没有权限
							if (message1.getSender() != null
									&& AppPreferences.isCurrentUser(message1.getSender()
									.getUserId())) {
								AndroidUtils.showToast(this, "无权限发送广播");
							}
							break;
						default: // 发送失败
							if (message1.getSender() != null
									&& AppPreferences.isCurrentUser(message1.getSender()
									.getUserId())) {
								AndroidUtils.showToast(this, "广播发送失败");
							}
							break;
					}
				}
				break;
			// The audience tab and count are updated only while messagePanel exists. See firstLoad
			// for which event 13 is kept in currentStatus.
			case 13: // 房间观众信息（首次）
				if (data != null) {
					AudienceInfo info = (AudienceInfo)data;
					if (messagePanel != null){
						if (firstLoad){
							firstLoad = false;
							currentStatus = info;
						}
						else {
							currentStatus = null;
						}
						if (messagePanel.getAudienceFragment()!=null){
							messagePanel.getAudienceFragment().updateAudience(info);
						}
						if (info != null) {
							messagePanel.setUnreadCountText(info.getAudienceCount());
						}
					}
				}
				break;
			// Song-request trade. Status 1 means placed: the sender's cache updates when id is 1.
			// Status 2 means accepted by the anchor: the overlay refreshes its level from the
			// sender and adds the song price to the pending gold. Status 3 means refunded: the
			// receiver's cache and panel update. Statuses 1 to 3 post the trade to chat.
			case 16: // 点歌
				if(data!=null){
					TradeInfo tradeInfo = (TradeInfo)data;
					switch (tradeInfo.getStatus()){
						case 1:
							if(messagePanel!=null){
								messagePanel.getPublicChatFragment().sendPacket(new TypedPayload(eventCode,data));
							}

							if(tradeInfo.getSender()!=null && AppPreferences.isCurrentUser(tradeInfo.getSender().getUserId())){
								if (id == 1){
									UserInfo2.updateCache(tradeInfo.getSender());
								}
								AndroidUtils.showToast(this,"购买成功（点歌）");
							}

							break;
						case 2:
							if (messagePanel != null){
								messagePanel.getPublicChatFragment().sendPacket(new TypedPayload(eventCode,data));
							}
							if(tradeInfo.getReceiver()!=null && AppPreferences.isCurrentUser(tradeInfo.getReceiver().getUserId())){
								AndroidUtils.showToast(this,"主播接受（点歌）");
							}

							if(overlayPanel!=null){
								overlayPanel.refreshAnchorLevel(tradeInfo.getSender());
								overlayPanel.accumulatePendingGift(tradeInfo.getGoodsPrice());
							}

							break;
						case 3:
							if(tradeInfo.getReceiver()!=null && AppPreferences.isCurrentUser(tradeInfo.getReceiver().getUserId())){
								if (id == 1) {
									UserInfo2.updateCache(tradeInfo.getReceiver());
								}
								if (giftManager != null) {
									giftManager.refreshView();
								}

								AndroidUtils.showToast(this,"点歌退款成功 ");
							}

							if (messagePanel != null){
								messagePanel.getPublicChatFragment().sendPacket(new TypedPayload(eventCode,data));
							}

							break;
						default:
							break;
					}
				}
			break;
			// Rank text handed to the GiftRankTracker created in initViews, together with this
			// activity.
			case 17:
				if (data != null && liveController != null) {
					liveController.updateRank((String) data, this);
				}
				break;
			case 19:
				if (data != null && data instanceof SysBroadcastMessage) {
					switch (((SysBroadcastMessage) data).getType()) {
						default:
							break;
					}
				}
				break;
			// Asks for the anchor CDN later, unless the stream is already playing. With switchType
			// 2 the wait is 10 s, or none once more than 10 s have passed since entry. Otherwise
			// there is no wait within the first 10 s and a 5 s wait after that. Examples: default
			// type at 4 s after entry gives 0 ms, and at 12 s gives 5000 ms; type 2 at 3 s gives
			// 10000 ms.
			case 21: {
				long delay = 10000L;
				long currentTime = System.currentTimeMillis();
				switch (switchType) {
					case 2:
						if (currentTime - enterTime > 10000L) {
							delay = 0L;
						}
						break;
					default:
						delay = currentTime - enterTime < 10000L ? 0L : 5000L;
						break;
				}
				if (handler != null) {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// Checked again when the runnable fires, so no request is made if
							// playback started during the wait.
							if (socketClient != null && (liveVideo == null || !liveVideo.isPlaying())) {
								socketClient.requestAnchorCdn();
							}
						}
					}, delay);
				}
				break;
			}
			// Unlike event 13, this event always replaces currentStatus with the new audience
			// info.
			case 22: //直播间观众信息
				if(data != null){
					AudienceInfo info = (AudienceInfo)data;

					if(messagePanel != null){
						currentStatus = info;
						if(messagePanel.getAudienceFragment()!=null){
							messagePanel.getAudienceFragment().updateAudience(info);
						}

						/*更新直播间标题*/
						if(info!=null){
							messagePanel.setUnreadCountText(info.getAudienceCount());
						}
					}
				}
				break;
			// The raw list is stored as seatList only while messagePanel exists, then shown as the
			// fan chart.
			case 23: //礼物排行榜
				if(data != null){
					List rankList = (List) data;
					if(messagePanel != null && rankList!=null){
						seatList = rankList;
						if(messagePanel.getAudienceFragment()!=null){
							messagePanel.getAudienceFragment().updateFansChart(rankList);
						}
					}
				}
				break;
			// The payload is an Integer switch value, passed straight to the input bar.
			case 25:// 私聊开关
				if (bottomPanel != null){
					bottomPanel.setPrivateChatSwitch(((Integer)data).intValue());
				}
				break;
			// Result of sending an apple gift. It follows the gift flow, except that the current
			// sender's apple count is pushed to the input bar. The anchor overlay is updated for
			// every success that has a sender, whoever the receiver is.
			case 26: // 送小苹果
				if(data!=null){
					GiftMessage message = (GiftMessage)data;
					switch (message.getStatus()){
						case 1:
							if (message.getSender() != null) {
								if (AppPreferences.isCurrentUser(message.getSender().getUserId()) && id == 1) {
									EventBus.getDefault().post(new NormalEvent.LiveSendedGift());
									UserInfo2.updateCache(message.getSender());
									bottomPanel.setAppleCount(message.getSender().getAppleCount());
								}
								if (overlayPanel != null) {
									overlayPanel.refreshAnchorLevel(message.getReciever());
									overlayPanel.accumulatePendingGift(message.getmTotalGold());
								}
							}
							if (messagePanel != null) {
								messagePanel.getPublicChatFragment().sendPacket(new TypedPayload(eventCode, data));
							}
							break;
						case 2:
							if (message.getSender() != null && AppPreferences.isCurrentUser(message.getSender().getUserId())) {
								AndroidUtils.showToast(this, "小苹果不足");
							}
							break;
						case 4:
							if (message.getSender() != null && AppPreferences.isCurrentUser(message.getSender().getUserId())) {
								AndroidUtils.showToast(this,"哥哥你送礼太快啦...");
							}
							break;
						case 5:
							if (message.getSender() != null && AppPreferences.isCurrentUser(message.getSender().getUserId())) {
								AndroidUtils.showToast(this,"小苹果已下架");
							}
							break;
						default: // 失败
							if (message.getSender() != null && AppPreferences.isCurrentUser(message.getSender().getUserId())) {
								AndroidUtils.showToast(this, "送小苹果失败");
							}
							break;
					}
				}
				break;
			case 27:
				AppLog.info("fly_apple", "---socket免费礼物更新---");
				if (data != null && freeGiftManager != null) {
					freeGiftManager.updateFreeGift((FreeGiftChangeBean) data);
				}
				break;
			// Gift-only broadcast with no status check. Unknown gifts are animated as in the gift
			// branch, with chatEnabled set to true when the receiver is not this room's anchor.
			case 31: // 只赠送礼物
				if (data != null) {
					GiftMessage message = (GiftMessage)data;
					if (message.getSender() != null
							&& message.getReciever() != null) {

						if (id == 1 && AppPreferences.isCurrentUser(message.getSender().getUserId())) {
							EventBus.getDefault().post(new NormalEvent.LiveSendedGift());
							UserInfo2.updateCache(message.getSender());
							if (giftManager != null) {
								giftManager.refreshView();
							}
						}

						boolean isExisted = GiftManager.getInstance().getGiftById().containsKey(message
								.getGiftId());
						if (!isExisted){
							RoomSettings refreshData = new RoomSettings();
							refreshData.pageIndex = message.getSender() == null ? 0 : message.getSender().getUserId();
							refreshData.sortOrder = message.getGiftCount();
							refreshData.pageSize = message.getGiftId();
							refreshData.roomName = message.getSender().getNickname();
							refreshData.roomCover = message.getSender().getHeadImage();
							refreshData.roomNotice = message.getReciever().getNickname();
							refreshData.roomTopic = message.getReciever().getHeadImage();
							refreshData.roomTag = message.getGiftName();
							refreshData.chatEnabled = message.getReciever().getUserId() == anchor3.anchorId ?  false : true;
							if (floatMessage != null) {
								floatMessage.addAnim(refreshData);
							}
						}

						if (messagePanel != null) {
							messagePanel.getPublicChatFragment().sendPacket(new TypedPayload(eventCode, data));
						}

					}
				}

				break;
			// Knight identity change. It applies only to the current user with id 1: the knight
			// type and cache update and the gift panel redraws.
			case 33: {   //骑士身份变更
				UserInfo2 info = (UserInfo2) data;
				if (info!=null && AppPreferences.isCurrentUser(info.getUserId()) && id == 1){
					AppPreferences.getInstance().getUser().setKnightType(info.getKnightType());
					UserInfo2.updateCache(info);
					if (giftManager != null) {
						giftManager.refreshView();
					}
				}
				break;
			}
			// Family rally. Its chat packet and scrolling entry are shown only to members of the
			// same family whose family status is 1. The ids are compared as strings, so a stored
			// family id "42" matches a message family id of 42. The sender also gets a balance
			// refresh and a confirmation.
			case 34: { // 家族集结令
				FamilyBadgeMessage familyBadgeMessage = (FamilyBadgeMessage)data;
				if(familyBadgeMessage!=null){
					switch (familyBadgeMessage.getStatus()){
						case 1: {
							FamilyBean myFamilyBean = AppPreferences.getInstance().getUser().getUserFamily();
							if(myFamilyBean!=null && myFamilyBean.getFamilyStatus()==1 && myFamilyBean.getId().equals(""+familyBadgeMessage.getFamilyId())
									&& messagePanel!=null && messagePanel.getPublicChatFragment()!=null){
								//显示家族聊天窗口
								messagePanel.getPublicChatFragment().sendPacket(new TypedPayload(eventCode,data));

								//显示家族集合令滚动标签
								messagePanel.getPublicChatFragment().showCollectEntry(familyBadgeMessage.getBadgeName(),familyBadgeMessage.getReceiver().getUserId());
							}

							if(familyBadgeMessage.getSender()!=null && AppPreferences.isCurrentUser(familyBadgeMessage.getSender().getUserId())){
								UserInfo2.updateCache(familyBadgeMessage.getSender());

								if (giftManager != null) {
									giftManager.refreshView();
								}

								AndroidUtils.showToast(this,"集结令发送成功");
							}

							break;
						}
						case 3:
							if(familyBadgeMessage.getSender()!=null && AppPreferences.isCurrentUser(familyBadgeMessage.getSender().getUserId())){
								AndroidUtils.showToast(this,"余额不足，集结令发布失败");
							}
							break;
						default:
							if(familyBadgeMessage.getSender()!=null && AppPreferences.isCurrentUser(familyBadgeMessage.getSender().getUserId())){
								AndroidUtils.showToast(this,"集结令发布失败");
							}
							break;
					}
				}

				break;
			}
			// Floats are shown only for events that carry a non-empty family name.
			case 35: { //系统内部事件滚动标签
				CollectionAnimaBean bean = (CollectionAnimaBean) data;
				if(bean!=null && !TextUtils.isEmpty(bean.getFamilyName()) && floatMessage!=null){
					floatMessage.addAnim(bean);
				}
				break;
			}
			// Egg-smash result. On success the sender's cache refreshes, each won gift is added to
			// the backpack count, the tool count is set from the message, and the message goes to
			// the room task controller. Failure statuses 2 to 5 toast the sender and pass null to
			// that controller instead of the message.
			case 37: { //砸蛋
				EggResultMessage message1 = (EggResultMessage) data;
				if(message1!=null){
					switch (message1.getStatus()){
						case 1:
							if(message1.getSender()!=null && AppPreferences.isCurrentUser(message1.getSender().getUserId())){
								//更新该用户信息
								UserInfo2.updateCache(message1.getSender());

								if(message1.getEggs()!=null && message1.getEggs().size()>0){
									for(int i=0;i<message1.getEggs().size();i++){
										AppPreferences.getInstance().getUser().addBackPkgGifCount(message1.getEggs().get(i).getGiftId(),message1.getEggs().get(i).getGiftCount());
									}

									if(giftManager!=null){
										giftManager.updateBagTip();
									}

								}

								//更新道具列表
								ToolManager.getInstance().setUserToolCount(message1.getToolId(),message1.getToolCount());

								if(redPacketHelper!=null){
									//显示砸蛋结果dialog
									redPacketHelper.forwardEvent(message1);
								}

							}
							break;
						case 2:
							if(message1.getSender()!=null && AppPreferences.isCurrentUser(message1.getSender().getUserId())){
								AndroidUtils.showToast(this,"余额不足");

								if(redPacketHelper!=null){
									redPacketHelper.forwardEvent(null);
								}
							}
							break;
						case 3:
							if(message1.getSender()!=null && AppPreferences.isCurrentUser(message1.getSender().getUserId())){
								AndroidUtils.showToast(this,"砸蛋失败");

								if(redPacketHelper!=null){
									redPacketHelper.forwardEvent(null);
								}
							}
							break;
						case 4:
							if(message1.getSender()!=null && AppPreferences.isCurrentUser(message1.getSender().getUserId())){
								AndroidUtils.showToast(this,"上一次操作未完成");

								if(redPacketHelper!=null){
									redPacketHelper.forwardEvent(null);
								}
							}
							break;
						case 5: //非法操作
							if(message1.getSender()!=null && AppPreferences.isCurrentUser(message1.getSender().getUserId())){
								AndroidUtils.showToast(this,"非法操作");

								if(redPacketHelper!=null){
									redPacketHelper.forwardEvent(null);
								}
							}
							break;
						default:
							break;
					}
				}
				break;
			}
			// When the egg switch is open with a positive delay in seconds, the egg prompt starts
			// after delay × 1000 ms (a delay of 3 gives 3000 ms). It runs once per user id: the id
			// is recorded in preferences so later rooms skip it.
			case 38: { //砸蛋开关
				HitEggSwitch eggSwitch = (HitEggSwitch) data;
				if(eggSwitch!=null && eggSwitch.isOpen() && eggSwitch.getDelayTime()>0 && handler!=null){
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if(!AppPreferences.getInstance().getEggShownUsers().contains(""+AppPreferences.getInstance().getUser().getuId())){
								if(redPacketHelper!=null){
									redPacketHelper.start(true);
								}

								AppPreferences.getInstance().addEggShownUser(""+AppPreferences.getInstance().getUser().getuId());
							}
						}
					},eggSwitch.getDelayTime()*1000);
				}
				break;
			}
			// The payload's "backpack" array replaces the cached backpack gift counts, and then
			// the bag tip is redrawn.
			case 40: {  //背包礼物
				org.json.JSONObject giftObj = (org.json.JSONObject) data;
				if(giftObj!=null){
					AppPreferences.getInstance().getUser().updateBackPkgGiftsHashMap(giftObj.optJSONArray("backpack"));
					if(giftManager!=null){
						giftManager.updateBagTip();
					}
				}
				break;
			}
			// Other anchors' states go to the player only when the list is non-empty.
			case 41:
				if(data instanceof List){
					List states = (List) data;
					if(states!=null && states.size()>0 && liveVideo!=null){
						liveVideo.showAnchorList(states);
					}
				}
				break;
			case 42: {  //礼物排行榜
				GiftRankInfo rankInfo = (GiftRankInfo)data;
				if (rankInfo!=null && overlayPanel!=null){
					overlayPanel.updateHeadlineRank(rankInfo);
				}
				break;
			}
			// A PK is shown only if this room's anchor is one of its two sides. When the anchor is
			// the second side, the pair is swapped first, so the overlay always receives this
			// anchor first.
			case 43: {   //pk信息
				PkInfo pkInfo = (PkInfo)data;
				if(pkInfo!=null && overlayPanel!=null){
					if(pkInfo.getFirst().getUid()==anchor3.anchorId){
						overlayPanel.showPkStatus(pkInfo);
					}else if(pkInfo.getSecond().getUid()==anchor3.anchorId){
						pkInfo.swap();
						overlayPanel.showPkStatus(pkInfo);
					}
				}
				break;
			}
			// Red-envelope info. sendTime is set to now plus (times + 1) seconds; for example,
			// times 4 gives now + 5000 ms. State 0 with non-empty content goes to chat. State 2,
			// for this room's anchor, opens the envelope panel, which is created on first use.
			case 44: { // 红包信息
				RedEnvelopeMessage envelope = (RedEnvelopeMessage) data;
				if (envelope != null) {
					envelope.setSendTime((envelope.getTimes() + 1) * 1000 + System.currentTimeMillis());
					switch (envelope.getState()) {
						case 0:
							if (messagePanel != null && messagePanel.getPublicChatFragment() != null && envelope.getContent() != null
									&& !envelope.getContent().equals("")) {
								messagePanel.getPublicChatFragment().sendPacket(new TypedPayload(eventCode, data));
							}
							break;
						case 2:
							if (envelope.getReceiver() != null && envelope.getReceiver().getUserId() == anchor3.anchorId) {
								if (redEnvelopePanel == null) {
									redEnvelopePanel = new RedPackView2(this);
								}
								redEnvelopePanel.show(envelope.getGiftId(), envelope.getRedId(), envelope.getSender());
							}
							break;
						default:
							break;
					}
				}
				break;
			}
			// Grab results, only for envelopes in this anchor's room. Status 1 shows the grabbing
			// user their gold and refreshes user info when id is 1. With zero gold, the panel is
			// filled if hidden and otherwise shows an empty result. Chat lists only grabs that won
			// gold. Statuses 2 and unknown show a failure, 3 says grabbing has not started, and 7
			// says a gift this session is required.
			case 45:
			case 46: { // 抢红包结果
				RedEnvelopeMessage envelope = (RedEnvelopeMessage) data;
				if (envelope != null && envelope.getReceiver() != null && envelope.getReceiver().getUserId() == anchor3.anchorId) {
					switch (envelope.getStatus()) {
						case 1:
							if (envelope.getSender() != null && AppPreferences.isCurrentUser(envelope.getSender().getUserId())) {
								if (redEnvelopePanel == null) {
									redEnvelopePanel = new RedPackView2(this);
								}
								if (envelope.getGold() > 0) {
									redEnvelopePanel.showResult(true, "" + envelope.getGold(), true);
									if (id == 1 && socketClient != null) {
										socketClient.refreshUserInfo();
									}
								} else if (!redEnvelopePanel.isShown()) {
									redEnvelopePanel.setData(envelope);
								} else {
									redEnvelopePanel.showResult(false, "", true);
								}
							}
							if (messagePanel != null && envelope.getGold() > 0) {
								messagePanel.getPublicChatFragment().sendPacket(new TypedPayload(eventCode, data));
							}
							break;
						case 2:
							if (redEnvelopePanel == null) {
								redEnvelopePanel = new RedPackView2(this);
							}
							redEnvelopePanel.showResult(false, "", false);
							break;
						case 3:
							AndroidUtils.showToast(this, "还没开抢哟，小伙伴请耐心等候");
							break;
						case 7:
							if (envelope.getSender() != null && AppPreferences.isCurrentUser(envelope.getSender().getUserId())) {
								if (redEnvelopePanel != null) {
									redEnvelopePanel.clearViews();
								}
								AndroidUtils.showToast(this, "本场送过礼的观众才可以抢红包");
							}
							break;
						default:
							if (redEnvelopePanel == null) {
								redEnvelopePanel = new RedPackView2(this);
							}
							redEnvelopePanel.showResult(false, "", false);
							break;
					}
				}
				break;
			}
			// Knight purchase. On success the buyer's knight type and cache update. For every
			// client, the anchor overlay gains the purchase gold and user info refreshes. Failures
			// toast the server text to the buyer.
			case 47: { // 购买骑士
				PurchaseMessage purchase = (PurchaseMessage) data;
				if (purchase != null) {
					switch (purchase.getStatus()) {
						case 1:
							if (purchase.getSender() != null && AppPreferences.isCurrentUser(purchase.getSender().getUserId())) {
								EventBus.getDefault().post(new NormalEvent.LiveChatOperated());
								AndroidUtils.showToast(this, "购买骑士成功");
								UserInfo2.updateCache(purchase.getSender());
								AppPreferences.getInstance().getUser().setKnightType(purchase.getSender() != null ? purchase.getSender().getKnightType() : 0);
								if (giftManager != null) {
									giftManager.refreshView();
								}
							}
							if (purchase.getReceiver() != null) {
								overlayPanel.refreshAnchorLevel(purchase.getReceiver());
							}
							overlayPanel.accumulatePendingGift(purchase.getGold());
							if (socketClient != null) {
								socketClient.refreshUserInfo();
							}
							break;
						default:
							if (purchase.getSender() != null && AppPreferences.isCurrentUser(purchase.getSender().getUserId())) {
								AndroidUtils.showToast(this, purchase.getText());
							}
							break;
					}
				}
				break;
			}
			case 48:
				if (data instanceof List) {
					List list = (List) data;
					if (messagePanel != null && messagePanel.getAudienceFragment() != null) {
						messagePanel.getAudienceFragment().updateGuardList(list);
					}
				}
				break;
			// CDN or live-mode change for this anchor. A new CDN index is stored, and a playing
			// stream is reset onto it. A new live mode is stored and prompts the mobile-live
			// dialog. Either change is saved in AnchorStateHolder under the anchor id.
			case 50: {   //主播cdn通道变更
				int hasChangeCDN = 0;
				CdnInfo cdnInfo = (CdnInfo) data;
				if (anchor3.domain_idx != cdnInfo.getCdn()) {
					AppLog.verbose("rgy","WEB_SOCK_ANCHOR_CDN_CHANGE ---> cdn->" + cdnInfo.getCdn() + " url->" + roomPath);
					hasChangeCDN = 1;
					anchor3.domain_idx = cdnInfo.getCdn();
					if (liveVideo != null && liveVideo.isPlaying()) {
						liveVideo.resetPlayer(anchor3.domain_idx, roomPath);
					} else {
						AppLog.verbose("rgy","WEB_SOCK_ANCHOR_CDN_CHANGE but mLiveVideo is null");
					}
				}

				if(anchor3.live_mode != cdnInfo.getLiveMode()) {
					anchor3.live_mode=cdnInfo.getLiveMode();
					showLiveModeDialog();
					hasChangeCDN = 1;
				}
				if(hasChangeCDN == 1){
					AnchorStateHolder.putState(anchor3.anchorId, new AnchorStateHolder.AnchorState(cdnInfo.getCdn(), cdnInfo.getLiveMode()));
				}
				break;
			}
			// Loads the user's tools from the JSON payload, then asks the input bar to refresh its
			// speaker info.
			case 53: //道具信息
				ToolManager.getInstance().loadUserTools((org.json.JSONObject) data);
				getBottomPanel().requestSpeakerInfo();
				break;
			// When the anchor is live and the reported mode differs from anchor3.live_mode, the
			// new mode is saved in AnchorStateHolder and the dialog shown. anchor3.live_mode
			// itself is left unchanged here.
			case 54: {
				LiveStatus liveStatus = (LiveStatus)data;
				if( liveStatus != null && liveStatus.getIsPlay() == 1
						&& null != this.getAnchor() && liveStatus.getLiveMode() != this.getAnchor().live_mode ) {
					AnchorStateHolder.putState(this.getAnchor().anchorId, new AnchorStateHolder.AnchorState(this.getAnchor().domain_idx, liveStatus.getLiveMode()));
					showLiveModeDialog();
				}
				break;
			}
			default:
				break;
		}

	}

	/**
	 * Result callback passed to GoodsPayHelper.payWithCoins in showRecharge; a success redraws the
	 * gift panel balances.
	 */
	@Override
	public void onResult(boolean success, String message) {
		if (success && giftManager != null) {
			giftManager.refreshView();
		}
	}

	/**
	 * Makes this activity the app's current anchor source. Any previous source is refreshed and
	 * cleared first, then this one is set and the stored room state reset. It runs before
	 * super.onCreate; finish clears the source again.
	 */
	private void initLokApp() {
		AppPreferences.getInstance().getUser().setGuider(false);
		if (LokApp.getInstance() != null) {

            if (LokApp.getInstance().getPhiveHelper() != null) {
                LokApp.getInstance().getPhiveHelper().refresh();
                LokApp.getInstance().setPhiveHelper((AnchorSource) null);
            }
            LokApp.getInstance().setPhiveHelper((AnchorSource) this);
            AppPreferences.getInstance().resetRoomState();
            AppLog.error("ffff","LokApp.app() != null.......");
		} else {
			AppLog.error("ffff", "LokApp.app() is null.......");
		}
	}

	/**
	 * Returns true only when "anchor_msg" holds JSON that AnchorBean accepts. A missing bundle
	 * toasts that the anchor is not live. An empty message, or JSON that fails to parse, returns
	 * false with no toast; a parse failure is logged. On success it also starts the avatar load
	 * that fills anchorBitmap.
	 */
	private boolean parseAnchorInfo() {

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			openFromNotification = bundle.getBoolean("open_from_notification",false);
			switchType = bundle.getInt("swith_type",0);
			String anchorMsg = bundle.getString("anchor_msg");

			AppLog.verbose("ffff", "anchorInfo -- >" + anchorMsg);
			if (anchorMsg != null && !anchorMsg.equals("")) {
				try {
					anchor3 = new AnchorBean(new org.json.JSONObject(anchorMsg));
					ImageLoader.loadImageWithListener(this,anchor3.anr_imageUrl,new ImageLoader.ImageLoadListener() {
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
							anchorBitmap=bitmap;//主播头像，用于通知栏和分享
						}
		            });
					return true;
				} catch (org.json.JSONException e) {
					AppLog.error("Exception", "liveroom -- initAnchorMsg exception-->" + e.getMessage());
					e.printStackTrace();
				}
			}
		} else {
			AndroidUtils.showToast(this, "该主播未在直播");
		}

		return false;
	}

	// 界面初始化
	private void initViews() {

		// Builds the room's controllers and timers. handler already exists at this point, as a
		// field initializer, so the delayed tasks below can be posted without a null check.
		loadingBar = (ProgressBar) findViewById(R.id.pgs_loading);
		connectState = 0;
		seatManager = new SeatManager();
		isHomeClick = false;
		homeKeyWatcher = new HomeKeyWatcher(this);
		homeKeyWatcher.setListener(this);
		homeKeyWatcher.register();

		liveController = new GiftRankTracker();
		liveAnimState = LiveEntryState.LAE_INIT;
		networkHelper = new ToggleState();
		liveVideo = new LivePlayerView(this);
		giftManager = new GiftPanelController(this);
		messagePanel = new LiveTabController(this); // 消息窗口
		bottomPanel = new ChatInputPanel(this);
		giftPanel = new LiveTopBarController(this);
		phoneCallMonitor = new PhoneCallMonitor(this);
		phoneCallMonitor.register();
		overlayPanel = new LiveOverlayPanel(this);
		floatMessage = new AnimationManager(this);
		freeGiftManager = new FreeGiftManager2(this);
		// A touch on the top area collapses every panel. Returning false leaves the touch
		// unconsumed, so views underneath still get it.
		findViewById(R.id.v_top_touch).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				setLiveAnimState(LiveEntryState.LAE_NULL);
				return false;
			}
		});

		// Both login buttons open LoginActivity with the anchor JSON (the QQ button also sets
		// qqLogin) and then leave the room through refresh().
		loginPanel = new LoginViewHolder(this) {

			@Override
			public void onQqLoginClick(View v) {
				super.onQqLoginClick(v);
				Intent intent = new Intent(LiveRoomActivity.this,
						LoginActivity.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("qqLogin", true);
				bundle.putString("anchor_msg", anchor3.json_Obj);
				intent.putExtras(bundle);
				startActivity(intent);
				refresh();
			}

			@Override
			public void onAccountLoginClick(View v) {
				super.onAccountLoginClick(v);
				Intent intent = new Intent(LiveRoomActivity.this,
						LoginActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("anchor_msg", anchor3.json_Obj);
				intent.putExtras(bundle);
				startActivity(intent);
				refresh();
			}

		};

		// Hides the top bar 1.5 s after entry.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (giftPanel != null) {
					giftPanel.setTopBarState(LevelConfig.ViewVisibilityState.AE_IN_VISIABLE);
				}
			}
		}, 1500);

		// Every 30 s, while the user is hidden or muted, asks the server for their status, so that
		// event 0 can lift the restriction. The runnable posts itself again until finish nulls the
		// handler.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if ((networkHelper.isHidden() || networkHelper.isMuted()) && socketClient!=null) {
					socketClient.checkUserStatus(AppPreferences.getInstance().getUser().getuId());
				}
				if(handler != null){
					handler.postDelayed(this,30000);
				}

			}
		},30000);

		if (giftManager != null){
			giftManager.setGiftNumberListener(messagePanel);

			loginPanel.getLoginLayout().setVisibility(View.GONE);
		}

		// Registered here and removed in finish.
		NetReceiver.addListener(this);
        showGuideIfNeeded();

		FrameLayout danmuContainer = (FrameLayout)findViewById(R.id.fl_danmu_container);
		danmuManager = new DanmuManager(this,danmuContainer);
	}

	/**
	 * Creates the chat client once, passing the session id, user id and anchor id as strings, and
	 * keeps any existing client. Connection progress comes back through onEvent: -2 when open, -1
	 * on a drop.
	 */
	private void connectSocket() {
		if (socketClient == null) {
			socketClient = new ChatClient("chat.liveshow.example", 3016,
					AppPreferences.getInstance().getUser().getuSessionId(),
					"" + AppPreferences.getInstance().getUser().getuId(), "" + anchor3.anchorId);
			socketClient.setListener(this);
		}
	}

	//重连逻辑
	private void reconnectSocket(){
		if (socketClient != null && connectState == 2) {
			socketClient.release();
			socketClient = null;
			connectState = 3;
			connectSocket();
			AppLog.error("ffff", "reConnetWebSocket......");
		} else {
			AppLog.error("ffff", "reConnetWebSocket....正在连接..");
		}
	}

	/**
	 * Returns false when no anchor is loaded or the id is not positive, so an id of 0 never
	 * matches.
	 */
	public boolean isAnchor(int userId) {
		return anchor3 != null && userId > 0 && anchor3.anchorId == userId;
	}

	/**
	 * The left button leaves through refresh(). It then marks anchor3 as a live mobile-mode anchor
	 * (user_type 1, live_mode 2) and re-enters the room with it. The dialog can be dismissed
	 * without acting.
	 */
	public void showLiveModeDialog() {
		OptionDialog dialog = new OptionDialog(this){

			@Override
			public void onLeft(View v) {
				refresh();
				anchor3.user_type = 1;
				anchor3.live_mode = 2;
				anchor3.anr_is_liveing=true;
				LiveUtil.enterRoom(LiveRoomActivity.this, (BaseUserBean) anchor3);
			}
		};
		dialog.setDismissable(true);
		dialog.applyPrimaryStyle();
		dialog.getContentView().setText("主播正在手机上开播哦~");
		dialog.getLeftButton().setText("去看看");
		dialog.getRightButton().setText("知道了");
		dialog.show();
	}

	/**
	 * Handles actions from chat links. A recognised action string runs its target and returns:
	 * recharge (or the login screen with the anchor JSON when logged out), login, share, the car
	 * dialog, jumping to another room, the treasure page or a web page. A null or unknown action
	 * opens the user's chat menu, at most one at a time.
	 */
	public void handleUserAction(UserInfo2 userInfo){
        if(userInfo!=null){
			String action = userInfo.getAction();
			if (action != null) {
				if (action.equals("95xiu_charge")) {
					if (checkLogin()) {
						showRecharge();
						return;
					}
					Bundle value = new Bundle();
					value.putString("anchor_msg", anchor3.json_Obj);
					AndroidUtils.startActivityWithExtras(this,
							LoginActivity.class, value);
					return;
				}
				if (action.equals("95xiu_login")) {
					Bundle value = new Bundle();
					value.putString("anchor_msg", anchor3.json_Obj);
					AndroidUtils.startActivityWithExtras(this,
							LoginActivity.class, value);
					return;
				}
				if (action.equals("95xiu_share")){
					shareRoom();
					return;
				}
				if (action.equals("95xiu_car")) {
					if (checkLogin()) {
						showCarDialog(userInfo.getCarId());
					}
					return;
				}
				if(action.equals("95xiu_jum_to_room")){
					LiveUtil.showEnterRoomDialog(LiveRoomActivity.this, userInfo.getUserId(), userInfo.getNickname());
					return;
				}
				if(action.equals("95xiu_jum_to_treasure")){
					LiveUtil.tryEnterOnePhoneWeb(LiveRoomActivity.this);
					return;
				}
				if(action.equals("95xiu_jum_to_webview")){
					Bundle bundle = new Bundle();
					bundle.putString("web_url",userInfo.getWebUrl());
					bundle.putString("left_sub","关闭");
					AndroidUtils.startActivityWithExtras(this,WebLoadActivity.class,bundle);
					return;
				}
			}
            if (!dialogShowing) {
                final LiveChatMenuDialog dialog = new LiveChatMenuDialog(this, userInfo, this);
                dialogShowing = true;
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface di) {
                        dialogShowing = false;
                    }
                });
                dialog.show();
            }
        }
	}

	/**
	 * After 2 s, shows the account dialog if the stored personal time has passed. It then moves
	 * that time 24 hours ahead (86400000 ms), so the dialog appears at most once a day.
	 */
	private void showDelayedDialog() {
		if(handler != null){
			handler.postDelayed(new Runnable() {
	
				@Override
				public void run() {
					if (System.currentTimeMillis() > AppPreferences.getInstance().getPersonalTime()) {
						AccountDialog dialog = new AccountDialog(LiveRoomActivity.this);
						dialog.setUpdateListener(LiveRoomActivity.this);
						dialog.show();
						AppPreferences.getInstance().setPersonalTime(System.currentTimeMillis() + 86400000L);
					}
				}
			}, 2000);
		}
	}

	/**
	 * Builds the share title around the anchor nickname. It makes sure anchorBitmap is set (the
	 * app icon as a fallback) and sets up the share library before opening the share sheet.
	 */
	public void shareRoom() {
		String title = getResources().getString(R.string.live_share_msg1) + anchor3.anr_nick_name + getResources().getString(R.string.live_share_msg2);
		String url = getResources().getString(R.string.url_95xiu);
		if(anchorBitmap == null){
			anchorBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.ic_app);
		}
		LokApp.getInstance().getAppManager().initShareSdk(LokApp.getInstance().getApplicationContext());
		startShare(title, url);
	}

	/**
	 * Update callback registered on AccountDialog. On success the user is no longer treated as a
	 * guest, the daily dialog check is queued again and the box tab menu is redrawn.
	 */
	@Override
	public void onUpdateListener(boolean updateStatus, String msg, PayParams params) {
		if (updateStatus) {
			getGuideDialogHelper().setGuest(false);
			showDelayedDialog();
			if(messagePanel != null && messagePanel.getBoxFragment() != null){
				messagePanel.getBoxFragment().refreshMenu();
			}
		}

	}

	/**
	 * Switches which panel is visible. A call within 300 ms of the last accepted call is ignored.
	 * An accepted call always hides the loading bar, but re-lays the panels only if the state
	 * changes. It returns false only when a switch happened. Example: LAE_GIFT at t=0 returns
	 * false; LAE_NULL at t=200 is ignored and returns true.
	 */
	public boolean setLiveAnimState(LiveEntryState state) {
		boolean isStop = true;
		//点击按钮时间间隔不能太短
		if (System.currentTimeMillis() - lastClickTime >= 300){
			lastClickTime = System.currentTimeMillis();

			if (loadingBar != null){
				loadingBar.setVisibility(View.GONE);
			}
			if (liveAnimState != state) { //点击目标界面不相同时切换底部视图
                liveAnimState = state;
                // Any panel switch closes the seat popup first.
                if (overlayPanel != null) { //切换界面时收起座位界面
                    overlayPanel.hidePopActivity();
                }
                // Each state sets every piece explicitly. LAE_LOGIN shows only the login holder
                // and LAE_NULL hides everything. LAE_ANCHOR_INFO shows the top bar and LAE_GIFT
                // shows the gift panel. The text, expression and talk states pass the state itself
                // to the input bar.
                switch (liveAnimState) {
                    case LAE_LOGIN:
                        if (giftPanel != null) {
                            giftPanel.setTopBarState(LevelConfig.ViewVisibilityState.AE_IN_VISIABLE);
                        }
                        if (giftManager != null) {
                            giftManager.setAnimState(LevelConfig.ViewVisibilityState.AE_IN_VISIABLE);
                        }
                        if (bottomPanel != null) {
                            bottomPanel.switchInputMode(LiveEntryState.LAE_NULL);
                        }
                        if (loginPanel != null) {
                            loginPanel.setLoginState(LevelConfig.ViewVisibilityState.AE_VISIABLE);
                        }

                        break;
                    case LAE_NULL:
                        if (giftPanel != null) {
                            giftPanel.setTopBarState(LevelConfig.ViewVisibilityState.AE_IN_VISIABLE);
                        }
                        if (giftManager != null) {
                            giftManager.setAnimState(LevelConfig.ViewVisibilityState.AE_IN_VISIABLE);
                        }
                        if (bottomPanel != null) {
                            bottomPanel.switchInputMode(LiveEntryState.LAE_NULL);
                        }
                        if (loginPanel != null) {
                            loginPanel.setLoginState(LevelConfig.ViewVisibilityState.AE_IN_VISIABLE);
                        }
                        break;
                    case LAE_ANCHOR_INFO:
                        if (giftPanel != null) {
                            giftPanel.setTopBarState(LevelConfig.ViewVisibilityState.AE_VISIABLE);
                        }
                        if (giftManager != null) {
                            giftManager.setAnimState(LevelConfig.ViewVisibilityState.AE_IN_VISIABLE);
                        }
                        if (bottomPanel != null) {
                            bottomPanel.switchInputMode(LiveEntryState.LAE_NULL);
                        }
                        if (loginPanel != null) {
                            loginPanel.setLoginState(LevelConfig.ViewVisibilityState.AE_IN_VISIABLE);
                        }
                        break;

                    case LAE_GIFT:
                        if (giftManager != null) {
                            giftManager.setAnimState(LevelConfig.ViewVisibilityState.AE_VISIABLE);
                        }
                        if (giftPanel != null) {
                            giftPanel.setTopBarState(LevelConfig.ViewVisibilityState.AE_IN_VISIABLE);
                        }
                        if (bottomPanel != null) {
                            bottomPanel.switchInputMode(LiveEntryState.LAE_NULL);
                        }
                        if (loginPanel != null) {
                            loginPanel.setLoginState(LevelConfig.ViewVisibilityState.AE_IN_VISIABLE);
                        }
                        break;

                    case LAE_INPUT_TEXT:
                    case LAE_EXPRESSION:
                    case LAE_TALK_OTHERS:
                    if (giftPanel != null) {
                        giftPanel.setTopBarState(LevelConfig.ViewVisibilityState.AE_IN_VISIABLE);
                    }
                    if (giftManager != null) {
                        giftManager.setAnimState(LevelConfig.ViewVisibilityState.AE_IN_VISIABLE);
                    }
                        if (loginPanel != null) {
                            loginPanel.setLoginState(LevelConfig.ViewVisibilityState.AE_IN_VISIABLE);
                        }
                        if (bottomPanel != null) {
                            bottomPanel.switchInputMode(state);
                        }
                        break;
                    default:
                        break;
                }
                isStop = false;
            }
		}

		return isStop;
	}

	/**
	 * Returns true when the id belongs to the current user, showing str if it is given. Menu
	 * actions use it to refuse to target the user themself.
	 */
	public boolean showCurrentUserToast(int currUserID, String str) {
		if (AppPreferences.isCurrentUser(currUserID)) {
			if (str != null) {
                AndroidUtils.showToast(this, str);
            }
			return true;
		}
		return false;
	}

	/*
	 * 检查礼物能否发送：0 不可发送，1 用秀币发送，2 用背包礼物发送
	 */
	public int checkGiftSendable(boolean phoneGiftFlag, int giftId, int count, int targetId) {
		// Returns 0 when the user is not logged in; checkLogin has already queued the login panel.
		// Gifts listed in getQsGifts or getBmGifts can go only to the anchor. The backpack path
		// returns 2 when enough of the gift are held, and 0 with no toast if the gift is not in
		// the backpack.
		if (!checkLogin()) {

		} else {
			GiftBean bean = GiftManager.getInstance().getGiftBean(giftId);
			if (bean != null) {
				if ((GiftManager.getInstance().getQsGifts().contains(giftId) || GiftManager.getInstance().getBmGifts().contains(giftId))
						&& targetId != anchor3.anchorId) {
					AndroidUtils.showToast(this, "骑士专属礼物只能送给主播");
				} else {

					if (phoneGiftFlag == true) {
						GiftManager.LiveRoomEvent gift = AppPreferences.getInstance().getUser().getBackPkgGiftBean(giftId);
						if (gift != null) {
							if (gift.getCount() >= count) {
								return 2;
							} else {
								AndroidUtils.showToast(this, "哥哥背包礼物数量不足,剩余" + gift.getCount());
							}
						}
					} else {

						// The coin path needs coins of at least price × count. For example, 100
						// coins with price 30 and count 4 gives 100 − 120 < 0, so a toast is shown
						// and recharge opens. Gifts from either list then need knight type 2 or 3,
						// or type 1 for a gift not in getBmGifts.
						if ((AppPreferences.getInstance().getUser().getuCoin()
								- bean.getPrice() * count) < 0) {
							AndroidUtils.showToast(this, "秀币不足，请充值");
							showRecharge();
						} else if (GiftManager.getInstance().getQsGifts().contains(giftId) || GiftManager.getInstance().getBmGifts().contains(giftId)) {
							switch (AppPreferences.getInstance().getUser().getKnightType()) {
								case 2:
								case 3:
									return 1;
								case 1:
									if (GiftManager.getInstance().getBmGifts().contains(giftId)) {
										AndroidUtils.showToast(this, "该礼物是白马王子专属礼物");
									} else {
										return 1;
									}
									break;
								default:
									AndroidUtils.showToast(this, "该礼物是骑士专属礼物");
									break;
							}
						}else{
							return 1;
						}
					}
				}

			}
		}

		return 0;
	}

	/**
	 * Returns true only when the user is logged in, the seat is not already held by them and their
	 * coins cover the seat's count. A seat with no user is treated as user id 0. A shortfall shows
	 * a toast and opens recharge.
	 */
	public boolean checkSeatPurchase(SeatUser bean) {
		if (checkLogin() && bean != null) {
			boolean owner = AppPreferences.isCurrentUser(bean.getUser() == null ? 0 : bean.getUser().getUserId());
			if (owner) {
				AndroidUtils.showToast(this, "您已抢到该座位");
				return false;
			}

			if (AppPreferences.getInstance().getUser()
					.getuCoin()
					- bean.getCount() < 0) {
				AndroidUtils.showToast(LiveRoomActivity.this, "秀币不足，请充值");
				showRecharge();
			} else {
				return true;
			}
		}

		return false;
	}

	/**
	 * When logged out, the login panel opens 300 ms later through setLiveAnimState, which itself
	 * ignores calls made within 300 ms of its last accepted one.
	 */
	public boolean checkLogin() {
		boolean isLogin = AppPreferences.getInstance().isLogin();
		if (!isLogin) {
			if(handler!=null){
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						setLiveAnimState(LiveEntryState.LAE_LOGIN);
					}
				}, 300);
			}
			return false;
		}else{
			return true;
		}


	}

	public void showRecharge() {
		GoodsPayHelper.payWithCoins(this, this);
	}

	/*
	 * 被踢出房间提示
	 */
	public void showKickDialog(String nickName, int type) {
		// Type 2 users get a plain message, and OK leaves the room. Other types are offered VIP:
		// OK opens the VIP dialog with result code 0, so closing it also leaves. Cancel and the
		// back key leave in every case. When a kicker's nickname is given, it is shown in colour.
		NormalDialog dialog = new NormalDialog(this, R.style.DialogTheme) {

			@Override
			public void onCancelClick(View v) {
				super.onCancelClick(v);
				refresh();
			}

			@Override
			public void onOkClick(View v) {
				super.onOkClick(v);
				if (type != 2) {
					LiveRoomActivity.this.showVipDialog(0);
				} else {
					refresh();
				}
			}

		};
		SpannableStringBuilder builder = new SpannableStringBuilder();

		if (nickName != null) {
			builder.append("您被");
			builder.append(SpanHelper
					.coloredText(this, nickName,
							R.color.live_chat_normal_user_color));
			if (type != 2) {
				builder.append("踢出房间,开通尊贵VIP拥有踢人/防踢权限");
			} else {
				builder.append("踢出房间");
			}
		} else {
			if (type != 2) {
				builder.append("您已被踢出此房间,开通尊贵VIP拥有踢人/防踢权限");
			} else {
				builder.append("您已被踢出此房间，去别的房间看看吧");
			}
		}
		dialog.getTitleText().setText("温馨提示");
		dialog.getExplainText().setText(builder,TextView.BufferType.SPANNABLE);
		if (type != 2) {
			dialog.getOkText().setText("开通");
		} else {
			dialog.getOkText().setText("确定");
		}

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface di) {
				refresh();
			}
		});
		dialog.setCancelable(true);
		dialog.show();
	}

	/*
	 * 显示vip 窗口
	 */
	public void showVipDialog(int replyResultCode) {
		// Any earlier VIP dialog is dismissed first, so only one exists. replyResultCode decides
		// what closing, cancelling or finishing a purchase does: 0 leaves the room and any other
		// value only dismisses.
		if (vipDialog != null) {

			vipDialog.dismiss();
			vipDialog = null;
		}
		vipDialog = new VipDialog(LiveRoomActivity.this, "开通尊贵VIP",
				VipManager.getInstance().getVipList(),
				new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent,
											View view, final int position, long id) {
						// The tapped position indexes the same VIP list the dialog shows, and its
						// price and months go to the diamond purchase. A success re-runs onResume,
						// which refreshes the socket user info and the gift panel.
						GoodsPayHelper.buyByDiamond(
								LiveRoomActivity.this,
								((VipBena) VipManager.getInstance().getVipList()
										.get(position)).getVipPrice(),
								((VipBena) VipManager.getInstance().getVipList()
										.get(position)).getVipMonth(), new ResponseCallback() {
									@Override
									public void onResponse(boolean isSuccess, String message, Object data) {
										if (isSuccess) {
											LiveRoomActivity.this.onResume();
											AndroidUtils.showToast(LiveRoomActivity.this, "购买SVIP成功");

										}else{
											AndroidUtils.showToast(LiveRoomActivity.this,"购买SVIP失败");
										}

										handleDialogResult(vipDialog, replyResultCode);
									}
								});
					}
				}) {
			@Override
			public void onCloseClick(View v) {
				super.onCloseClick(v);
				handleDialogResult(this, replyResultCode);
			}



		};
		vipDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				handleDialogResult(vipDialog, replyResultCode);
			}
		});
		vipDialog.show();
	}
	/**
	 * Code 1 and any other non-zero code share the dismiss path; only 0 leaves the room.
	 */
	private void handleDialogResult(Dialog dialog, int code) {
		switch (code) {
			case 0:
				refresh();
				break;
			case 1:
			default:
				if (dialog != null) {
					dialog.dismiss();
				}
				break;
		}
	}

	/**
	 * 显示新手引导
	 */
	private void showGuideIfNeeded() {
		AppLog.info("test_guide", "-----直播间是否显示新手引导"+AppPreferences.getInstance().isLivingRoomGuideShown());
		// A true flag means the guide is still pending. It is cleared at once, so it shows only
		// once, and added as a full-window view. The registration check runs only after the user
		// touches the guide away; without a guide it runs straight away.
		if (AppPreferences.getInstance().isLivingRoomGuideShown()){
			AppPreferences.getInstance().setLivingRoomGuideShown(false);
			final WindowManager windowManager=getWindowManager();
			final View guideView =LayoutInflater.from(this).inflate(R.layout.living_room_guide,null);
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			params.width=-1;
			params.format= -2;
			params.height=-1;
			try {
				windowManager.addView(guideView, params);
			}catch (Exception e){}
			guideView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					try {
						windowManager.removeView(guideView);
						checkRegisterType();
					}catch (Exception e){}
					return true;
				}
			});
		}else {
			checkRegisterType();
		}
	}

	private void showCarDialog(int carId) {
		final BuyCarDialog dialog = new BuyCarDialog(this);
		dialog.bindCarById(carId);
		dialog.show();
	}

	/**
	 * Logged-in users of register type 6 are treated as guests: a GuestHelper is created and the
	 * daily account dialog is queued. For everyone else guideDialogHelper stays null.
	 */
	private void checkRegisterType() {
		AppLog.info("aaaa", "注册类型------>"
				+ AppPreferences.getInstance().getUser().getuRegisterType());
		boolean isLogin = AppPreferences.getInstance().isLogin();
		if (isLogin && AppPreferences.getInstance().getUser().getuRegisterType() == 6) {
			guideDialogHelper = new GuestHelper();
			guideDialogHelper.setGuest(true);
			showDelayedDialog();
		}

	}

	/**
	 * When sharing completes, the user id is reported to the share task endpoint. Only a
	 * successful, non-null JSON reply posts SHARE_COMPLETE, which shows the success toast. Errors
	 * and cancels are only logged.
	 */
	private void startShare(String title, String url) {
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		oks.a();
		oks.a(title);
		oks.b(title);
		oks.d(url);
		oks.c(anchor3.anr_imageUrl);
		oks.e(SinaWeibo.NAME);
		oks.e(QZone.NAME);
		// 分享回调的监听
		oks.setCallback(new PlatformActionListener() {

			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				AppLog.info("aaaa", "OnekeyShare error");
			}

			@Override
			public void onComplete(Platform arg0, int arg1,
								   HashMap<String, Object> arg2) {
				AppLog.info("aaaa", "OnekeyShare onComplete");

				RequestParams params = new RequestParams();
				params.putInt("uid", AppPreferences.getInstance().getUser()
						.getuId());
				ApiRequest.getJson("/task/share.php", params, new HttpListener() {

					@Override
					public void onHttpListener(boolean result, Object t) {
						hanlerShareResult(result, (org.json.JSONObject) t);
					}

					public void hanlerShareResult(boolean result,
												  final org.json.JSONObject json) {
						if (result && json != null && handler != null) {
							handler.sendEmptyMessage(SHARE_COMPLETE);
						}
					}
				});
			}

			@Override
			public void onCancel(Platform arg0, int arg1) {
				AppLog.info("aaaa", "OnekeyShare onCancel");
			}
		});
		// 启动分享界面
		oks.show(this);
	}

	/**
	 * Menu ids are the drawable resources of the chat menu items. Actions on other users check
	 * login first and refuse the current user with a toast. Gag and kick mark the input bar as
	 * operating before sending. Private and public chat select the target, then open text input
	 * 400 ms after the tab-change task runs.
	 */
	@Override
	public void onMenuItemSelected(int menuId, UserInfo2 userInfo) {
		if (userInfo != null) {
			switch (menuId) {
				case R.drawable.chat_my_alter_nickname:
					if (checkLogin()) {
						AndroidUtils.startActivityWithExtras(this, UserInfoActivity.class, null);
					}
					break;
				case R.drawable.chat_my_attend:
					if (checkLogin()) {
						AndroidUtils.startActivityWithExtras(this, MyAttendActivity.class, null);
					}
					break;
				case R.drawable.chat_my_money:
					if (checkLogin()) {
						showRecharge();
					}
					break;
				case R.drawable.ic_chat_menu_guard:
					if (checkLogin() && socketClient != null) {
						socketClient.setGuard(userInfo.getUserId());
					}
					break;
				case R.drawable.ichat_talking_cancle_gag:
					if (checkLogin() && !showCurrentUserToast(userInfo.getUserId(), "这是你自己哦~")) {
						socketClient.sendFreeTalking("" + userInfo.getUserId());
					}
					break;
				case R.drawable.ichat_talking_data:
					if (!showCurrentUserToast(userInfo.getUserId(), "这是你自己哦~")) {
						LiveUtil.openUserProfile(this, userInfo.getUserId());
					}
					break;
				case R.drawable.ichat_talking_gag:
					if (checkLogin() && !showCurrentUserToast(userInfo.getUserId(), "这是你自己哦~")) {
						bottomPanel.setOperating(true);
						socketClient.sendNoTalking("" + userInfo.getUserId());
					}
					break;
				case R.drawable.ichat_talking_inform:
					if (!showCurrentUserToast(userInfo.getUserId(), "这是你自己哦~")) {
						LiveUtil.openReportActivity(this, userInfo);
					}
					break;
				case R.drawable.ichat_talking_kick:
					if (checkLogin() && !showCurrentUserToast(userInfo.getUserId(), "这是你自己哦~")) {
						bottomPanel.setOperating(true);
						socketClient.sendKick(String.valueOf(userInfo.getUserId()));
					}
					break;
				case R.drawable.ichat_talking_private:
					if (checkLogin() && !showCurrentUserToast(userInfo.getUserId(), "这是你自己哦~")) {
						bottomPanel.selectTarget(userInfo);
						bottomPanel.onChatTargetChanged(new LiveTabController.PendingTask(1) {
							@Override
							public void run() {
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										setLiveAnimState(LiveEntryState.LAE_INPUT_TEXT);
									}
								}, 400);
							}
						});
					}
					break;
				case R.drawable.ichat_talking_public:
					if (checkLogin() && !showCurrentUserToast(userInfo.getUserId(), "这是你自己哦~")) {
						bottomPanel.selectTarget(userInfo);
						bottomPanel.onChatTargetChanged(new LiveTabController.PendingTask(0) {
							@Override
							public void run() {
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										setLiveAnimState(LiveEntryState.LAE_INPUT_TEXT);
									}
								}, 400);
							}
						});
					}
					break;
				case R.drawable.ichat_talking_send_gift:
					if (checkLogin() && !showCurrentUserToast(userInfo.getUserId(), "这是你自己哦~") && giftManager != null) {
						giftManager.addReceiver(userInfo);
						setLiveAnimState(LiveEntryState.LAE_GIFT);
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * 界面消息处理
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SHARE_COMPLETE:
					AndroidUtils.showToast(
							LiveRoomActivity.this, "分享成功");
					break;
				case CANCEL_SHARE:
                    AndroidUtils.showToast(
                            LiveRoomActivity.this, "取消分享");
					break;
				case FAIL_SHARE:
                    AndroidUtils.showToast(
                            LiveRoomActivity.this, "分享失败或未安装微信客户端");
					break;
				// Starts the stream on the anchor's current CDN index and room path, unless the
				// user is muted.
				case REFRESH_ROOM:

					if (liveVideo != null && !networkHelper.isMuted()) {
						liveVideo.startPlayer(anchor3.domain_idx,
								roomPath);
					}
					break;
				// For the listed chat routes, a notice shows the loading bar and the matching
				// alert hides it. For the seat-grab route, only the alert acts, by dismissing the
				// progress dialog.
				case WEB_SOCK_NOTICE: {
					String json = (String) msg.obj;
					if(json!=null){
						if (json.equals("chat.chatHandler.send")
								|| json.equals("chat.chatHandler.sendGift")
								|| json.equals("chat.chatHandler.onlineList")
								|| json.equals("chat.chatHandler.threeList")
								|| json.equals("chat.chatHandler.kicking")
								|| json.equals("chat.chatHandler.NoTalking")) {

							if(loadingBar!=null){
								loadingBar.setVisibility(View.VISIBLE);
							}
						} else if (json
								.equals("chat.chatHandler.GrabSeat")) {
						}
					}
					break;
				}
				case WEB_SOCK_ALERT: {
					String json = (String) msg.obj;
					if(json!=null){
						if (json.equals("chat.chatHandler.send")
								|| json.equals("chat.chatHandler.sendGift")
								|| json.equals("chat.chatHandler.onlineList")
								|| json.equals("chat.chatHandler.threeList")
								|| json.equals("chat.chatHandler.kicking")
								|| json.equals("chat.chatHandler.NoTalking")) {

							if(loadingBar!=null){
								loadingBar.setVisibility(View.GONE);
							}
						} else if (json
								.equals("chat.chatHandler.GrabSeat")) {

							ProgressDialogHelper.dismissProgressDialog();
						}
					}


					break;
				}

				default:
					break;
			}
		}
	};
}
