/*
 * Acts as the abstract base screen for a live room. It reads the anchor passed in the launch
 * intent, registers itself as the app-wide AnchorSource, and builds the chat, gift, danmu, tip and
 * ranking panels. In finish it tears those down and unregisters its watchers. Subclasses supply
 * playback, loading and event routing through the abstract methods; initViews reads the content
 * view's first child, so it only works once the layout is inflated. Keyboard visibility is
 * inferred from layout changes of that view and pushed to KeyboardListeners. Back presses go to
 * backInterceptors first, and gift sends are gated by checkGiftSendable on login, knight rights,
 * backpack stock and coin balance.
 */
package com.cydero.m95xiu;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cj.xinhai.show.pay.helper.ImageLoader;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.View.VipDialog;
import com.cydero.m95xiu.View.NormalDialog;
import com.cydero.m95xiu.View.OptionDialog;
import com.cydero.m95xiu.callback.ResultCallback;
import com.cydero.m95xiu.callback.RefreshCallback;
import com.cydero.m95xiu.callback.ResponseCallback;
import com.cydero.m95xiu.application.LokApp;
import com.cydero.m95xiu.bean.AnchorBean;
import com.cydero.m95xiu.bean.BaseUserBean;
import com.cydero.m95xiu.bean.VipBena;
import com.cydero.m95xiu.db.bean.GiftBean;
import com.cydero.m95xiu.live.model.ToggleState;
import com.cydero.m95xiu.live.model.UserInfo2;
import com.cydero.m95xiu.live.model.GiftMessage;
import com.cydero.m95xiu.live.model.RoomSettings;
import com.cydero.m95xiu.live.level.SpanHelper;
import com.cydero.m95xiu.live.level.GoodsPayHelper;
import com.cydero.m95xiu.live.gift2.AnimationManager;
import com.cydero.m95xiu.live.gift2.GiftManager;
import com.cydero.m95xiu.live.HomeKeyWatcher;
import com.cydero.m95xiu.live.PhoneCallMonitor;
import com.cydero.m95xiu.login.LoginActivity;
import com.cydero.m95xiu.phive.AudienceInfoPanel;
import com.cydero.m95xiu.phive.anchor.PhiveSocketHandler;
import com.cydero.m95xiu.phive.anchor.DanmuSettings.PhiveEventType;

import com.cydero.m95xiu.phive.a.AnchorSource;
import com.cydero.m95xiu.phive.chat.ChatHandler;
import com.cydero.m95xiu.phive.view.LoginPromptPanel;
import com.cydero.m95xiu.phive.PhiveOverlayPanel;
import com.cydero.m95xiu.phive.GiftAnimationPanel;
import com.cydero.m95xiu.phive.ComboGiftPanel;
import com.cydero.m95xiu.phive.GiftPanel;
import com.cydero.m95xiu.phive.GiftRankingPanel;
import com.cydero.m95xiu.phive.ChatInputPanel;
import com.cydero.m95xiu.phive.ChatMessagePanel;
import com.cydero.m95xiu.phive.PaintorPanel;
import com.cydero.m95xiu.phive.DanmuLayer;
import com.cydero.m95xiu.reciver.NetReceiver;
import com.cydero.m95xiu.util.VipManager;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.AppPreferences;
import com.cydero.m95xiu.util.LiveUtil;
import com.cydero.m95xiu.util.ProgressDialogHelper;
import com.cydero.m95xiu.util.AppLog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public abstract class PhiveBaseActivity extends BaseActivity implements Handler.Callback, View.OnClickListener,
        View.OnLayoutChangeListener, View.OnTouchListener, ResultCallback, RefreshCallback,
        HomeKeyWatcher.HomeKeyListener, AnchorSource {

    /**
     * Chat input panel; its isInputBlocked result picks the delays used by ensureLoggedIn and the
     * recharge tip's click handler.
     */
    protected ChatInputPanel phiveHelper;

    protected AudienceInfoPanel roomHelper;

    /**
     * Panels asked in list order on back press; the first whose handleBack returns true consumes
     * it. finish clears and nulls the list only when it is non-empty.
     */
    protected LinkedList<PhiveOverlayPanel> backInterceptors = new LinkedList<PhiveOverlayPanel>();

    /**
     * Keyboard listeners notified from onLayoutChange; addKeyboardListener inserts at the head, so
     * the most recently added listener is told first.
     */
    protected LinkedList<KeyboardListener> keyboardListeners = new LinkedList<KeyboardListener>();

    /**
     * Panels that get onDetach on the first window focus and unbindListeners in finish, after
     * which the list is nulled.
     */
    protected List<PhiveOverlayPanel> lifecycleListeners = new ArrayList<PhiveOverlayPanel>();

    /**
     * Because the activity is the callback, every message sent here reaches handleMessage; finish
     * drops pending work and nulls it, so later posts must null-check it.
     */
    protected Handler handler = new Handler(this);

    protected GiftPanel chatManager;

    protected ToggleState giftStore;

    /**
     * Anchor read from the "anchor_info" intent extra; when it is null onCreate finishes the
     * activity, so the other methods assume it is set.
     */
    protected AnchorBean anchorInfo;

    protected ChatMessagePanel tipBar;

    protected DanmuLayer sendHelper;

    /**
     * Chat connection; onRefresh reconnects through it or reloads when it is null, and finish
     * releases and nulls it.
     */
    protected ChatHandler player;

    protected GiftRankingPanel infoHelper;

    /**
     * Set by onLayoutChange: true after a shrink of more than a third of the screen height, false
     * after a matching growth.
     */
    protected boolean keyboardShown;

    /**
     * Size of the last shrink or growth that crossed the threshold in onLayoutChange, in pixels.
     */
    protected int keyboardHeight;

    protected String roomName;

    protected PaintorPanel paintorPanel;

    protected ViewGroup contentView;

    protected GiftAnimationPanel giftAnimationPanel;

    /**
     * Gift animation player, paused in onPause, resumed in onResume, and stopped and nulled in
     * finish.
     */
    protected AnimationManager liveGiftManager;

    protected ComboGiftPanel comboGiftPanel;

    protected PhoneCallMonitor phoneCallMonitor;

    protected HomeKeyWatcher homeKeyWatcher;


    protected PhiveSocketHandler chatHelper;

    /**
     * Filled asynchronously by the image-load listener in initAnchorInfo, so it stays null until
     * the anchor image has loaded.
     */
    protected Bitmap anchorAvatar = null;

    protected long startTime;

    protected PhiveEventType currentEvent;


    public int messageFlag = 0;


    /**
     * Read from the "open_from_notification" extra, defaulting to false.
     */
    protected boolean openFromNotification = false;


    /**
     * Shows one of three share-result toasts for codes 1 to 3. Codes 6 and 7 carry a call name as
     * a string in obj. Returning false lets the Handler's own handleMessage run as well.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                AndroidUtils.showToast(this, "分享成功");
                break;
            case 2:
                AndroidUtils.showToast(this, "取消分享");
                break;
            case 3:
                AndroidUtils.showToast(this, "分享失败或未安装微信客户端");
                break;
            case 6:
                String str1 = (String) msg.obj;
                if (null != str1) {
                    if (str1.equals("chat.chatHandler.send")) {
                    } else if (str1.equals("chat.chatHandler.sendGift")) {
                    } else if (str1.equals("chat.chatHandler.onlineList")) {
                    } else if (str1.equals("chat.chatHandler.threeList")) {

                    } else if (str1.equals("chat.chatHandler.kicking")) {

                    } else if (str1.equals("chat.chatHandler.NoTalking")) {

                    } else if (str1.equals("chat.chatHandler.GrabSeat")) {

                    }
                }
                break;
            case 7:
                String str2 = (String) msg.obj;
                if (null != str2) {
                    if (str2.equals("chat.chatHandler.send")) {
                    } else if (str2.equals("chat.chatHandler.sendGift")) {
                    } else if (str2.equals("chat.chatHandler.onlineList")) {
                    } else if (str2.equals("chat.chatHandler.threeList")) {

                    } else if (str2.equals("chat.chatHandler.kicking")) {

                    } else if (str2.equals("chat.chatHandler.NoTalking")) {

                    } else if (str2.equals("chat.chatHandler.GrabSeat")) {
                        // Of the names checked for a code 7 message, only GrabSeat leads to an
                        // action: dismissing the shared progress dialog.
                        ProgressDialogHelper.dismissProgressDialog();
                    }
                }
                break;
        }
        return false;
    }


    /**
     * Implemented by panels that reposition themselves; onLayoutChange calls it with the shown
     * flag and the height change.
     */
    public interface KeyboardListener {

        void onKeyboardChanged(boolean shown, int height);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the app-wide AnchorSource is swapped to this activity
        // before the base setup runs.
        initApp();
        super.onCreate(savedInstanceState);
        // Without a usable anchor the room cannot show anything, so it closes right away; finish
        // null-checks the watchers and handler that initViews would have created.
        if (!initAnchorInfo()) {
            finish();
            return;
        }
        // Push is switched off while a room is open; this class never turns it back on.
        AppPreferences.getInstance().setPushEnabled(false);
        // Keeps the display awake for the stream while this window is visible.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setBackgroundDrawableResource(android.R.color.white);
        // Creation time in milliseconds.
        createTime = System.currentTimeMillis();
    }


    /**
     * Builds the panels and registers watchers; subclasses call it after setting their layout,
     * because it reads the content view's first child.
     */
    protected void initViews() {
        // The root of the inflated layout; its layout changes are how onLayoutChange detects the
        // soft keyboard.
        contentView = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        contentView.addOnLayoutChangeListener(this);
        phiveHelper = new ChatInputPanel(this);
        roomHelper = new AudienceInfoPanel(this);
        tipBar = new ChatMessagePanel(this);
        sendHelper = new DanmuLayer(this);
        comboGiftPanel = new ComboGiftPanel(this);
        infoHelper = new GiftRankingPanel(this);
        paintorPanel = new PaintorPanel(this);
        // Must follow the anchorInfo check in onCreate, because initChatManager reads the anchor's
        // nick name and id.
        initChatManager();
        // Must follow the tipBar assignment above, because initTipBar posts its prompt into that
        // panel.
        initTipBar();
        phiveView = new LoginPromptPanel(this);
        giftAnimationPanel = new GiftAnimationPanel(this);
        needRefresh = false;
        liveGiftManager = new AnimationManager(this);
        giftStore = new ToggleState();
        // Home key events come back through onHomeKeyPressed and onRecentAppsPressed; finish
        // unregisters the watcher.
        homeKeyWatcher = new HomeKeyWatcher(this);
        homeKeyWatcher.setListener(this);
        homeKeyWatcher.register();
        phoneCallMonitor = new PhoneCallMonitor(this);
        phoneCallMonitor.register();

        // Removed again at the start of finish.
        NetReceiver.addListener(this);
    }

    /**
     * Registers this activity as the single app-wide AnchorSource. A previously registered source
     * is first told to refresh and then cleared; for another instance of this class, refresh
     * finishes it, so only one room stays open. The saved user is then reloaded.
     */
    private void initApp() {
        AppPreferences.getInstance().getUser().setGuider(false);
        if (null != LokApp.getInstance()) {
            if (null != LokApp.getInstance().getPhiveHelper()) {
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

    public abstract void loadData();

    public abstract void showLoading();

    public abstract boolean isPlaying();

    public abstract void startPlayer();

    public abstract void stopPlayer();

    public abstract void releaseResources();

    public abstract void onKeyboardChanged(boolean shown);

    public abstract boolean onLiveEvent(PhiveEventType type);

    public abstract void onPageSelected(int position);

    /**
     * Returns true only when the intent has extras, "anchor_info" is non-null and starting the
     * avatar load does not throw. Missing extras show a toast saying the anchor is not live; a
     * missing anchor returns false without a toast.
     */
    protected boolean initAnchorInfo() {
        Bundle bundle = getIntent().getExtras();
        boolean result = false;
        if (null != bundle) {
            openFromNotification = bundle.getBoolean("open_from_notification", false);
            anchorInfo = (AnchorBean) bundle.getSerializable("anchor_info");
            if (null != anchorInfo) {
                try {
                    // The load runs asynchronously; only the completion callback is overridden,
                    // and it stores the bitmap in anchorAvatar.
                    ImageLoader.loadImageWithListener(this, anchorInfo.anr_imageUrl, new ImageLoader.ImageLoadListener() {
                        @Override
                        public void onLoadingComplete(final String imageUri, final View view, final Bitmap loadedImage) {
                            anchorAvatar = loadedImage;
                        }
                    });
                    result = true;

                } catch (Exception ex) {
                    AppLog.error("Exception", "liveroom -- initAnchorMsg exception-->" + ex.getMessage());

                    ex.printStackTrace();
                }
            }

        } else {
            AndroidUtils.showToast(this, "该主播未在直播");
        }
        return result;
    }

    /**
     * Ids of zero or below never match. For example, an anchorId of 0 returns false even if
     * anchorInfo.anchorId is also 0.
     */
    public boolean isCurrentAnchor(final int anchorId) {
        return null != anchorInfo && anchorId > 0 && anchorInfo.anchorId == anchorId;
    }

    /**
     * Returns true when blockId is the logged-in user's id, and shows msg as a toast when it is
     * non-null. Other ids return false without any UI.
     */
    public boolean handleBlocked(final int blockId, final String msg) {
        boolean result = false;
        if (AppPreferences.isCurrentUser(blockId)) {
            result = true;
            if (null != msg) {
                AndroidUtils.showToast(this, msg);
            }
        }
        return result;
    }

    /**
     * Returns true only when logged in, and then hides the login prompt layout. Otherwise it
     * returns false and posts a LAE_LOGIN event for the subclass.
     */
    public boolean ensureLoggedIn() {
        boolean logged = false;

        if (!AppPreferences.getInstance().isLogin()) {
            if (null != handler) {
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        onLiveEvent(PhiveEventType.LAE_LOGIN);
                    }

                }, null != phiveHelper && phiveHelper.isInputBlocked() ? 0 : 300);
            }
        } else {
            logged = true;
            if (null != phiveView) {
                phiveView.getLoginLayout().setVisibility(View.GONE);
            }
        }
        return logged;
    }

    public void showChargeDialog() {
        GoodsPayHelper.payWithCoins(this, this);
    }

    /**
     * Releases everything the room acquired before handing off to the platform finish. Pending
     * handler work is dropped last, so runnables posted by the cleanup steps above never run.
     * Fields nulled here make later callbacks fall into their null branches.
     */
    @Override
    public void finish() {

        NetReceiver.removeListener(this);

        // Clears the app-wide AnchorSource set in initApp, so no later refresh call reaches this
        // closing activity.
        LokApp.getInstance().setPhiveHelper((AnchorSource) null);
        AppPreferences.getInstance().getUser().setGuider(false);
        AppPreferences.getInstance().getUser().setKnightType(0);

        if (null != phoneCallMonitor) {
            phoneCallMonitor.unregister();
        }
        if (null != homeKeyWatcher) {
            homeKeyWatcher.unregister();
            homeKeyWatcher = null;
        }
        if (null != player) {
            player.release();
            player = null;
        }
        if (null != liveGiftManager) {
            liveGiftManager.stopAll();
            liveGiftManager = null;
        }
        if (null != backInterceptors && !backInterceptors.isEmpty()) {
            backInterceptors.clear();
            backInterceptors = null;
        }
        if (null != lifecycleListeners && !lifecycleListeners.isEmpty()) {
            PhiveOverlayPanel overlayPanel;
            for (int i = 0; i < lifecycleListeners.size(); i++) {
                overlayPanel = lifecycleListeners.get(i);
                // Each panel drops its own listeners before the list is discarded.
                overlayPanel.unbindListeners();
            }
            lifecycleListeners.clear();
            lifecycleListeners = null;
        }
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.finish();
    }

    /**
     * Head insertion means a listener added later hears keyboard changes before earlier ones.
     */
    public void addKeyboardListener(KeyboardListener listener) {
        if (null != keyboardListeners) {
            keyboardListeners.addFirst(listener);
        }
    }

    public void removeKeyboardListener(KeyboardListener listener) {
        if (null != keyboardListeners) {
            keyboardListeners.remove(listener);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Notifies the app manager that the live room went to the background, then pauses gift
        // animations.
        LokApp.getInstance().getAppManager().onLiveRoomPause();
        if (null != liveGiftManager) {
            liveGiftManager.pauseAll();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadData();
        if (null != liveGiftManager) {
            liveGiftManager.resumeAll();
        }
        needRefresh = false;
        if (null != player) {
            // Re-reads the user's info and tool values from the chat connection, since they may
            // have changed while the room was in the background.
            player.refreshUserInfo();
            player.getUsertoolValue();
        }
    }

    /**
     * Network-change hook: with no chat handler yet it loads everything. With a disconnected
     * handler it sets socketState to 2 and shows the loading view for the subclass to reconnect. A
     * connected handler is left alone.
     */
    @Override
    public void onRefresh() {
        if (null == player) {
            loadData();
        } else if (!player.isConnected()) {
            player.socketState = 2;
            showLoading();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Leaves the room. It opens WelcomeActivity first only when the app reports it is initialized,
     * then always finishes. The kick, VIP and PC-online dialogs use it to exit.
     */
    @Override
    public void refresh() {
        if (LokApp.getInstance().isInitialized()) {
            AndroidUtils.startActivityWithExtras(this, WelcomeActivity.class, null);
        }
        finish();
    }

    /**
     * Infers the keyboard from the root view's bottom edge. The threshold is a third of the
     * display height; for example, on a 1920-pixel display it is 640. A bottom moving from 1800 to
     * 1000 (800 px) marks the keyboard shown with height 800, and the reverse marks it hidden.
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
                               int oldBottom) {
        int descImeHeigth = AndroidUtils.getDisplayHeight(this) / 3;
        // Zero bottoms come from the first layout pass and are ignored. So are moves at or below
        // the threshold, such as a 100 px resize.
        if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > descImeHeigth)) {
            keyboardShown = true;
            keyboardHeight = oldBottom - bottom;
            for (KeyboardListener listener : keyboardListeners) {
                listener.onKeyboardChanged(keyboardShown, keyboardHeight);
            }
        } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > descImeHeigth)) {
            keyboardShown = false;
            keyboardHeight = bottom - oldBottom;
            for (KeyboardListener listener : keyboardListeners) {
                listener.onKeyboardChanged(keyboardShown, keyboardHeight);
            }
        }
    }

    @Override
    public AnchorBean getAnchor() {
        return anchorInfo;
    }

    /**
     * A press on the message shader sends a PAE_VIDEO event to the subclass. Returning false lets
     * the view still handle the touch normally.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                switch (v.getId()) {
                    case R.id.v_phive_message_shader:

                        onLiveEvent(PhiveEventType.PAE_VIDEO);

                }
                break;

            default:
                break;
        }
        return false;
    }

    /**
     * Null tips are dropped; anything else goes to the tip bar with its type.
     */
    public void showTip(int type, Object tip) {
        if (null != tip) {
            tipBar.addMessage(type, tip);
        }
    }


    /**
     * Posts one prompt into the tip bar based on the login state at the time this runs. Logged-in
     * users get a recharge prompt and guests get a login prompt; the choice is not revisited when
     * the login state changes.
     */
    protected void initTipBar() {
        if (AppPreferences.getInstance().isLogin()) {
            ChatMessagePanel.MessageContent content = new ChatMessagePanel.MessageContent();
            content.setName("充值有大礼！快来和主播一起嗨！");
            content.setDetail("充值");
            content.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When chat input is blocked, payment opens after 400 ms, otherwise at once;
                    // the payment result is ignored.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            GoodsPayHelper.payWithCoins(PhiveBaseActivity.this, new ResultCallback() {
                                @Override
                                public void onResult(boolean success, String msg) {

                                }
                            });
                        }
                    }, phiveHelper.isInputBlocked() ? 400 : 0);
                }
            });
            tipBar.postContent(content);
        } else {
            ChatMessagePanel.MessageContent content = new ChatMessagePanel.MessageContent();
            content.setName("亲，登录后您想怎样都可以~");
            content.setDetail("登录");
            content.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // The anchor's JSON travels to the login screen under "anchor_msg", so it has
                    // the room to go back to.
                    bundle.putString("anchor_msg", anchorInfo.json_Obj);
                    AndroidUtils.startActivityWithExtras(PhiveBaseActivity.this, LoginActivity.class, bundle);
                }
            });
            tipBar.postContent(content);
        }
    }

    /**
     * Tells the user the anchor is broadcasting from a PC. The left button closes this room, marks
     * the anchor and enters the room again through LiveUtil; the right button only closes the
     * dialog.
     */
    public void showPcOnlineDialog() {

        final OptionDialog dialog = new OptionDialog(this) {
            @Override
            public void onLeft(View v) {
                refresh();
                // 需要设置PC写过来的主播信息所使用的状态
                anchorInfo.pcPhoneJumpFlag = 2;
                LiveUtil.enterRoom((Context) PhiveBaseActivity.this, (BaseUserBean) anchorInfo);

            }
        };
        dialog.setDismissable(true);
        dialog.applyPrimaryStyle();
        dialog.getContentView().setText("主播正在PC上开播哦~");
        dialog.getLeftButton().setText("去看看");
        dialog.getRightButton().setText("知道了");
        dialog.show();
    }

    /**
     * Shows a kick notice. When leaveAction is 2 it only offers leaving. Any other value offers
     * VIP: OK opens the VIP dialog with action 0, so closing that dialog also leaves. Cancelling
     * either way calls refresh, which leaves the room.
     */
    public void showKickDialog(final String tipString, final int leaveAction) {
        final NormalDialog dialog = new NormalDialog(this, R.style.DialogTheme) {
            @Override
            public void onCancelClick(View v) {
                super.onCancelClick(v);
                refresh();
            }

            @Override
            public void onOkClick(View v) {
                super.onOkClick(v);
                if (leaveAction != 2) {
                    showVipDialog(0);
                } else {
                    refresh();
                }
            }
        };

        SpannableStringBuilder builder = new SpannableStringBuilder();
        // With a kicker name the text reads "you were kicked by <name>", with the name colored
        // like a normal user in chat. Without one a generic kicked message is used. Both forms get
        // the VIP upsell suffix unless leaveAction is 2.
        if (null != tipString) {
            builder.append("您被");
            builder.append(SpanHelper.coloredText(this, tipString, R.color.live_chat_normal_user_color));
            if (leaveAction != 2) {
                builder.append("踢出房间,开通尊贵VIP拥有踢人/防踢权限");
            } else {
                builder.append("踢出房间");
            }
        } else {
            if (leaveAction != 2) {
                builder.append("您已被踢出此房间,开通尊贵VIP拥有踢人/防踢权限");
            } else {
                builder.append("您已被踢出此房间，去别的房间看看吧");
            }
        }
        dialog.getTitleText().setText("温馨提醒");
        dialog.getExplainText().setText(builder, TextView.BufferType.SPANNABLE);
        if (leaveAction != 2) {
            dialog.getOkText().setText("开通");
        } else {
            dialog.getOkText().setText("确定");
        }
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                refresh();
            }
        });
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * At most one VIP dialog is kept; showVipDialog dismisses the old one before making a new one.
     */
    private VipDialog vipDialog;

    // 开通VIP dialog
    public void showVipDialog(final int action) {

        // 关闭对话框
        if (null != vipDialog) {
            vipDialog.dismiss();
            vipDialog = null;
        }

        // Tapping row n buys the n-th entry of the VIP list with diamonds, at its price and month
        // count. On success the room reloads through onResume and a success toast is shown; on
        // failure a failure toast is shown. Either way handleDialogResult applies the action.
        vipDialog = new VipDialog(this, "开通尊贵VIP", VipManager.getInstance().getVipList(), new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                GoodsPayHelper.buyByDiamond(PhiveBaseActivity.this,
                        ((VipBena) VipManager.getInstance().getVipList().get(position)).getVipPrice(),
                        ((VipBena) VipManager.getInstance().getVipList().get(position)).getVipMonth(),
                        new ResponseCallback() {
                            @Override
                            public void onResponse(final boolean success, final String message, final Object params) {
                                if (success) {
                                    onResume();
                                    AndroidUtils.showToast(PhiveBaseActivity.this, "购买SVIP成功");
                                } else {
                                    AndroidUtils.showToast(PhiveBaseActivity.this, "购买SVIP失败");
                                }
                                handleDialogResult(vipDialog, action);
                            }
                        });
            }
        }) {

            // 选择取消按钮
            @Override
            public void onCloseClick(final View v) {
                super.onCloseClick(v);
                // Closing and cancelling the dialog both go through handleDialogResult. With
                // action 0 the room is left, as it is after a purchase.
                handleDialogResult(this, action);
            }
        };
        vipDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                handleDialogResult(vipDialog, action);
            }
        });
        vipDialog.show();

    }

    /**
     * Action 0 leaves the room through refresh without dismissing the dialog. Action 1 and every
     * other value only dismiss the dialog, when it is non-null.
     */
    public void handleDialogResult(Dialog dialog, int action) {
        switch (action) {
            case 0:
                refresh();
                break;
            case 1:
                if (null != dialog) {
                    dialog.dismiss();
                }
                break;
            default:
                if (null != dialog) {
                    dialog.dismiss();
                }
                break;
        }
    }

    public ChatInputPanel getPhiveHelper() {
        return phiveHelper;
    }

    public AudienceInfoPanel getRoomHelper() {
        return roomHelper;
    }

    public LinkedList<PhiveOverlayPanel> getBackInterceptors() {
        return backInterceptors;
    }

    public List<PhiveOverlayPanel> getLifecycleListeners() {
        return lifecycleListeners;
    }

    public Handler getHandler() {
        return handler;
    }

    public ToggleState getGiftStore() {
        return giftStore;
    }

    public AnchorBean getAnchorInfo() {
        return anchorInfo;
    }

    public ChatMessagePanel getTipBar() {
        return tipBar;
    }

    public DanmuLayer getSendHelper() {
        return sendHelper;
    }

    public ChatHandler getPlayer() {
        return player;
    }

    public GiftRankingPanel getInfoHelper() {
        return infoHelper;
    }

    public boolean isKeyboardShown() {
        return keyboardShown;
    }

    public int getKeyboardHeight() {
        return keyboardHeight;
    }

    public String getRoomName() {
        return roomName;
    }

    public GiftPanel getChatManager() {
        return chatManager;
    }

    /**
     * True unless the receiver is a type 1 user whose id equals the current anchor's id. For
     * example, receiver type 1 with id 88 and anchor 88 gives false, and any other type gives
     * true. It reads getAnchor().anchorId, so it needs anchorInfo to be set.
     */
    public boolean isNotCurrentAnchor(UserInfo2 from, UserInfo2 to) {
        return null == to || to.getUserType() != 1 || (to.getUserType() == 1 && getAnchor().anchorId != to.getUserId());
    }

    /**
     * History messages are skipped. anchorConfirmed is true when the sender is not the current
     * anchor. For example, a viewer sending to the anchor passes both checks and feeds the combo
     * panel and the gift panel. A viewer sending to another user only reaches the gift panel.
     */
    public void onMessageReceived(GiftMessage message) {
        if (!message.isHistory()) {
            boolean anchorConfirmed = !isCurrentAnchor(message.getSender().getUserId());
            if (anchorConfirmed && null != comboGiftPanel
                    && !isNotCurrentAnchor(message.getSender(), message.getReciever())) {
                // 增加连击队列的礼物。
                comboGiftPanel.addComboItem(message);
            }
            if (anchorConfirmed && null != chatManager) {
                chatManager.onGiftMessage(message);
            }
        }
    }

    /**
     * Creates the gift panel only once and then points its selected recipient at the current
     * anchor. The last flag is true when the user's knight type is above zero.
     */
    public void initChatManager() {
        if (chatManager == null) {
            chatManager = new GiftPanel(this);
        }
        chatManager.setSelectedRequest(new GiftPanel.GiftRequest(anchorInfo.anr_nick_name, anchorInfo.anchorId, true, AppPreferences
                .getInstance().getUser().getKnightType() > 0));
    }

    /**
     * Acts only on non-null settings with gifts disabled: it queues an animation for those
     * settings and passes -1 to the gift panel's updateBalance. chatManager must already exist,
     * since initViews creates it.
     */
    public void onLiveEvent(RoomSettings settings) {
        if (null != settings && !settings.giftEnabled) {
            if (null != liveGiftManager) {
                liveGiftManager.addAnim(settings);
            }
            chatManager.updateBalance(-1);
        }
    }

    /**
     * Returns 0 when sending is refused, 1 when the gift is paid with coins and 2 when it comes
     * from the backpack. A guest gets 0 after ensureLoggedIn posts the login event. An unknown
     * gift id also returns 0 with no message.
     */
    public int checkGiftSendable(boolean backPack, int giftId, int giftCount, int uId) {
        int sourceId = 0;
        // 获取prefence 是否登录,是直接返回true 否返回false
        if (ensureLoggedIn()) {
            GiftBean gift = GiftManager.getInstance().getGiftBean(giftId);

            if (null != gift) {
                // Gifts in either knight set can only go to the anchor. Sending one to another uId
                // shows a toast and returns 0.
                if ((GiftManager.getInstance().getQsGifts().contains(giftId)
                        || GiftManager.getInstance().getBmGifts().contains(giftId))
                        && uId != anchorInfo.anchorId) {
                    AndroidUtils.showToast(this, "骑士专属礼物只能送给主播");
                } else {
                    if (backPack) {
                        // 校对背包
                        GiftManager.LiveRoomEvent bean = AppPreferences.getInstance().getUser()
                                .getBackPkgGiftBean(giftId);
                        // A gift missing from the backpack returns 0 silently. A short stock shows
                        // the remaining count, for example 3 left against a request for 5.
                        if (bean != null) {
                            if (bean.getCount() >= giftCount) {
                                sourceId = 2;
                            } else {
                                AndroidUtils.showToast(this, "哥哥背包礼物数量不足,剩余" + bean.getCount());
                            }
                        }

                    } else {
                        // 校对余额
                        int compare = AppPreferences.getInstance().getUser().getuCoin() - gift.getPrice() * giftCount;
                        if (compare < 0) {
                            AndroidUtils.showToast(this, "秀币不足，请充值");
                            // 弹出充值页面
                            showChargeDialog();
                        } else {
                            // 判断是否骑士礼物
                            if (GiftManager.getInstance().getQsGifts().contains(giftId)
                                    || GiftManager.getInstance().getBmGifts().contains(giftId)) {
                                // Knight type 1 may send knight gifts but not the BmGifts set.
                                // Types 2 and 3 may send both sets. Any other type gets a
                                // knight-only toast and 0.
                                switch (AppPreferences.getInstance().getUser().getKnightType()) {
                                    case 1:
                                        if (GiftManager.getInstance().getBmGifts().contains(giftId)) {
                                            AndroidUtils.showToast(this, "该礼物是白马王子专属礼物");
                                            break;
                                        }
                                        sourceId = 1;
                                        break;
                                    case 3:
                                    case 2:
                                        sourceId = 1;
                                        break;
                                    default:
                                        AndroidUtils.showToast(this, "该礼物是骑士专属礼物");
                                        break;
                                }
                            }else {
                                sourceId = 1;
                            }
                        }
                    }
                }
            }
        }
        return sourceId;
    }

    /**
     * Time of the last back press that only showed the exit toast; zero before any press.
     */
    protected long lastBackPressTime;

    /**
     * Panels in backInterceptors get the first chance. Otherwise the first press shows the exit
     * toast and records the time, and a second press within 2000 ms leaves. For example, presses
     * at t=0 and t=1500 exit, while presses at t=0 and t=2500 only toast twice.
     */
    @Override
    public void onBackPressed() {

        for (PhiveOverlayPanel panel : backInterceptors) {
            if (panel.handleBack()) {
                return;
            }
        }

        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            AndroidUtils.showToast(R.string.message_exit_liveRoom, 0);
            lastBackPressTime = System.currentTimeMillis();
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public void onHomeKeyPressed() {
    }

    @Override
    public void onRecentAppsPressed() {
    }

    /**
     * Login prompt panel whose login layout ensureLoggedIn hides once the user is logged in.
     */
    protected LoginPromptPanel phiveView;

    /**
     * Reset to false by initViews and on every resume.
     */
    protected boolean needRefresh;

    protected long createTime;

    /**
     * Makes the first-focus dispatch below happen once per activity instance.
     */
    protected boolean hasFocused = false;

    /**
     * Only the first time the window gains focus, each lifecycle panel gets onDetach; later focus
     * changes only reach the base class.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!hasFocused && hasFocus) {
            hasFocused = true;
            for (PhiveOverlayPanel panel : lifecycleListeners) {
                panel.onDetach();
            }
        }
    }

    /**
     * Result callback passed to payWithCoins by showChargeDialog; the outcome is not acted on
     * here.
     */
    @Override
    public void onResult(final boolean success, final String msg) {
    }

    @Override
    public void onClick(View v) {

    }

}
