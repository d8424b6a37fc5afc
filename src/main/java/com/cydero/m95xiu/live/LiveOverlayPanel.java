/*
 * Drives the floating panels of a live room: the anchor level card with its coin progress, the
 * headline rank label and its popup dialog, the PK view, the free gift button and a WebView
 * activity popup. Level updates make the card visible and refresh lastShowTime, while a repeating
 * handler task started by showLevelUpInfo hides the card once five seconds pass without a refresh.
 * Gift counts wait in a static pendingGiftCount until the activity's float message queue has room,
 * and they are flushed whenever the level card reappears. release must be called when the room
 * closes, to destroy the WebView and stop the handler loop.
 */
package com.cydero.m95xiu.live;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cj.xinhai.show.pay.helper.ImageLoader;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.LiveRoomActivity;
import com.cydero.m95xiu.View.HeadlinesGiftDialog;
import com.cydero.m95xiu.View.LivePkView;
import com.cydero.m95xiu.bean.PhonePopActivityBean;
import com.cydero.m95xiu.live.level.LevelConfig;
import com.cydero.m95xiu.live.model.GiftRankInfo;
import com.cydero.m95xiu.live.model.PkInfo;
import com.cydero.m95xiu.live.model.UserInfo2;
import com.cydero.m95xiu.util.AppLog;
import com.cydero.m95xiu.util.AppPreferences;
import com.cydero.m95xiu.util.LiveDataCache;
import com.cydero.m95xiu.util.LiveUtil;

import java.lang.ref.WeakReference;

/**
 * 直播房间悬浮面板控制器
 * <p>负责直播房间内各种悬浮信息面板的展示与管理：
 * <ul>
 *   <li>主播等级/经验面板及自动隐藏逻辑</li>
 *   <li>榜单入口按钮与榜单弹窗</li>
 *   <li>PK 对战面板</li>
 *   <li>免费礼物按钮与礼物计数累积</li>
 *   <li>活动弹窗（WebView）</li>
 * </ul>
 * </p>
 */
public class LiveOverlayPanel implements View.OnClickListener {

    /**
     * Static, so it is shared by every panel instance and outlives any one room's panel; it holds
     * gift counts that could not be queued yet.
     */
    private static int pendingGiftCount = 0;

    private RelativeLayout anchorLevLayout;
    private ImageView anchorLevIcon;
    private ImageView activityIcon;
    private RelativeLayout popWindowLayout;
    private WebView popWebView;
    private ProgressBar webProgressBar;
    private TextView activityTitleText;
    private ImageView quitButton;
    private RelativeLayout freeGiftLayout;
    private TextView updateTipText;
    private TextView anchorExpText;
    private ProgressBar anchorExpProgress;
    /**
     * Set once showLevelUpInfo has received a user; until then AE_VISIABLE requests never fade the
     * level card in.
     */
    private boolean hasLevelInfo;
    private TextView headlineGiftText;
    private LivePkView pkView;

    /**
     * Time of the last show or refresh; the hide loop compares it with the current time.
     */
    private long lastShowTime;
    private WeakReference<LiveRoomActivity> activityRef;
    private LiveRoomActivity activity;
    /**
     * Created with no looper argument, so it binds to the thread that builds the panel; release
     * sets it to null, which also ends the hide loop.
     */
    private Handler handler;
    private HeadlinesGiftDialog rankDialog;

    public LiveOverlayPanel(LiveRoomActivity activity) {
        this.activityRef = new WeakReference<LiveRoomActivity>(activity);
        this.activity = activityRef.get();
        this.handler = new Handler();
        initViews();
    }

    /**
     * 初始化所有悬浮面板视图
     */
    private void initViews() {
        anchorLevLayout = (RelativeLayout) activity.findViewById(R.id.rl_anchor_lev_info);
        anchorLevIcon = (ImageView) activity.findViewById(R.id.iv_anchor_lev);
        activityIcon = (ImageView) activity.findViewById(R.id.iv_activite);
        updateTipText = (TextView) activity.findViewById(R.id.tv_updata);
        headlineGiftText = (TextView) activity.findViewById(R.id.tv_headline_gift);
        freeGiftLayout = (RelativeLayout) activity.findViewById(R.id.rl_free_gift);
        pkView = (LivePkView) activity.findViewById(R.id.live_pk);

        popWindowLayout = (RelativeLayout) activity.findViewById(R.id.rl_pop_window);
        quitButton = (ImageView) activity.findViewById(R.id.iv_quit);
        popWebView = (WebView) activity.findViewById(com.viewpagerindicator.R.id.webview);
        webProgressBar = (ProgressBar) activity.findViewById(R.id.live_webProgres);
        activityTitleText = (TextView) activity.findViewById(R.id.tv_activite_title);

        anchorExpText = (TextView) activity.findViewById(R.id.tv_anchor_exp);
        anchorExpProgress = (ProgressBar) activity.findViewById(R.id.pb_anchor_exp);

        // The entrance icon is shown only when the cache holds a pop activity; a later click reads
        // the cache again in showPopActivity.
        PhonePopActivityBean activityBean = LiveDataCache.getInstance().getLivePopActivity();
        if (activityBean != null) {
            activityIcon.setVisibility(View.VISIBLE);
            ImageLoader.loadImage(activityRef.get(), activityBean.getEntranceImageUrl(), activityIcon, R.drawable.transparent);
        } else {
            activityIcon.setVisibility(View.GONE);
        }

        quitButton.setOnClickListener(this);
        activityIcon.setOnClickListener(this);
        // A view holds only one click listener, so if another controller also registers on
        // rl_free_gift, the last registration wins.
        freeGiftLayout.setOnClickListener(this);
    }

    /**
     * 弹窗展示活动页面
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void showPopActivity() {
        PhonePopActivityBean popActivityBean = LiveDataCache.getInstance().getLivePopActivity();
        if (popActivityBean != null) {
            if (null != activity) {
                // Clears the activity's live entry animation state before the popup covers the
                // room.
                activity.setLiveAnimState(LevelConfig.LiveEntryState.LAE_NULL);
            }

            LiveUtil.startCollapseAnimation(popWindowLayout, new LevelConfig.AnimationClearListener(popWindowLayout));

            activityTitleText.setText(popActivityBean.getEntranceDecription());
            popWindowLayout.setVisibility(View.VISIBLE);
            webProgressBar.setIndeterminate(true);
            webProgressBar.setVisibility(View.VISIBLE);
            popWebView.getSettings().setJavaScriptEnabled(true);
            // Every link is loaded in the same WebView and true is returned, so navigation stays
            // inside the popup.
            popWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // 当需要从一个网页跳转到另一个网页时，调用此函数来实现网页的链接跳转
                    view.loadUrl(url);
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // The indeterminate bar shown above stays until the first page finishes
                    // loading.
                    webProgressBar.setVisibility(View.GONE);
                }

            });
            String url = popActivityBean.getPopActivityUrl();
            // For a logged-in user, the uid, session id and current anchor id are appended as a
            // query string starting with '?'; guests get the bare URL.
            if (AppPreferences.getInstance().isLogin()) {
                url = url + "?uid=" + AppPreferences.getInstance().getUser().getuId();
                url += "&session_id=" + AppPreferences.getInstance().getUser().getuSessionId();
                url += "&anchor_id=" + activity.getAnchor3().anchorId;
            }
            // 只记录不带会话参数的地址
            Log.i("web_url", "--------url--" + popActivityBean.getPopActivityUrl());
            popWebView.loadUrl(url);
        } else {
            // The cached activity may have been cleared after the icon was shown, so the icon is
            // hidden instead of opening an empty popup.
            activityIcon.setVisibility(View.GONE);
        }
    }

    /**
     * 隐藏活动弹窗
     */
    public void hidePopActivity() {
        // Only a visible popup is animated out, and the layout is set GONE only at animation end;
        // onClick relies on that GONE state before it reopens the popup.
        if (popWindowLayout != null && popWindowLayout.getVisibility() == View.VISIBLE) {
            LiveUtil.startExpandAnimation(popWindowLayout, new LevelConfig.AnimationClearListener(popWindowLayout) {
                @Override
                public void onAnimationEnd(Animation animation) {
                    super.onAnimationEnd(animation);
                    popWindowLayout.setVisibility(View.GONE);
                    popWebView.loadUrl("");
                }
            });
        }
    }

    /**
     * 判断活动悬浮框是不是显示了
     */
    public boolean isPopActivityVisible() {
        return popWindowLayout != null && popWindowLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * 主播等级Icon 状态改变时调用
     */
    public void onLevelVisibilityChange(LevelConfig.ViewVisibilityState state) {
        switch (state) {
            case AE_VISIABLE:
                // Fades in only from INVISIBLE, not GONE, and only after level info has arrived;
                // pending gifts are flushed first so their animations are queued as the card
                // appears.
                if (anchorLevLayout.getVisibility() == View.INVISIBLE && hasLevelInfo) {
                    flushPendingGift();
                    LiveUtil.startFade(anchorLevLayout, 0f, 1f, true, new LevelConfig.AnimationClearListener(anchorLevLayout));
                    anchorLevLayout.setVisibility(View.VISIBLE);
                    anchorExpText.setVisibility(View.VISIBLE);
                }
                // Refreshed even when the card was already visible, which pushes back the
                // five-second auto hide.
                lastShowTime = System.currentTimeMillis();
                break;
            case AE_IN_VISIABLE:
                if (anchorLevLayout.getVisibility() == View.VISIBLE) {
                    LiveUtil.startFade(anchorLevLayout, 1f, 0f, true, new LevelConfig.AnimationClearListener(anchorLevLayout));
                    // INVISIBLE rather than GONE keeps the layout space and lets the AE_VISIABLE
                    // branch fade the card back in.
                    anchorLevLayout.setVisibility(View.INVISIBLE);
                    anchorExpText.setVisibility(View.INVISIBLE);
                }
                break;
            default:
                break;
        }
    }

    public void release() {
        if (popWebView != null) {
            popWebView.removeAllViews();
            popWebView.destroy();
        }
        if (handler != null) {
            // Removing all callbacks drops the pending hide tick and any rank dialog timeout;
            // setting the field to null stops a tick that is already running from reposting
            // itself.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (pkView != null) {
            pkView.release();
        }
    }

    /**
     * 显示主播升级信息
     *
     * @param user 包含主播等级信息的用户对象
     */
    public void showLevelUpInfo(UserInfo2 user) {
        if (user != null) {
            hasLevelInfo = true;
            onLevelVisibilityChange(LevelConfig.ViewVisibilityState.AE_VISIABLE);
            scheduleLevelHide();
            try {
                anchorLevIcon.setImageResource(LevelConfig.getStarLevel(user.getLevel()).resId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Coins still needed to level up: for example, next level 3000 and current 1500 give
            // 1500.
            updateTipText.setText("差" + (user.getNextLevelCoin() - user.getCurrentCoin()) + "秀币升级");

            try {
                // Percent of the current level span, computed in long: start 1000, next 3000 and
                // current 1500 give 500 * 100 / 2000 = 25. A zero span throws ArithmeticException,
                // and the catch returns before the free gift time is sent.
                int pro = (int) ((user.getCurrentCoin() - user.getLevelStartCoin()) * 100L / (user.getNextLevelCoin() - user.getLevelStartCoin()));
                AppLog.info("pppp", "当前的进度" + pro);
                anchorExpProgress.setProgress(pro);
            } catch (Exception e) {
                return;
            }
            // Sends 0 to the socket client after a level update, while a free gift click sends 1.
            if (activity != null && activity.getSocketClient() != null) {
                activity.getSocketClient().sendFreeGiftTime(0);
            }
        }
    }

    /**
     * 根据 PK 信息设置 PK 面板的展示状态
     *
     * @param info PK 对战信息对象
     */
    public void showPkStatus(PkInfo info) {
        // Status 1 makes the PK view visible; no status hides it here, and the data is passed on
        // in every case.
        if (info.getStatus() == 1
                && pkView.getVisibility() != View.VISIBLE) {
            pkView.setVisibility(View.VISIBLE);
        }
        pkView.setData(info);
    }

    /**
     * 动画队列不超过 5 个时立即提交累积的礼物数量，否则继续累积。
     *
     * @param num 需要累加的礼物数量，传 0 则仅刷出已有的 pendingGiftCount
     */
    public void accumulatePendingGift(int num) {
        // When the activity or its float message is null, the count is neither queued nor stored.
        if (activity != null && activity.getFloatMessage() != null) {
            // At most five queued level animations lets the new count plus anything pending go out
            // at once. For example, with 7 queued, num 3 is stored, and a later flush with 4
            // queued calls addAnim(3).
            if (activity.getFloatMessage().getLevelAnimCount() <= 5) {
                // Keeps a flush with nothing pending from queueing a zero count.
                if (num > 0 || pendingGiftCount > 0) {
                    activity.getFloatMessage().addAnim(pendingGiftCount + num);
                    pendingGiftCount = 0;
                }
            } else {
                pendingGiftCount += num;
            }
        }
    }

    public TextView getAnchorExpText() {
        return anchorExpText;
    }

    public void refreshAnchorLevel(UserInfo2 info) {
        if (info != null) {
            // Refreshes lastShowTime before reshowing, so the running hide loop sees the new time;
            // unlike showLevelUpInfo, it starts no loop and sends nothing to the socket.
            lastShowTime = System.currentTimeMillis();
            // Only from INVISIBLE, and the fade-in still needs hasLevelInfo to have been set by
            // showLevelUpInfo.
            if (anchorLevLayout.getVisibility() == View.INVISIBLE) {
                onLevelVisibilityChange(LevelConfig.ViewVisibilityState.AE_VISIABLE);
            }
            updateTipText.setText("差" + (info.getNextLevelCoin() - info.getCurrentCoin()) + "秀币升级");
            try {
                anchorLevIcon.setImageResource(LevelConfig.getStarLevel(info.getLevel()).resId);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Same percent formula as showLevelUpInfo; here a zero span is swallowed and the
                // bar keeps its old value.
                int pro = (int) ((info.getCurrentCoin() - info.getLevelStartCoin()) * 100L / (info.getNextLevelCoin() - info.getLevelStartCoin()));
                AppLog.info("pppp", "当前的进度" + pro);
                anchorExpProgress.setProgress(pro);
            } catch (Exception e) {
            }
        }
    }

    public void flushPendingGift() {
        accumulatePendingGift(0);
    }

    /**
     * 调度等级面板自动隐藏逻辑
     */
    private void scheduleLevelHide() {
        // The handler may have been set to null by release, so a new one is made here.
        if (handler == null) {
            handler = new Handler();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Polled every 500 ms: a card shown at 0 ms and refreshed at 3000 ms is hidden on
                // the first tick after 8000 ms.
                if (System.currentTimeMillis() - lastShowTime > 5000 && anchorLevLayout.getVisibility() == View.VISIBLE) {
                    onLevelVisibilityChange(LevelConfig.ViewVisibilityState.AE_IN_VISIABLE);
                }
                // Reposts itself for as long as the handler field is non-null, so the loop stops
                // only through release.
                if (handler != null) {
                    handler.postDelayed(this, 500);
                }
            }
        });
    }

    /**
     * 更新头条榜单信息及弹窗状态
     *
     * @param giftRankInfo 榜单信息对象
     */
    public void updateHeadlineRank(GiftRankInfo giftRankInfo) {
        if (giftRankInfo != null) {
            // Type 1 updates the label and pops the dialog, type 0 only updates the label, and
            // other types are ignored; rank 0 gets the outside-top-20 label.
            switch (giftRankInfo.getType()) {
                case 1:
                    if (giftRankInfo.getRank() == 0) {
                        headlineGiftText.setText("20名以外");
                    } else {
                        headlineGiftText.setText("第" + giftRankInfo.getRank() + "名");
                    }
                    showRankDialog(giftRankInfo);
                    break;
                case 0:
                    if (giftRankInfo.getRank() == 0) {
                        headlineGiftText.setText("20名以外");
                    } else {
                        headlineGiftText.setText("第" + giftRankInfo.getRank() + "名");
                    }
                    break;
            }
        }
    }

    /**
     * 弹出头条礼物排名动画弹窗
     *
     * @param giftRankInfo 排名信息对象
     */
    private void showRankDialog(GiftRankInfo giftRankInfo) {
        if (activity != null && giftRankInfo != null) {
            // Any dialog still showing is dismissed, so only one rank dialog is on screen.
            if (rankDialog != null && rankDialog.isShowing()) {
                rankDialog.dismiss();
            }
            rankDialog = new HeadlinesGiftDialog(activity, giftRankInfo);
            rankDialog.show();

            if (handler != null)
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (rankDialog != null && rankDialog.isShowing()) {
                            rankDialog.animateOut();
                        }
                    }
                }, 10000);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_quit:
                hidePopActivity();
                break;
            case R.id.rl_free_gift:
                if (activity != null && activity.getSocketClient() != null) {
                    activity.getSocketClient().sendFreeGiftTime(1);
                }
                break;
            case R.id.iv_activite:
                // Opens only while the popup is GONE; during the hide animation it is still
                // VISIBLE, so a click then is ignored.
                if (popWindowLayout.getVisibility() == View.GONE) {
                    showPopActivity();
                }
                break;
        }
    }
}
