/*
 * Builds the live video area and wraps the static livestream player that renders into it.
 * initViews sizes the area to 4:3 with an even height and inserts the GL renderer behind the
 * overlay layout. If no renderer can be created, it shows a dialog whose buttons close the
 * activity. startPlayer registers playerStateHandler with livestream, and each message it receives
 * decodes a packed status word into a player state and download speed. That state toggles the
 * loading views and the offline recommendation panel and measures how long it takes to connect.
 * Clicking the video toggles the anchor-info animation state of the activity.
 */
package com.cydero.m95xiu.live;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.liveview.ViEAndroidGLES20;
import com.example.liveview.ViERenderer;
import com.example.liveview.livestream;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.LiveRoomActivity;
import com.cydero.m95xiu.View.NormalDialog;
import com.cydero.m95xiu.bean.AnchorBean;
import com.cydero.m95xiu.live.level.LevelConfig;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.AppLog;
import com.cydero.m95xiu.util.AppPreferences;
import com.cydero.m95xiu.util.StatsReporter;

import java.util.List;

/**
 * 直播画面
 *
 */
public class LivePlayerView implements View.OnClickListener {

    /**
     * Owning activity. It supplies the views, the panels and the animation state that this class
     * reads and changes.
     */
    private LiveRoomActivity activity;

    private int anchorId;
    private RelativeLayout videoLayout;//视频展示的控件
    private RelativeLayout expParentLayout;
    private TextView loadingTitle;
    private ProgressBar progressBar;
    private ImageView progressBg;
    private View videoBg;
    private OfflineRecommendView anchorList;
    private ViEAndroidGLES20 renderer;//直播视频渲染

    private int domainIndex;
    private String playUrl = "";

    /**
     * Low 12 bits of the last status word. 6 means playing, and isPlaying reads this value rather
     * than the playing flag.
     */
    private int playerStatus = 0;
    private String speedText;
    private String statusText;

    /**
     * Only records whether startPlayer found a renderer. It does not follow the real playback
     * state.
     */
    private boolean playing = false;

    public LivePlayerView(LiveRoomActivity activity) {
        this.activity = activity;
        this.anchorId = activity.getAnchor3().anchorId;

        initViews();
    }

    public boolean isPlaying() {
        return playerStatus == 6;
    }

    @Override
    public void onClick(View v) {
        // Only the video area registers this listener. If the gift panel is hidden, a tap switches
        // between no animation state and anchor info. If the gift panel is visible, a tap resets
        // to no animation state.
        switch (v.getId()) {
            case R.id.fl_video:
                if (null != activity.getSeatPanel()) {
                    activity.getSeatPanel().onLevelVisibilityChange(LevelConfig.ViewVisibilityState.AE_VISIABLE);
                }
                if (activity.getGiftPanel().getVisibilityState() == LevelConfig.ViewVisibilityState.AE_IN_VISIABLE) {
                    if (activity.getLiveAnimState() == LevelConfig.LiveEntryState.LAE_NULL) {
                        activity.setLiveAnimState(LevelConfig.LiveEntryState.LAE_ANCHOR_INFO);
                    } else {
                        activity.setLiveAnimState(LevelConfig.LiveEntryState.LAE_NULL);
                    }
                } else {
                    activity.setLiveAnimState(LevelConfig.LiveEntryState.LAE_NULL);
                }
                break;
        }
    }

    //初始化播放(初始化View和播放器)
    private void initViews() {
        int width = AndroidUtils.getDisplayWidth(activity);
        // The height is 3/4 of the width, rounded up to an even number. For example, width 722
        // gives 2166/4 = 541 in integer math, which becomes 542, while width 1080 gives 810, which
        // stays 810.
        int height = width * 3 / 4;//高度取偶数
        height = height % 2 == 0 ? height : height + 1;
        videoLayout = (RelativeLayout) activity.findViewById(R.id.fl_video);
        videoLayout.setLayoutParams(new RelativeLayout.LayoutParams(width, height));

        expParentLayout = (RelativeLayout) activity.findViewById(R.id.rl_exp_parent);
        loadingTitle = (TextView) activity.findViewById(R.id.tv_live_loading_title);

        progressBar = (ProgressBar) activity.findViewById(R.id.pgs_video);
        progressBg = (ImageView) activity.findViewById(R.id.pgs_bg);
        videoBg = activity.findViewById(R.id.video_bg);

        // Creates the GL surface that livestream draws into. A null result means the device cannot
        // show live video, so the else branch ends the activity.
        renderer = ViERenderer.CreateRenderer(activity, true, null);
        if (renderer != null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            renderer.setLayoutParams(params);
            // Index 0 puts the renderer behind the other children. Bringing expParentLayout to the
            // front keeps that overlay visible above the video.
            videoLayout.addView(renderer, 0);
            videoLayout.bringChildToFront(expParentLayout);

            videoLayout.setOnClickListener(this);
            // Stats reporting is set up only when a renderer exists. The message handler later
            // reports speed through it.
            StatsReporter.getInstance().init(activity, AppPreferences.getInstance().getUser().getuId(), activity.getAnchor3().anchorId);
        } else {
            NormalDialog dialog = new NormalDialog(this.activity) {
                @Override
                public void onOkClick(View v) {
                    super.onOkClick(v);
                    // Both dialog buttons close the room, because it cannot be used without a
                    // renderer.
                    LivePlayerView.this.activity.finish();
                }

                @Override
                public void onCancelClick(View v) {
                    super.onCancelClick(v);
                    LivePlayerView.this.activity.finish();
                }
            };
            dialog.getTitleText().setText("温馨提示");
            dialog.getExplainText().setText("当前设备不支持视频直播！");
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    public void release() {
        // After this the field is null, so further status messages can no longer be handled here.
        if (null != playerStateHandler) {
            playerStateHandler.removeCallbacksAndMessages(null);
            playerStateHandler = null;
        }
    }

    /**
     * 播放状态回调
     */
    private Handler playerStateHandler = new Handler() {
        // These values persist across messages. connectStarted marks the first "connecting"
        // status, and connectStartTime first holds the start time and is later overwritten with
        // the elapsed time.
        private long connectStartTime = 0;
        private boolean connectStarted = false;

        @Override
        public void handleMessage(Message msg) {
            // One packed status word. For example, 0x00400006 gives speed 0x40 = 64 KB/S from the
            // upper 16 bits and status 6 (playing) from the low 12 bits.
            int liveViewStatus2 = livestream.getLiveViewStatus2();
            int speedIndex = (0xffff & (liveViewStatus2 >> 16));
            // The speed is reported on every message, whatever the status.
            StatsReporter.getInstance().reportSpeed(anchorId, speedIndex);
            speedText = Integer.toString(speedIndex) + " KB/S";
            statusText = "";
            playerStatus = (0xfff & liveViewStatus2);
            switch (playerStatus) {
                case 0:
                    statusText = "NULL ";
                    setLoadingVisible(true);
                    break;
                case 1:
                    statusText = "initted ";
                    speedText = "";
                    setLoadingVisible(true);
                    break;
                case 2:
                    statusText = "connecting ";
                    speedText = "";
                    setLoadingVisible(true);
                    break;
                case 3:
                    statusText = "connected ";
                    setLoadingVisible(true);
                    break;
                // Playing hides the loading views and any offline recommendation panel that is
                // showing.
                case 6:
                    statusText = "playing ";
                    setLoadingVisible(false);
                    if (anchorList != null) {
                        anchorList.hide();
                    }
                    break;
                // Disconnected and freed leave the loading views as they are.
                case 7:
                    statusText = "disconnected";
                    speedText = "";
                    break;
                case 8:
                    statusText = "stopping";
                    speedText = "";
                    setLoadingVisible(true);
                    break;
                case 9:
                    statusText = "stopped ";
                    speedText = "";
                    // A stop clears the timing flag, so the next "connecting" status starts a new
                    // measurement.
                    connectStarted = false;
                    setLoadingVisible(true);
                    break;
                case 10:
                    statusText = "freed ";
                    speedText = "";
                    break;
                case 11:
                    statusText = "empty data";
                    break;
                default:
                    statusText = "";
                    speedText = "";
                    break;
            }

            if (speedText != "") {
                statusText = statusText + "    speed: " + speedText;
            }

            // Only the first status 2 after a reset records the start time. Repeated connecting
            // messages do not move it.
            if (playerStatus == 2 && !connectStarted) {
                connectStartTime = System.currentTimeMillis();
                connectStarted = true;
            }

            if (connectStarted && playerStatus == 6) {
                connectStarted = false;
                // For example, status 2 arriving at t=1000 ms and status 6 at t=3500 ms gives a
                // connection time of 2500 ms, which is appended to statusText.
                connectStartTime = System.currentTimeMillis() - connectStartTime;
                statusText = statusText + "   连接时间（ms）： " + connectStartTime;
                AppLog.verbose("ffff", "   连接时间（ms）： " + connectStartTime);
            }
            AppLog.info("ffff", "--------视频状态-----" + playerStatus);
        }
    };

    //显示或隐藏加载中的界面
    private void setLoadingVisible(boolean b) {
        // Also tells the activity whether video is currently showing. All four loading views
        // switch together.
        if (b) {
            activity.setVideoShowing(false);
            loadingTitle.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            progressBg.setVisibility(View.VISIBLE);
            videoBg.setVisibility(View.VISIBLE);
        } else {
            activity.setVideoShowing(true);
            loadingTitle.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            progressBg.setVisibility(View.GONE);
            videoBg.setVisibility(View.GONE);
        }
    }


    public boolean hasRenderer() {
        return renderer != null;
    }

    public void showAnchorList(List<AnchorBean> anchorBeans) {
        showAnchorPanel();
        // The recommendation view is created on first use inside videoLayout and then reused for
        // later lists.
        if (anchorList == null) {
            anchorList = new OfflineRecommendView(activity, videoLayout);
        }
        anchorList.setRecommendAnchors(anchorBeans);
    }

    public void showAnchorPanel() {
        // Hiding the loading views makes the recommendation panel the visible layer. The overlay
        // is then raised again so it stays above the panel.
        setLoadingVisible(false);
        if (anchorList == null) {
            anchorList = new OfflineRecommendView(activity, videoLayout);
        }
        anchorList.show();
        videoLayout.bringChildToFront(expParentLayout);
    }

    public void hideAnchorPanel() {
        // Hiding the panel brings back the loading views until a "playing" status hides them
        // again.
        setLoadingVisible(true);
        if (anchorList != null) {
            anchorList.hide();
        }
        videoLayout.bringChildToFront(expParentLayout);
    }

    public void startPlayer(int domainIndex, String playUrl) {
        if (hasRenderer()) {
            this.playUrl = playUrl;
            this.domainIndex = domainIndex;
            // The handler is registered before init, so status messages from setup and connection
            // reach this view. Without a renderer, nothing is started.
            livestream.setPlayerStateHandler(playerStateHandler);
            livestream.init(domainIndex, this.playUrl, renderer);
            startPlay();
            playing = true;
        } else {
            playing = false;
        }
    }

    public void startPlay() {
        try {
            AppLog.verbose("vvvv", "startPlay");
            // Path and surface are set again before every play call, using the stored domainIndex
            // and playUrl. Player exceptions are only printed.
            livestream.setVideoPath(domainIndex, playUrl);
            livestream.setSurfaceView(renderer);
            livestream.playVideo();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopPlay(boolean releaseRes) {
        try {
            AppLog.verbose("vvvv", "stopPlay");
            livestream.stopVideo();

            // Passing true also detaches the status handler, so no further status messages arrive
            // after the stop.
            if (releaseRes) {
                livestream.setPlayerStateHandler(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static because livestream is driven through static calls. It detaches the handler before
     * freeing the player.
     */
    public static void freePlayer() {
        try {
            livestream.setPlayerStateHandler(null);
            livestream.free();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 重新设置播放地址并重新开始播放
     */
    public void resetPlayer(int domainIndex, String playUrl) {
        this.playUrl = playUrl;
        this.domainIndex = domainIndex;
        try {
            AppLog.verbose("rgy", "resetPlayer ---> domain_idx->" + domainIndex + " url->" + playUrl);
            setLoadingVisible(true);
            // Stops the stream and detaches the handler, then drops any status messages still
            // queued so they cannot change the UI for the old stream. startPlayer then attaches
            // the handler again with the new address.
            livestream.stopVideo();
            livestream.setPlayerStateHandler(null);
            playerStateHandler.removeCallbacksAndMessages(null);
            startPlayer(this.domainIndex, this.playUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void onResume() {
    }

    public void onPause() {
        // Pauses the GL surface and then stops playback with release, which also detaches the
        // status handler.
        if (renderer != null) {
            renderer.onPause();
        }
        stopPlay(true);
    }
}
