/*
 * The anchor-side screen of a phone live room: it inflates its layout, builds its panels and a
 * studio session, then opens one connection per room whose listener turns server commands into
 * calls routed through this activity. User actions arrive as event types in onLiveEvent, which
 * drops rapid repeats and then shows or hides a fixed set of panels for each type. Activity
 * lifecycle steps switch the session between active and inactive, post the anchor's private
 * announcement when the window regains focus, and release the session and camera on finish. Most
 * connection callbacks are empty; the rest refresh the audience panel, chat input buttons or the
 * tip bar.
 */
package com.cydero.m95xiu;

import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.cj.lib.app.log.Logger;
import com.cj.lib.app.http.HttpClient.HttpListener;
import com.cj.lib.app.http.HttpClient.RequestParams;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.live.model.OperationMessage;
import com.cydero.m95xiu.live.model.AudienceInfo;
import com.cydero.m95xiu.live.model.LiveStatus;
import com.cydero.m95xiu.live.model.SeatUser;
import com.cydero.m95xiu.live.model.UserInfo2;
import com.cydero.m95xiu.live.level.LevelConfig.ViewVisibilityState;
import com.cydero.m95xiu.phive.PopActivityPresenter;
import com.cydero.m95xiu.phive.EntrancePresenter;
import com.cydero.m95xiu.phive.AnchorPresenter;
import com.cydero.m95xiu.phive.PhiveCameraController;
import com.cydero.m95xiu.phive.AudienceRankPanel;
import com.cydero.m95xiu.phive.AnchorAudiencePanel;
import com.cydero.m95xiu.phive.KnightOpenPanel;
import com.cydero.m95xiu.phive.PhiveOverlayPanel;
import com.cydero.m95xiu.phive.anchor.DanmuSettings.PhiveEventType;
import com.cydero.m95xiu.phive.studio.PhiveBeautyPanel;
import com.cydero.m95xiu.phive.studio.PhiveStudioBalanceActivity;
import com.cydero.m95xiu.phive.studio.PhiveStudioCallback;
import com.cydero.m95xiu.phive.studio.PhiveStudioConnection;
import com.cydero.m95xiu.phive.studio.PhiveStudioPanel;
import com.cydero.m95xiu.phive.studio.PhiveStudioSession;
import com.cydero.m95xiu.phive.MenuPanel;
import com.cydero.m95xiu.util.AppPreferences;
import com.cydero.m95xiu.util.ApiRequest;
import com.cydero.m95xiu.util.GameConfig;
import com.cydero.m95xiu.util.AndroidUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 手机直播房间主类
 */
public class PhiveStudioActivity extends PhiveBaseActivity implements PhiveStudioCallback.StudioListener {

	private MenuPanel menuPanel;
	private PhiveCameraController cameraController;
	private AnchorPresenter chatInputController;
	private AudienceRankPanel giftController;
	private AnchorAudiencePanel audiencePanel;
	private PopActivityPresenter popActivityPresenter;
	private EntrancePresenter entrancePresenter;
	private KnightOpenPanel knightOpenPanel;
	private PhiveBeautyPanel beautyPanel;
	private PhiveStudioPanel studioPanel;
	/**直播间会话信息*/
	private PhiveStudioSession studioSession;
	private PhiveStudioCallback studioCallback;
	/**
	 * Time of the last action that passed the throttle in onLiveEvent, in milliseconds since the
	 * epoch.
	 */
	private long lastActionTime;
	private boolean created;
	/**
	 * Set between onPause and onResume; while true, a focus gain does not resend the private
	 * announcement.
	 */
	private boolean isPaused;

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		}
		return super.handleMessage(msg);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		EventBus.getDefault();
		Logger.log("devtag", "onCreate");
		created=true;
		pageName="手机直播间录制端";
		// Both fields are assigned before super.onCreate runs.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phive_studio);
		// Called only after setContentView, so the layout is already inflated when the panels are
		// built.
		initViews();
	}
	@Override
	protected void initViews() {
		// The session is created before super.initViews runs.
		studioSession=new PhiveStudioSession(this);
		super.initViews();
		Bundle bundle=getIntent().getExtras();
		if(bundle!=null)
			bundle.getInt("CAMERA_FLAG",1);
		cameraController=new PhiveCameraController(this,1);
		menuPanel=new MenuPanel(this);
		chatInputController=new AnchorPresenter(this);
		giftController=new AudienceRankPanel(this);
		audiencePanel=new AnchorAudiencePanel(this);
		popActivityPresenter=new PopActivityPresenter(this);
		entrancePresenter=new EntrancePresenter(this);
		knightOpenPanel=new KnightOpenPanel(this);
		beautyPanel=new PhiveBeautyPanel(this);
		// Each panel takes this activity as its argument; onLiveEvent and the getters below depend
		// on these fields being set.
		studioPanel=new PhiveStudioPanel(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		isPaused=true;
	}
	/**
	 * Reactivates the session that onStop deactivated when the activity was stopped without
	 * finishing.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		isPaused=false;
		if(studioSession!=null)
			studioSession.setActive(true);
	}
	@Override
	protected void onStop() {
		super.onStop();
		// A stop that isn't a finish only pauses the session, keeping it for onResume; a finishing
		// stop stops the camera at once.
		if(!isFinishing()&&studioSession!=null){
			studioSession.setActive(false);
		}
		if(isFinishing()&&cameraController!=null){
			cameraController.stopCamera();
		}
		// If the balance activity is on top when this one stops, this activity finishes itself
		// too.
		if(AndroidUtils.isActivityTopmost(this,PhiveStudioBalanceActivity.class.getName())){
			finish();
		}
	}
	@Override
	public void finish() {
		// The session and camera controller are released and set to null, so the null checks in
		// onStop, onResume and onDestroy skip them from then on.
		super.finish();
		if(studioSession!=null){
			studioSession.release();
			studioSession=null;
		}
		if(cameraController!=null){
			cameraController.stopCamera();
			cameraController.destroy();
			cameraController=null;
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Runs on every focus gain while not paused, so the announcement is posted again each time
		// the window comes back to the front.
		if(!isPaused&&hasFocus){
			sendPrivateAnnounce();
		}
		super.onWindowFocusChanged(hasFocus);
	}
	/**销毁时停止摄像头*/
	@Override
	protected void onDestroy() {
		// After finish() has run the controller is already null, so this only stops the camera
		// when the activity is destroyed by another path.
		if(cameraController!=null){
			cameraController.stopCamera();
		}
		super.onDestroy();
	}

	@Override
	public void onCommand(OperationMessage command) {
		// studioCallback is only created in loadData, so commands must not reach this method
		// before loadData has run.
		studioCallback.handleCommand(command);
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return super.onTouch(v, event);
	}

	@Override
	public void loadData() {
		// A connection is built only once. The room id is "p" followed by the anchor id, and
		// socketState starts at 3 for this recording client, as in the room.
		if(player==null){
			player=new PhiveStudioConnection(GameConfig.baseUrl,GameConfig.appKey,AppPreferences.getInstance().getUser().getuSessionId(),AppPreferences.getInstance().getUser().getuId()+"","p"+anchorInfo.anchorId);
			player.socketState=3;
			// The cast holds because player was assigned a PhiveStudioConnection just above; the
			// callback is then registered as the connection's listener.
			studioCallback=new PhiveStudioCallback(this, (PhiveStudioConnection) player);
			player.setListener(studioCallback);
		}
	}
	/**动作被执行时返回false，因节流被忽略时返回true*/
	@Override
	public boolean onLiveEvent(PhiveEventType actionState) {
		// Throttle: an action runs if the previous action was PAE_VIDEO, if it is LAE_AUD_INFO, or
		// if at least 300 ms have passed. Example: the last action ran at t=1000 and PAE_GIFT
		// arrives at t=1250; 250 < 300, so it is dropped and true is returned, while the same call
		// at t=1300 runs.
		boolean run=currentEvent == PhiveEventType.PAE_VIDEO
				||actionState==PhiveEventType.LAE_AUD_INFO
				||System.currentTimeMillis()-lastActionTime>=300;
		if(run){
			// The time is reset even for exempt actions, so an exempt action also starts a new 300
			// ms window for the ones that follow.
			lastActionTime=System.currentTimeMillis();
			switch (actionState) {
			case LAE_LOGIN:{
				// Hides every registered overlay panel except the camera controller, so the camera
				// view stays on screen.
				for (PhiveOverlayPanel viewModule : lifecycleListeners) {
					if(viewModule!=cameraController)
						viewModule.onVisibilityChanged2(ViewVisibilityState.AE_IN_VISIABLE,actionState,0);
				}
				entrancePresenter.onVisibilityChanged2(ViewVisibilityState.AE_IN_VISIABLE,actionState,0);
				if(phiveView!=null){
					// The live view is shown after 400 ms when phiveHelper is visible, and with no
					// wait otherwise.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							phiveView.setLiveState(ViewVisibilityState.AE_VISIABLE);
						}
					}, phiveHelper!=null&&phiveHelper.isShown()?400:0);
				}
			}break;
			case LAE_BEAUTY:{
				beautyPanel.onVisibilityChanged2(ViewVisibilityState.AE_VISIABLE,actionState,0);
			}break;
			case PAE_INPUT_KEYBOARD_HIDE:{
				phiveHelper.onVisibilityChanged2(ViewVisibilityState.AE_IN_VISIABLE,actionState,0);
				// The last argument differs by panel: 200 for chat input, gift and entrance, 400
				// for combo gift, 0 for the rest.
				chatInputController.onVisibilityChanged2(ViewVisibilityState.AE_VISIABLE,actionState,200);
				giftController.onVisibilityChanged2(ViewVisibilityState.AE_VISIABLE,actionState,200);
				entrancePresenter.onVisibilityChanged2(ViewVisibilityState.AE_VISIABLE,actionState,200);
				comboGiftPanel.onVisibilityChanged2(ViewVisibilityState.AE_VISIABLE,actionState,400);
				if(studioPanel!=null)
					studioPanel.onVisibilityChanged2(ViewVisibilityState.AE_VISIABLE,actionState,0);
				// The menu only returns when neither the keyboard nor the chat manager is showing.
				if(!isKeyboardShown()&&!getChatManager().isShown())
					menuPanel.onVisibilityChanged2(ViewVisibilityState.AE_VISIABLE,actionState,0);
			}break;
			case PAE_VIDEO:{
				// Restores the main controls and hides the secondary panels, reversing what the
				// input, gift, audience and ranking cases did.
				phiveHelper.onVisibilityChanged2(ViewVisibilityState.AE_IN_VISIABLE,actionState,0);
				menuPanel.onVisibilityChanged2(ViewVisibilityState.AE_VISIABLE,actionState,300);
				chatInputController.onVisibilityChanged2(ViewVisibilityState.AE_VISIABLE,actionState,200);
				giftController.onVisibilityChanged2(ViewVisibilityState.AE_VISIABLE,actionState,200);
				comboGiftPanel.onVisibilityChanged2(ViewVisibilityState.AE_VISIABLE,actionState,400);
				tipBar.onVisibilityChanged2(ViewVisibilityState.AE_VISIABLE,actionState,0);
				if(studioPanel!=null)
					studioPanel.onVisibilityChanged2(ViewVisibilityState.AE_VISIABLE,actionState,0);
				entrancePresenter.onVisibilityChanged2(ViewVisibilityState.AE_VISIABLE,actionState,200);
				if(phiveView!=null)
					phiveView.setLiveState(ViewVisibilityState.AE_IN_VISIABLE);
				// roomHelper's visibility must be read here, before it is hidden further down this
				// branch; messageFlag then picks which panel is restored, and a value of 2
				// restores none.
				if(roomHelper.isShown()){
					if(messageFlag==1){
						infoHelper.onVisibilityChanged2(ViewVisibilityState.AE_VISIABLE,actionState,0);
					}else if(messageFlag==0){
						audiencePanel.onVisibilityChanged2(ViewVisibilityState.AE_VISIABLE,actionState,0);
					}else if(messageFlag==2){
					}
				}else
					audiencePanel.onVisibilityChanged2(ViewVisibilityState.AE_IN_VISIABLE,actionState,0);
				roomHelper.onVisibilityChanged2(ViewVisibilityState.AE_IN_VISIABLE,actionState,0);
				getChatManager().onVisibilityChanged2(ViewVisibilityState.AE_IN_VISIABLE,actionState,0);
				if(popActivityPresenter!=null)
					popActivityPresenter.onVisibilityChanged2(ViewVisibilityState.AE_IN_VISIABLE,actionState,0);
				if(infoHelper!=null)
					infoHelper.onVisibilityChanged2(ViewVisibilityState.AE_IN_VISIABLE,actionState,0);
				knightOpenPanel.onVisibilityChanged2(ViewVisibilityState.AE_IN_VISIABLE,actionState,0);
				beautyPanel.onVisibilityChanged2(ViewVisibilityState.AE_IN_VISIABLE,actionState,0);
			}break;
			case PAE_INPUT:{
				// Opening text input hides the menu, audience and entrance panels and shows
				// phiveHelper in their place.
				audiencePanel.onVisibilityChanged2(ViewVisibilityState.AE_IN_VISIABLE,actionState,0);
				menuPanel.onVisibilityChanged2(ViewVisibilityState.AE_IN_VISIABLE,actionState,0);
				phiveHelper.onVisibilityChanged2(ViewVisibilityState.AE_VISIABLE,actionState,0);
				chatInputController.onVisibilityChanged2(ViewVisibilityState.AE_IN_VISIABLE,actionState,200);
				giftController.onVisibilityChanged2(ViewVisibilityState.AE_IN_VISIABLE,actionState,200);
				comboGiftPanel.onVisibilityChanged2(ViewVisibilityState.AE_IN_VISIABLE,actionState,0);
				if(studioPanel!=null)
					studioPanel.onVisibilityChanged2(ViewVisibilityState.AE_IN_VISIABLE,actionState,0);
				entrancePresenter.onVisibilityChanged2(ViewVisibilityState.AE_IN_VISIABLE,actionState,200);
				knightOpenPanel.onVisibilityChanged2(ViewVisibilityState.AE_IN_VISIABLE,actionState,0);
			}break;
			case PAE_GIFT:{
				// Opening gifts hides the menu, tip bar and other side panels and shows the chat
				// manager.
				menuPanel.onVisibilityChanged2(ViewVisibilityState.AE_IN_VISIABLE,actionState,0);
				phiveHelper.onVisibilityChanged2(ViewVisibilityState.AE_IN_VISIABLE,actionState,0);
				audiencePanel.onVisibilityChanged2(ViewVisibilityState.AE_IN_VISIABLE,actionState,0);
				tipBar.onVisibilityChanged2(ViewVisibilityState.AE_IN_VISIABLE,actionState,0);
				roomHelper.onVisibilityChanged2(ViewVisibilityState.AE_IN_VISIABLE,actionState,0);
				knightOpenPanel.onVisibilityChanged2(ViewVisibilityState.AE_IN_VISIABLE,actionState,0);
				getChatManager().onVisibilityChanged2(ViewVisibilityState.AE_VISIABLE,actionState,0);
			}break;
			case PAE_AUDIENCE:{
				// Shows the audience panel and hides the menu and the other side panels.
				audiencePanel.onVisibilityChanged2(ViewVisibilityState.AE_VISIABLE,actionState,0);
				menuPanel.onVisibilityChanged2(ViewVisibilityState.AE_IN_VISIABLE,actionState,300);
				phiveHelper.onVisibilityChanged2(ViewVisibilityState.AE_IN_VISIABLE,actionState,0);
				knightOpenPanel.onVisibilityChanged2(ViewVisibilityState.AE_IN_VISIABLE,actionState,0);
				infoHelper.onVisibilityChanged2(ViewVisibilityState.AE_IN_VISIABLE,actionState,0);
				roomHelper.onVisibilityChanged2(ViewVisibilityState.AE_IN_VISIABLE,actionState,0);
			}break;
			case PAE_RANGKING:{
				// Shows the ranking panel and restores the menu, tip bar, combo gift and send
				// panels.
				infoHelper.onVisibilityChanged2(ViewVisibilityState.AE_VISIABLE,actionState,0);
				getChatManager().onVisibilityChanged2(ViewVisibilityState.AE_IN_VISIABLE,actionState,0);
				comboGiftPanel.onVisibilityChanged2(ViewVisibilityState.AE_VISIABLE,actionState,0);
				sendHelper.onVisibilityChanged2(ViewVisibilityState.AE_VISIABLE,actionState,0);
				tipBar.onVisibilityChanged2(ViewVisibilityState.AE_VISIABLE,actionState,0);
				menuPanel.onVisibilityChanged2(ViewVisibilityState.AE_VISIABLE,actionState,300);
				phiveHelper.onVisibilityChanged2(ViewVisibilityState.AE_IN_VISIABLE,actionState,0);
				knightOpenPanel.onVisibilityChanged2(ViewVisibilityState.AE_IN_VISIABLE,actionState,0);
			}break;
			case LAE_OPEN_KNIGHT:{
				// Toggles the knight panel based on its current state; the other panels change the
				// same way in both cases.
				if(!knightOpenPanel.isShown2()){
					knightOpenPanel.onVisibilityChanged2(ViewVisibilityState.AE_VISIABLE,actionState,0);
				}else{
					knightOpenPanel.onVisibilityChanged2(ViewVisibilityState.AE_IN_VISIABLE,actionState,0);
				}
				infoHelper.onVisibilityChanged2(ViewVisibilityState.AE_IN_VISIABLE,actionState,0);
				getChatManager().onVisibilityChanged2(ViewVisibilityState.AE_IN_VISIABLE,actionState,0);
				comboGiftPanel.onVisibilityChanged2(ViewVisibilityState.AE_VISIABLE,actionState,0);
				sendHelper.onVisibilityChanged2(ViewVisibilityState.AE_VISIABLE,actionState,0);
				tipBar.onVisibilityChanged2(ViewVisibilityState.AE_VISIABLE,actionState,0);
				menuPanel.onVisibilityChanged2(ViewVisibilityState.AE_VISIABLE,actionState,300);
				phiveHelper.onVisibilityChanged2(ViewVisibilityState.AE_IN_VISIABLE,actionState,0);
				popActivityPresenter.onVisibilityChanged2(ViewVisibilityState.AE_IN_VISIABLE,actionState,0);
				audiencePanel.onVisibilityChanged2(ViewVisibilityState.AE_IN_VISIABLE,actionState,0);
			}break;
			case LAE_AUD_INFO:{
				// LAE_AUD_INFO is exempt from the throttle, so this case runs even within 300 ms
				// of the previous action.
				roomHelper.onVisibilityChanged2(ViewVisibilityState.AE_VISIABLE,actionState,0);
				audiencePanel.onVisibilityChanged2(ViewVisibilityState.AE_IN_VISIABLE,actionState,0);
				if(infoHelper!=null)
					infoHelper.onVisibilityChanged2(ViewVisibilityState.AE_IN_VISIABLE,actionState,0);
				knightOpenPanel.onVisibilityChanged2(ViewVisibilityState.AE_IN_VISIABLE,actionState,0);
				menuPanel.onVisibilityChanged2(ViewVisibilityState.AE_VISIABLE,actionState,300);
			}break;
			case LAE_GIFT_HIDE:{
				tipBar.onVisibilityChanged2(ViewVisibilityState.AE_VISIABLE,actionState,0);
				menuPanel.onVisibilityChanged2(ViewVisibilityState.AE_VISIABLE,actionState,300);
			}break;
			case LAE_MESSAGE:{
				phiveHelper.onVisibilityChanged2(ViewVisibilityState.AE_IN_VISIABLE,actionState,0);
			}break;
			case LAE_OPEN_ACTIVITE:{
				// When the entrance presenter is not open, the activity popup is shown and the
				// other side panels are hidden; otherwise only the popup is hidden.
				if(!entrancePresenter.isOpened()){
					popActivityPresenter.onVisibilityChanged2(ViewVisibilityState.AE_VISIABLE,actionState,0);
					getChatManager().onVisibilityChanged2(ViewVisibilityState.AE_IN_VISIABLE,actionState,0);
					audiencePanel.onVisibilityChanged2(ViewVisibilityState.AE_IN_VISIABLE,actionState,0);
					roomHelper.onVisibilityChanged2(ViewVisibilityState.AE_IN_VISIABLE,actionState,0);
					phiveHelper.onVisibilityChanged2(ViewVisibilityState.AE_IN_VISIABLE,actionState,0);
					infoHelper.onVisibilityChanged2(ViewVisibilityState.AE_IN_VISIABLE,actionState,0);
					knightOpenPanel.onVisibilityChanged2(ViewVisibilityState.AE_IN_VISIABLE,actionState,0);
				}else{
					popActivityPresenter.onVisibilityChanged2(ViewVisibilityState.AE_IN_VISIABLE,actionState,0);
				}
			}break;
			default:
				break;
			}
		}else{
			// A dropped action leaves currentEvent unchanged, so the next call is still judged
			// against the last action that actually ran.
			return true;
		}
		// currentEvent is recorded after the switch, so the PAE_VIDEO exemption applies to the
		// action that follows a video tap, not to the tap itself.
		this.currentEvent=actionState;
		return false;
	}
	private void sendPrivateAnnounce(){
		// Sends the anchor id, the user's session id and the anchor's private announcement text in
		// one JSON POST.
		RequestParams params=new RequestParams();
		params.putString("anchor_id", anchorInfo.anchorId+"");
		params.putString("session_id", AppPreferences.getInstance().getUser().getuSessionId());
		params.putString("content", anchorInfo.whisper_announ);
		ApiRequest.postJson("/app/phoneroom/privatecontent.php", params,new HttpListener() {
			@Override
			public void onHttpListener(boolean success, Object obj) {
				onResult(success, (org.json.JSONObject) obj);
			}

			public void onResult(boolean success, org.json.JSONObject obj) {

				Logger.log("result", "obj:"+obj.toString());
				if(success){
					// A success reply still counts as a failure unless its result field is 1; a
					// missing field defaults to 0, and the server's msg text is added to the
					// toast.
					if(obj.optInt("result", 0)!=1){
						AndroidUtils.showToast("设置私聊信息失败："+obj.optString("msg", ""));
					}
				}else{
					AndroidUtils.showToast("设置私聊信息失败");
				}
			}
		});
	}
	@Override
	public boolean isPlaying() {
		// Returns the menu's clear mode, or false before the menu panel exists.
		return menuPanel!=null?menuPanel.isClearMode():false;
	}
	@Override
	public void onKeyboardChanged(boolean isVisible) {
		if(menuPanel!=null)
			menuPanel.setClearMode(isVisible);
	}
	/**
	 * Getters let other code reach the panels built in initViews; each returns null before
	 * initViews runs.
	 */
	public AudienceRankPanel getGiftController() {
		return giftController;
	}
	public PhiveCameraController getCameraController() {
		return cameraController;
	}
	public AnchorPresenter getChatInputController() {
		return chatInputController;
	}
	public PhiveStudioPanel getStudioPanel(){
		return studioPanel;
	}
	@Override
	public void onConnectionChanged(boolean connected) {

	}
	@Override
	public void onChatMessage(String str) {
		// Chat messages appear as a tip with code 777, but only once the tip bar exists.
		if (tipBar != null)
			showTip(777, str);
	}
	@Override
	public void onPageSelected(int flag) {

	}
	@Override
	public void onEventData(AudienceInfo liveEventData) {
		if(audiencePanel!=null)
			audiencePanel.updateAudience(liveEventData);
	}
	@Override
	public void onEventDataClosed(AudienceInfo liveEventData) {

	}
	@Override
	public void onUserInfo(UserInfo2 liveUserInfo) {

	}
	@Override
	public void onSeatsUpdated(List<SeatUser> list) {

	}
	@Override
	public void onLiveOpened() {

	}
	@Override
	public void onLiveClosed() {

	}
	@Override
	public void onRoomInfo(LiveStatus liveRoomInfo) {

	}
	@Override
	public void onRoomUpdated() {

	}
	@Override
	public void onUserJoined() {

	}
	@Override
	public void onUserLeft() {

	}
	@Override
	public void showLoading() {
		// A dropped connection (socketState 2) is released and built again.
		if(player!=null&&player.socketState==2){
			player.release();
			// player must be set to null here, because loadData only builds a new connection when
			// player is null.
			player=null;
			loadData();
		}
	}
	@Override
	public void startPlayer() {
		if(audiencePanel!=null)
			audiencePanel.refreshAnchorInfo();
	}
	@Override
	public void stopPlayer() {
		if(chatInputController!=null)
			chatInputController.updateWatchButton();
	}
	@Override
	public void releaseResources() {
		if(chatInputController!=null)
			chatInputController.refreshKnightButton();
	}

}
