/*
 * Runs a live room screen. It builds the overlay panels and the video layer, starts the stream
 * through message 5 on the shared handler, and opens a chat socket connection in loadData. Most UI
 * changes arrive as events in onLiveEvent. It drops events that come too close together, then
 * tells each panel to show or hide, passing a third argument of 0, 200, 300 or 400. Panels
 * declared outside this class (phiveHelper, roomHelper, chatManager, infoHelper, tipBar,
 * comboGiftPanel, sendHelper) are driven alongside the panels built here. onPause, onResume and
 * finish stop, restart or release the player through needRefresh and by setting phiveVideo to
 * null.
 */
package com.cydero.m95xiu;

import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.live.level.LevelConfig.ViewVisibilityState;
import com.cydero.m95xiu.phive.AnchorAudiencePanel;
import com.cydero.m95xiu.phive.AnchorPresenter;
import com.cydero.m95xiu.phive.AudienceRankPanel;
import com.cydero.m95xiu.phive.BubbleEffectPanel;
import com.cydero.m95xiu.phive.CandyPaintorPanel;
import com.cydero.m95xiu.phive.EntrancePresenter;
import com.cydero.m95xiu.phive.KnightOpenPanel;
import com.cydero.m95xiu.phive.MenuPanel;
import com.cydero.m95xiu.phive.PopActivityPresenter;
import com.cydero.m95xiu.phive.VideoLayer;
import com.cydero.m95xiu.phive.PhiveOverlayPanel;
import com.cydero.m95xiu.phive.anchor.DanmuSettings.PhiveEventType;
import com.cydero.m95xiu.phive.anchor.PhiveSocketHandler;
import com.cydero.m95xiu.phive.chat.ChatHandler;
import com.cydero.m95xiu.util.AppLog;
import com.cydero.m95xiu.util.AppPreferences;

public class PhiveRoomActivity extends PhiveBaseActivity {

	private MenuPanel phiveMenu;
	private VideoLayer phiveVideo;
	private AnchorPresenter phiveInfo;
	private AudienceRankPanel phiveRanking;
	private AnchorAudiencePanel phiveAudience;
	protected CandyPaintorPanel phiveChatRoom;
	private BubbleEffectPanel phiveActivityPanel;
	private View shortcutGiftView;// 进入送礼界面快捷按钮
	/**
	 * Written only at the end of onLiveEvent, so an event dropped by the 300 ms throttle leaves
	 * both this field and lastActionTime unchanged.
	 */
	private PhiveEventType actionType; // 上一次处理的事件
	private long lastActionTime; // 上一次处理事件的时间
	public int userInfoSource; // 1: 用户信息框由排行榜打开


	private PopActivityPresenter phiveActivityEntry;
	private KnightOpenPanel phiveGiftBar;
	private EntrancePresenter phiveEntrance;

	@Override
	public boolean handleMessage(Message arg0) {
		switch (arg0.what) {
		case 5:
			if (phiveVideo != null && !giftStore.isHidden()) {
				if(phiveVideo.isReady()){
					phiveVideo.startPlayer(anchorInfo.domain_idx, roomName);
				} else{
					// Posts the same what again after 200 ms. The retry chain ends only when the
					// player starts, phiveVideo becomes null or giftStore reports hidden.
					handler.sendEmptyMessageDelayed(arg0.what, 200);
				}
			}
			break;
		}

		return super.handleMessage(arg0);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppLog.error("rgy", "onCreate");
		pageName = "手机直播间";
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phive_room);
		// initViews must come after setContentView because it finds views by id in this layout.
		initViews();

		// Prefixes the anchor id with app/p, e.g. anchorId 123 gives app/p123. Message 5 and
		// initApp both read it, so it must be set before the delayed message fires.
		roomName = String.format("app/p%s", anchorInfo.anchorId);

		if (handler != null) {
			// The first start waits 100 ms, or 1000 ms when the room was opened from a
			// notification. After that, message 5 keeps retrying on its own until the player is
			// ready.
			long delay = 100;
			if (openFromNotification) {
				delay = 1000;
			}
			handler.sendEmptyMessageDelayed(5, delay);
		}
	}

    @Override
    protected void initViews() {
        super.initViews();

		phiveMenu = new MenuPanel(this);
		phiveVideo = new VideoLayer(this);
		phiveInfo = new AnchorPresenter(this);
		phiveRanking = new AudienceRankPanel(this);
		phiveAudience = new AnchorAudiencePanel(this);
        phiveChatRoom = new CandyPaintorPanel(this);
        phiveActivityPanel = new BubbleEffectPanel(this);
        phiveActivityEntry = new PopActivityPresenter(this);
        phiveEntrance = new EntrancePresenter(this);

		phiveGiftBar = new KnightOpenPanel(this);
		shortcutGiftView = findViewById(R.id.iv_shortcut_gift);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the stream while the room is not in front; needRefresh makes onResume queue
		// message 5 to start it again. finish() nulls phiveVideo first, so it is skipped there.
		if (phiveVideo != null && !needRefresh) {
			phiveVideo.stopPlay(true);
			needRefresh = true;
		}
	}

	@Override
	protected void onResume() {
		// After a pause the player start is re-queued through message 5; super.onResume then
		// clears needRefresh.
		if (phiveVideo != null && needRefresh && handler != null) {
			 handler.sendEmptyMessageDelayed(5, 200);
		}
		super.onResume();
	}

	@Override
	public void finish() {
		if (phiveVideo != null) {
			phiveVideo.onPause();
			phiveVideo.releasePlayer();
			phiveVideo = null;
		}
		super.finish();
	}

	@Override
	public boolean onTouch(View containView, MotionEvent event) {
		return super.onTouch(containView, event);
	}

	// ------socket
	@Override
	public void loadData() {
		if (player == null) {
			player = new ChatHandler("chat.live.example", 3016, AppPreferences
					.getInstance().getUser().getuSessionId(), ""
					+ AppPreferences.getInstance().getUser().getuId(), "p"
					+ anchorInfo.anchorId);
			// socketState starts at 3. showLoading rebuilds the connection when the state reads 2.
			player.socketState = 3;

			// The socket handler gets this activity and the connection. It is then registered as
			// the connection's listener so incoming events reach it.
			chatHelper = new PhiveSocketHandler(this, player);
			player.setListener(chatHelper);

		}
	}

	@Override
	public void showLoading() {
		// player must be nulled before loadData runs, because loadData's null check would
		// otherwise keep the released object.
		if (player != null && player.socketState == 2) {
			player.release();
			player = null;
			loadData();
		}
	}

	public void initApp() {
		// Resets the player with the same domain index and room name that message 5 uses for the
		// first start.
		phiveVideo.resetPlayer(anchorInfo.domain_idx, roomName);
	}

	@Override
	public boolean onLiveEvent(PhiveEventType type) {
		boolean stop = false;

		if (actionType == PhiveEventType.PAE_VIDEO
				|| type == PhiveEventType.LAE_AUD_INFO
				|| System.currentTimeMillis() - lastActionTime >= 300) {
			lastActionTime = System.currentTimeMillis();
		} else {
			return true;
		}

		switch (type) {
		case LAE_MESSAGE:
            phiveHelper.onVisibilityChanged2(ViewVisibilityState.AE_IN_VISIABLE, type, 0);
            break;
		case LAE_LOGIN:
			// Hides every registered panel except the video layer, then hides the entrance
			// presenter by a separate call.
			for (PhiveOverlayPanel v : lifecycleListeners) {
                if (v != phiveVideo) {
                    v.onVisibilityChanged2(ViewVisibilityState.AE_IN_VISIABLE,
                            type, 0);
                }
            }
			phiveEntrance.onVisibilityChanged2(ViewVisibilityState.AE_IN_VISIABLE, type, 0);
            if (phiveView != null) {
                // When phiveHelper is showing, the login view is set visible 400 ms later instead
                // of at once.
                final boolean delayHide = phiveHelper != null && phiveHelper.isShown();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        phiveView.setLiveState(ViewVisibilityState.AE_VISIABLE);
                    }
                }, delayHide ? 400 : 0);
            }
            setGiftShortcutVisible(false);
			break;
		case LAE_CLEAR_IN:
			for (PhiveOverlayPanel v : lifecycleListeners) {
                if (v != phiveVideo) {
                    v.onVisibilityChanged2(ViewVisibilityState.AE_IN_VISIABLE,
                            type, 0);
					setGiftShortcutVisible(false);
                }
            }
			phiveEntrance.onVisibilityChanged2(ViewVisibilityState.AE_IN_VISIABLE, type, 0);
			break;
		case LAE_CLEAR_VI_EXCLUDE_MENU:
			// Shows every registered panel except the six listed here, which keep their current
			// state.
			for (PhiveOverlayPanel v : lifecycleListeners) {
                if (v != phiveHelper && v!=phiveAudience && v!=roomHelper
                        && v != chatManager && v != phiveMenu && v != phiveGiftBar) {
                    v.onVisibilityChanged2(ViewVisibilityState.AE_VISIABLE,
                            type, 0);
                }
            }
			break;
		// Restores the main room layout. The menu gets 300, info, ranking and entrance get 200,
		// the combo gift and chat panels get 400, and the tip bar and activity panel get 0. The
		// login view is hidden and the gift shortcut is shown.
		case PAE_VIDEO:
            phiveHelper.onVisibilityChanged2(ViewVisibilityState.AE_IN_VISIABLE, type, 0);
            phiveMenu.onVisibilityChanged2(ViewVisibilityState.AE_VISIABLE, type, 300);
			phiveInfo.onVisibilityChanged2(ViewVisibilityState.AE_VISIABLE, type, 200);
			phiveRanking.onVisibilityChanged2(ViewVisibilityState.AE_VISIABLE, type, 200);
            comboGiftPanel.onVisibilityChanged2(ViewVisibilityState.AE_VISIABLE, type, 400);
			phiveChatRoom.onVisibilityChanged2(ViewVisibilityState.AE_VISIABLE, type, 400);
            tipBar.onVisibilityChanged2(ViewVisibilityState.AE_VISIABLE, type, 0);
			phiveActivityPanel.onVisibilityChanged2(ViewVisibilityState.AE_VISIABLE, type, 0);
			phiveEntrance.onVisibilityChanged2(ViewVisibilityState.AE_VISIABLE, type, 200);
            if (phiveView != null) {
                phiveView.setLiveState(ViewVisibilityState.AE_IN_VISIABLE);
            }
			// If roomHelper was showing, messageFlag picks what replaces it: 1 shows infoHelper, 0
			// shows phiveAudience, and 2 shows neither. Otherwise phiveAudience is hidden.
			// roomHelper itself is hidden right after.
			if (roomHelper.isShown()) {
				if (messageFlag == 1) {
			        infoHelper.onVisibilityChanged2(ViewVisibilityState.AE_VISIABLE, type, 0);
				} else if (messageFlag == 0) {
					phiveAudience.onVisibilityChanged2(ViewVisibilityState.AE_VISIABLE, type, 0);
				} else if (messageFlag == 2) {

				}
			} else {
                phiveAudience.onVisibilityChanged2(ViewVisibilityState.AE_IN_VISIABLE, type, 0);
			}

            roomHelper.onVisibilityChanged2(ViewVisibilityState.AE_IN_VISIABLE, type, 0);
			// chatManager is created by initChatManager, which runs in the gift and activity
			// cases, so it can still be null here.
			if (chatManager != null) {
                chatManager.onVisibilityChanged2(ViewVisibilityState.AE_IN_VISIABLE, type, 0);
			}

			if (phiveActivityEntry != null) {
				phiveActivityEntry.onVisibilityChanged2(ViewVisibilityState.AE_IN_VISIABLE, type, 0);
			}
			if (infoHelper != null) {
                infoHelper.onVisibilityChanged2(ViewVisibilityState.AE_IN_VISIABLE, type, 0);
			}

			phiveGiftBar.onVisibilityChanged2(ViewVisibilityState.AE_IN_VISIABLE, type, 0);
			setGiftShortcutVisible(true);
			break;
		case PAE_RANGKING:
			// Shows infoHelper together with the chat, combo gift, send and tip panels, and hides
			// phiveHelper, chatManager and phiveGiftBar.
			infoHelper.onVisibilityChanged2(ViewVisibilityState.AE_VISIABLE, type, 0);
			if (chatManager != null) {
				chatManager.onVisibilityChanged2(ViewVisibilityState.AE_IN_VISIABLE, type, 0);
			}

			phiveChatRoom.onVisibilityChanged2(ViewVisibilityState.AE_VISIABLE, type, 0);
            comboGiftPanel.onVisibilityChanged2(ViewVisibilityState.AE_VISIABLE, type, 0);
            sendHelper.onVisibilityChanged2(ViewVisibilityState.AE_VISIABLE, type, 0);
			tipBar.onVisibilityChanged2(ViewVisibilityState.AE_VISIABLE, type, 0);
			phiveMenu.onVisibilityChanged2(ViewVisibilityState.AE_VISIABLE, type, 300);
            phiveHelper.onVisibilityChanged2(ViewVisibilityState.AE_IN_VISIABLE, type, 0);
			phiveGiftBar.onVisibilityChanged2(ViewVisibilityState.AE_IN_VISIABLE, type, 0);
			break;
		case PAE_INPUT:
            // phiveHelper is the only panel this case shows; every other panel it touches, and the
            // gift shortcut, is hidden.
            roomHelper.onVisibilityChanged2(ViewVisibilityState.AE_IN_VISIABLE, type, 0);
			phiveAudience.onVisibilityChanged2(ViewVisibilityState.AE_IN_VISIABLE, type, 0);
			phiveMenu.onVisibilityChanged2(ViewVisibilityState.AE_IN_VISIABLE, type, 0);
            phiveHelper.onVisibilityChanged2(ViewVisibilityState.AE_VISIABLE, type, 0);
			phiveInfo.onVisibilityChanged2(ViewVisibilityState.AE_IN_VISIABLE, type, 200);
			phiveRanking.onVisibilityChanged2(ViewVisibilityState.AE_IN_VISIABLE, type, 200);
            comboGiftPanel.onVisibilityChanged2(ViewVisibilityState.AE_IN_VISIABLE, type, 0);
			phiveChatRoom.onVisibilityChanged2(ViewVisibilityState.AE_IN_VISIABLE, type, 0);
			phiveActivityPanel.onVisibilityChanged2(ViewVisibilityState.AE_IN_VISIABLE, type, 0);
			phiveEntrance.onVisibilityChanged2(ViewVisibilityState.AE_IN_VISIABLE, type, 200);
			phiveGiftBar.onVisibilityChanged2(ViewVisibilityState.AE_IN_VISIABLE, type, 0);
			setGiftShortcutVisible(false);
			break;
		case PAE_INPUT_KEYBOARD_HIDE:
            phiveHelper.onVisibilityChanged2(ViewVisibilityState.AE_IN_VISIABLE, type, 0);
			phiveInfo.onVisibilityChanged2(ViewVisibilityState.AE_VISIABLE, type, 200);
			phiveRanking.onVisibilityChanged2(ViewVisibilityState.AE_VISIABLE, type, 200);
			phiveEntrance.onVisibilityChanged2(ViewVisibilityState.AE_VISIABLE, type, 200);
            comboGiftPanel.onVisibilityChanged2(ViewVisibilityState.AE_VISIABLE, type, 400);
			// Keeps the chat panel hidden when this event follows PAE_INPUT_GIFT. At this point
			// lastActionTime already holds the current time, set at the top of the method.
			if (actionType != PhiveEventType.PAE_INPUT_GIFT || System.currentTimeMillis() - lastActionTime >= 1000) {
				phiveChatRoom.onVisibilityChanged2(ViewVisibilityState.AE_VISIABLE, type, 400);
			}
			phiveActivityPanel.onVisibilityChanged2(ViewVisibilityState.AE_VISIABLE, type, 0);
			// The menu comes back only when chatManager is absent or not showing.
			if (chatManager != null && chatManager.isShown()) {

			} else {
				phiveMenu.onVisibilityChanged2(ViewVisibilityState.AE_VISIABLE, type, 0);
			}
			setGiftShortcutVisible(true);
			break;

		case PAE_GIFT:
			// initChatManager must run before chatManager is used below, since the field can still
			// be null at this point.
			initChatManager();
			phiveMenu.onVisibilityChanged2(ViewVisibilityState.AE_IN_VISIABLE, type, 0);
            phiveHelper.onVisibilityChanged2(ViewVisibilityState.AE_IN_VISIABLE, type, 0);
			phiveAudience.onVisibilityChanged2(ViewVisibilityState.AE_IN_VISIABLE, type, 0);
			tipBar.onVisibilityChanged2(ViewVisibilityState.AE_IN_VISIABLE, type, 0);
            roomHelper.onVisibilityChanged2(ViewVisibilityState.AE_IN_VISIABLE, type, 0);
			phiveGiftBar.onVisibilityChanged2(ViewVisibilityState.AE_IN_VISIABLE, type, 0);
            chatManager.onVisibilityChanged2(ViewVisibilityState.AE_VISIABLE, type, 0);
			phiveChatRoom.onVisibilityChanged2(ViewVisibilityState.AE_IN_VISIABLE, type, 0);
			break;
		case PAE_INPUT_GIFT:
            // Shows info, ranking, chatManager and combo gift, and hides the menu, chat, tip bar
            // and knight panel. The chat panel and combo gift both get 400.
            phiveHelper.onVisibilityChanged2(ViewVisibilityState.AE_IN_VISIABLE, type, 0);
			phiveInfo.onVisibilityChanged2(ViewVisibilityState.AE_VISIABLE, type, 0);
			phiveRanking.onVisibilityChanged2(ViewVisibilityState.AE_VISIABLE, type, 0);
			initChatManager();
			chatManager.onVisibilityChanged2(ViewVisibilityState.AE_VISIABLE, type, 0);
			phiveMenu.onVisibilityChanged2(ViewVisibilityState.AE_IN_VISIABLE, type, 0);
			if (infoHelper != null) {
				infoHelper.onVisibilityChanged2(ViewVisibilityState.AE_IN_VISIABLE, type, 0);
			}
			phiveGiftBar.onVisibilityChanged2(ViewVisibilityState.AE_IN_VISIABLE, type, 0);
            comboGiftPanel.onVisibilityChanged2(ViewVisibilityState.AE_VISIABLE, type, 400);
			phiveChatRoom.onVisibilityChanged2(ViewVisibilityState.AE_IN_VISIABLE, type, 400);
            tipBar.onVisibilityChanged2(ViewVisibilityState.AE_IN_VISIABLE, type, 0);
			break;

		case PAE_AUDIENCE:
			phiveAudience.onVisibilityChanged2(ViewVisibilityState.AE_VISIABLE, type, 0);
            phiveHelper.onVisibilityChanged2(ViewVisibilityState.AE_IN_VISIABLE, type, 0);
			phiveGiftBar.onVisibilityChanged2(ViewVisibilityState.AE_IN_VISIABLE, type, 0);
            infoHelper.onVisibilityChanged2(ViewVisibilityState.AE_IN_VISIABLE, type, 0);
            roomHelper.onVisibilityChanged2(ViewVisibilityState.AE_IN_VISIABLE, type, 0);
			break;
		case LAE_AUD_INFO:
            // roomHelper gets 400 when phiveHelper is showing, else 0. This event always passes
            // the throttle.
            roomHelper.onVisibilityChanged2(ViewVisibilityState.AE_VISIABLE, type, phiveHelper.isShown() ? 400 : 0);
			phiveAudience.onVisibilityChanged2(ViewVisibilityState.AE_IN_VISIABLE, type, 0);
			if (infoHelper != null) {
                infoHelper.onVisibilityChanged2(ViewVisibilityState.AE_IN_VISIABLE, type, 0);
			}
			phiveGiftBar.onVisibilityChanged2(ViewVisibilityState.AE_IN_VISIABLE, type, 0);
			break;
		case LAE_OPEN_ACTIVITE:
			// Works as a toggle. If the entrance is not opened, the activity presenter is shown
			// and the other side panels are hidden. If it is opened, only the activity presenter
			// is hidden.
			if (!phiveEntrance.isOpened()) {
                phiveActivityEntry.onVisibilityChanged2(ViewVisibilityState.AE_VISIABLE, type, 0);
                initChatManager();
                chatManager.onVisibilityChanged2(ViewVisibilityState.AE_IN_VISIABLE, type, 0);
                phiveAudience.onVisibilityChanged2(ViewVisibilityState.AE_IN_VISIABLE, type, 0);
                roomHelper.onVisibilityChanged2(ViewVisibilityState.AE_IN_VISIABLE, type, 0);
                phiveHelper.onVisibilityChanged2(ViewVisibilityState.AE_IN_VISIABLE, type, 0);
                infoHelper.onVisibilityChanged2(ViewVisibilityState.AE_IN_VISIABLE, type, 0);
                phiveGiftBar.onVisibilityChanged2(ViewVisibilityState.AE_IN_VISIABLE, type, 0);
			} else {
				phiveActivityEntry.onVisibilityChanged2(ViewVisibilityState.AE_IN_VISIABLE, type, 0);
			}
			break;
		case LAE_OPEN_KNIGHT:
			// Toggles the knight panel by its isShown2 state, then shows the chat-side panels and
			// the menu (with 300).
			if (!phiveGiftBar.isShown2()) {
				phiveGiftBar.onVisibilityChanged2(ViewVisibilityState.AE_VISIABLE, type, 0);
			} else {
				phiveGiftBar.onVisibilityChanged2(ViewVisibilityState.AE_IN_VISIABLE, type, 0);
			}
			infoHelper.onVisibilityChanged2(ViewVisibilityState.AE_IN_VISIABLE, type, 0);
			chatManager.onVisibilityChanged2(ViewVisibilityState.AE_IN_VISIABLE, type, 0);
			phiveChatRoom.onVisibilityChanged2(ViewVisibilityState.AE_VISIABLE, type, 0);
            comboGiftPanel.onVisibilityChanged2(ViewVisibilityState.AE_VISIABLE, type, 0);
            sendHelper.onVisibilityChanged2(ViewVisibilityState.AE_VISIABLE, type, 0);
			tipBar.onVisibilityChanged2(ViewVisibilityState.AE_VISIABLE, type, 0);
			phiveMenu.onVisibilityChanged2(ViewVisibilityState.AE_VISIABLE, type, 300);
            phiveHelper.onVisibilityChanged2(ViewVisibilityState.AE_IN_VISIABLE, type, 0);
            phiveActivityEntry.onVisibilityChanged2(ViewVisibilityState.AE_IN_VISIABLE, type, 0);
			phiveAudience.onVisibilityChanged2(ViewVisibilityState.AE_IN_VISIABLE, type, 0);
			break;
		case LAE_CLEAR_VI:
			// Shows every registered panel except the seven listed here, then shows the gift
			// shortcut and the entrance.
			for (PhiveOverlayPanel v : lifecycleListeners) {
                if (v != phiveHelper && v!=phiveAudience && v!=roomHelper
                        && v != chatManager && v != phiveActivityEntry && v != infoHelper && v!= phiveGiftBar) {
                    v.onVisibilityChanged2(ViewVisibilityState.AE_VISIABLE,
                            type, 0);
                }
            }
			setGiftShortcutVisible(true);
			phiveEntrance.onVisibilityChanged2(ViewVisibilityState.AE_VISIABLE, type, 0);
			break;
		case LAE_GIFT_HIDE:
            tipBar.onVisibilityChanged2(ViewVisibilityState.AE_VISIABLE, type, 0);
			phiveMenu.onVisibilityChanged2(ViewVisibilityState.AE_VISIABLE, type, 300);
			phiveChatRoom.onVisibilityChanged2(ViewVisibilityState.AE_VISIABLE, type, 0);
			break;
		}
		// Records the handled event for the next call's throttle and for the
		// PAE_INPUT_KEYBOARD_HIDE check. Event types with no case here are recorded too.
		actionType = type;

		return stop;
	}

	/**
	 * The shortcut becomes visible only when shown is true and the login view is not shown. The
	 * return value is true in that case even when shortcutGiftView is null.
	 */
	public boolean setGiftShortcutVisible(boolean shown) {
        boolean showing = false;
		if (shown && !phiveView.isLoginShown()) {
			if (shortcutGiftView != null) {
				shortcutGiftView.setVisibility(View.VISIBLE);
			}
            showing = true;
		} else {
			if (shortcutGiftView != null) {
				shortcutGiftView.setVisibility(View.GONE);
			}
		}
        return showing;
	}


	@Override
	public boolean isPlaying() {
		// Reads the menu's clear mode; it is false before initViews creates the menu.
		return phiveMenu != null && phiveMenu.isClearMode();
	}

	@Override
	public void onKeyboardChanged(boolean shown) {
		if (phiveMenu != null) {
            phiveMenu.setClearMode(shown);
		}
	}

	@Override
	public void startPlayer() {
		if (phiveAudience != null) {
            phiveAudience.refreshAnchorInfo();
		}
	}

	@Override
	public void onPageSelected(int id) {
		if (phiveInfo != null) {
			phiveInfo.setAudienceCount(id);
		}
	}

	@Override
	public void stopPlayer() {
		if (phiveInfo != null) {
			phiveInfo.updateWatchButton();
		}
	}

	@Override
	public void releaseResources() {
		if (phiveInfo != null) {
			phiveInfo.refreshKnightButton();
		}
	}

	public void refreshRoom() {
		// Only releases the player. Unlike finish, it keeps the phiveVideo reference, so initApp
		// can later reset it with the room name.
		phiveVideo.releasePlayer();

	}

    /**
     * This and the following accessors return null before initViews; getVideoPanel also returns
     * null after finish.
     */
    public AudienceRankPanel getRankingPanel() {
        return phiveRanking;
    }

    public VideoLayer getVideoPanel() {
        return phiveVideo;
    }

    public AnchorPresenter getInfoPanel() {
        return phiveInfo;
    }

    public AnchorAudiencePanel getAudiencePanel() {
        return phiveAudience;
    }

    public CandyPaintorPanel getChatPanel() {
        return phiveChatRoom;
    }

}
