/*
 * Hosts the live video stream. After the first layout, a GLES renderer sized from the screen width
 * is added behind the gift-animation layer and a video start is reported. If the renderer cannot
 * be created, a dialog finishes the activity. startPlayer and resetPlayer hand the domain index
 * and URL to the static livestream player and register stateHandler. stateHandler decodes a packed
 * status word on each message and shows the loading overlay in most states, hiding it once state 6
 * (playing) arrives. releasePlayer stops playback and shows the ending popup, which afterwards
 * keeps refreshPlayback(true) from bringing the overlay back.
 */
package com.cydero.m95xiu.phive;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.example.liveview.ViEAndroidGLES20;
import com.example.liveview.ViERenderer;
import com.example.liveview.livestream;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.PhiveBaseActivity;
import com.cydero.m95xiu.View.AnchorEndingPopup;
import com.cydero.m95xiu.View.NormalDialog;
import com.cydero.m95xiu.phive.anchor.DanmuSettings;
import com.cydero.m95xiu.phive.view.LoadingOverlay;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.AppLog;
import com.cydero.m95xiu.util.AppPreferences;
import com.cydero.m95xiu.util.StatsReporter;

public class VideoLayer extends PhiveOverlayPanel implements View.OnClickListener, View.OnTouchListener, LoadingOverlay.LoadFailListener {

	private int anchorId;						// 主播id
	private String url = "";					// 视频地址
	private int domainIdx = 0;					// 域名索引
	private int playerState = 0;				//当前的状态
	private String stateText;					//仅仅是方便观察
	private String speedText;					//视频缓冲速度、仅仅是方便观察
	private ViEAndroidGLES20 renderer;
	private ScrollView scrollView;
	private ViewGroup videoContainer;
	private LoadingOverlay loadingOverlay;
	private AnchorEndingPopup endingPopup;
	/**
	 * Set true only after the renderer has been added; guards the posted setup so it builds the
	 * renderer once.
	 */
	private boolean rendererReady = false;
	private ViewGroup giftAnimContainer;
	
	public VideoLayer(PhiveBaseActivity activity) {
		super(activity, R.id.sv_scroll);
		anchorId = activity.getAnchorInfo().anchorId;
		initViews();
	}


	private void initViews() {		
		scrollView = (ScrollView) activity.findViewById(R.id.sv_scroll);
		videoContainer = (ViewGroup) activity.findViewById(R.id.rl_video);
		endingPopup = new AnchorEndingPopup(activity);
		giftAnimContainer = (ViewGroup) activity.findViewById(R.id.fl_gift_anim_parent);
		scrollView.setOnTouchListener(this);
		// Posted so the scroll view has been measured when the gift layer copies its width and
		// height.
		scrollView.post(new Runnable() {
			
			@Override
			public void run() {
				if(!rendererReady){
					int width = AndroidUtils.getDisplayWidth(activity);
					// 16:9
					int height = Float.valueOf(width * 1.7777778f).intValue();
					// Odd heights are rounded up to even: width 1080 gives 1920, while width 721
					// gives 1281.78, truncated to 1281 and bumped to 1282.
					if (height%2 != 0) {
						height = height + 1;
					}
					ViewGroup.LayoutParams layoutParams = giftAnimContainer.getLayoutParams();
					layoutParams.height = scrollView.getHeight();
					layoutParams.width = scrollView.getWidth();
					giftAnimContainer.setLayoutParams(layoutParams);
					renderer = ViERenderer.CreateRenderer(activity, true, null);
					if(renderer != null){
						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
						renderer.setLayoutParams(lp);
		    			// Index 0 puts the video behind the container's other children, and
		    			// bringChildToFront keeps the gift layer above it.
		    			videoContainer.addView(renderer, 0);
		    			videoContainer.bringChildToFront(giftAnimContainer);
		    			StatsReporter.getInstance().reportVideoStart(VideoLayer.this.activity, AppPreferences.getInstance().getUser().getuId(), VideoLayer.this.activity.getAnchorInfo().anchorId);
		    			rendererReady = true;
					}else{
						// Both dialog buttons finish the activity, and outside touches cannot
						// dismiss it.
						NormalDialog dialog = new NormalDialog(activity){
							@Override
							public void onOkClick(View v) {
								super.onOkClick(v);
								VideoLayer.this.activity.finish();
							}
							
							@Override
							public void onCancelClick(View v) {
								super.onCancelClick(v);
								VideoLayer.this.activity.finish();
							}
						};
						
						dialog.getTitleText().setText("温馨提示");
						dialog.getExplainText().setText("当前设备不支持视频直播！");
						dialog.setCanceledOnTouchOutside(false);
						dialog.show();
						rendererReady = false;
					}
				}
			}
		});
		
		// Shows the loading overlay once layout has run, before any player state arrives.
		videoContainer.post(new Runnable() {
			
			@Override
			public void run() {
				refreshPlayback(true);
			}
		});
	}
	
	public void startPlayer(int idx, String videoUrl) {
		// Does nothing until the posted setup has created a renderer, or at all if creation
		// failed.
		if (hasRenderer()) {
			url = videoUrl;
			domainIdx = idx;
			livestream.setPlayerStateHandler(stateHandler);
			livestream.init(domainIdx, url, renderer);
			playVideo();
		}
	}
	
	public void playVideo(){
		try{
			AppLog.verbose("vvvv", "startPlay");
			livestream.setVideoPath(domainIdx, url);
			livestream.setSurfaceView(renderer);
			livestream.playVideo();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void stopPlay(boolean setHandler2Null) {
		try {
			AppLog.verbose("vvvv", "stopPlay");
			livestream.stopVideo();
			// Passing true detaches stateHandler so the player sends no further status messages.
			if(setHandler2Null){
				livestream.setPlayerStateHandler(null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public boolean hasRenderer(){
		return renderer != null;
	}
	
	/**
	 * Order matters: store the new source, show the overlay, stop and detach the player, and drop
	 * queued status messages so stale states are not applied. startPlayer then re-registers the
	 * handler and plays.
	 */
	public void resetPlayer(int idx, String videoUrl){
		url = videoUrl;
		domainIdx = idx;
		try {
			AppLog.verbose("rgy", "resetPlayer ---> domain_idx->"+domainIdx + " url->"+url);
			refreshPlayback(true);
			livestream.stopVideo();
			livestream.setPlayerStateHandler(null);
			stateHandler.removeCallbacksAndMessages(null);
			startPlayer(domainIdx, url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void showOverlay(){
		// The first call creates the overlay and attaches it to the activity; later calls reattach
		// it only when it has been detached.
		if(loadingOverlay == null) {
			loadingOverlay = new LoadingOverlay(activity);
			loadingOverlay.setBackgroundUrl(activity.getAnchorInfo().anr_show_img_url);
			loadingOverlay.setLoadFailListener(this);
			loadingOverlay.attachToActivity();
		} else if(!loadingOverlay.isAttached()) {
			loadingOverlay.attachToContent();
		}
	}
	
	/**
	 * true removes the overlay from its parent, while false calls markFinished on it.
	 */
	private void setOverlayShown(boolean shown){
		if(loadingOverlay != null) {
			if(shown){
				loadingOverlay.removeFromParent();
			}else{
				loadingOverlay.markFinished();
			}
		}
	}
	
	private void hideOverlay(){
		setOverlayShown(false);
	}
	
	private void refreshPlayback(boolean refreshPlay){
		if (refreshPlay) {
			// While the ending popup is attached, the overlay is not shown and the gift panel is
			// left alone.
			if (!endingPopup.isAttached()){
				showOverlay();
				activity.getChatManager().hideGiftPanel();
			}
		} else  {
			hideOverlay();
		}
	}
			
	/**
	 * Every message, whatever its what value, triggers a fresh read of the player's status.
	 */
	private Handler stateHandler = new Handler() {
		
		private long tempConnectTime = 0L;
		private boolean countConnecTime = false;
		

		@Override
		public void handleMessage(Message msg) {

			// 高16位: 速度, 低12位: 播放器状态
			int status = livestream.getLiveViewStatus2();
			// For status 0x00320006, the upper half gives 0x32 = 50, shown as "50 KB/S", and the
			// low 12 bits give state 6, which hides the overlay.
			int networkDelay = (status>>16)&0x0000FFFF;
			
            StatsReporter.getInstance().reportSpeed(anchorId, networkDelay);
			
			speedText = Integer.toString(networkDelay) + " KB/S";
			stateText = "";
			playerState = status&0x00000FFF;
			switch (playerState) {
			case 0:
				stateText = "NULL ";
				refreshPlayback(true);
				break;
			case 1:
				stateText = "initted ";
				speedText = "";
				refreshPlayback(true);
				break;
			case 2:
				stateText = "connecting ";
				speedText = "";
				refreshPlayback(true);
				break;
			case 3:
				stateText = "connected ";
				refreshPlayback(true);
				break;
			case 7:
				stateText = "disconnected";
				speedText = "";
				refreshPlayback(true);
				break;
			case 6:
				stateText = "playing ";
				// State 6 is the only state that hides the overlay; states 10, 11 and unknown
				// values leave it unchanged.
				refreshPlayback(false);
				break;
			case 8:
				stateText = "stopping";
				speedText = "";
				refreshPlayback(true);
				break;
			case 9:
				stateText = "stopped ";
				speedText = "";
				countConnecTime = false;
				refreshPlayback(true);
				break;
			case 10:
				stateText = "freed ";
				speedText = "";
				break;
			case 11:
				stateText = "empty data";
				break;
			default:
				stateText = "";
				speedText = "";
				break;
			}
			// A reference comparison: cleared states assign the same interned "" literal, so only
			// a freshly built speed string passes.
			if (speedText!="") {
				stateText += "    speed: "+speedText;
			}
			
			// Connect time runs from the first state 2 seen to the next state 6, and state 9
			// cancels the count. Connecting at 1000 ms and playing at 1450 ms logs 450.
			if (playerState == 2 && countConnecTime == false) {
				tempConnectTime = System.currentTimeMillis();
				countConnecTime = true;
			}
			
			if (countConnecTime && playerState == 6) {
				countConnecTime = false;
				tempConnectTime = System.currentTimeMillis() - tempConnectTime;
				stateText += "   连接时间（ms）： "+tempConnectTime;
				AppLog.verbose("ffff", "   连接时间（ms）： "+tempConnectTime);
			}

			AppLog.info("ffff","--------视频状态-----" + playerState);
		}
	};

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			switch (v.getId()) {
			case R.id.sv_scroll:
				// If the activity reports it is playing, a tap sends LAE_CLEAR_VI and closes the
				// keyboard; otherwise it sends PAE_VIDEO.
				boolean tobeHidden = activity.isPlaying();
				activity.onLiveEvent(tobeHidden?DanmuSettings.PhiveEventType.LAE_CLEAR_VI:DanmuSettings.PhiveEventType.PAE_VIDEO);
				if(tobeHidden){
					activity.onKeyboardChanged(false);
				}
				return true;
			}
			break;
		}

		// Returning true for every event consumes it, so the scroll view's own touch handling
		// never runs.
		return true;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_video:
			
			break;
		}
	}


	@Override
	public boolean handleBack() {
		return false;
	}


	public void onResume() {
	}


	/**
	 * The renderer is paused and playback stopped with the state handler detached; onResume
	 * restarts nothing.
	 */
	public void onPause() {
		if(renderer != null)
			renderer.onPause();
		stopPlay(true);
	}


	public boolean isReady() {
		return rendererReady;
	}
	
	public SurfaceView getSurfaceView(){
		return renderer;
	}


	@Override
	public void unbindListeners() {
		// Nulling the handler after clearing its queue stops status processing for good.
		if(stateHandler != null) {
			stateHandler.removeCallbacksAndMessages(null);
			stateHandler = null;
		}
		hideOverlay();
	}


	@Override
	public void onLoadFailed(){
		hideOverlay();
	}

	public void releasePlayer(){
		// Stops playback with the handler detached, removes the overlay from its parent, and shows
		// the ending popup.
		stopPlay(true);
		setOverlayShown(true);
		endingPopup.show(activity.getAnchorInfo());
	}
}
