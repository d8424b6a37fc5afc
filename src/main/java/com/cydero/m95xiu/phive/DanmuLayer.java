/*
 * Turns viewer join events and chat messages into bullet-comment bitmaps that a PhivePaintorView
 * draws. addSimpleDanmu and addRichDanmu post a what-0 message to the handler. The handler either
 * renders the item at once or queues it when the paintor already holds 10 or more items or older
 * messages are still waiting. A what-1 message then repeats every 200 ms to drain that queue.
 * showDanmuItem fills one shared item view, captures it as a bitmap and hands it to the paintor.
 * unbindListeners nulls the handler, so later add calls post nothing.
 */
package com.cydero.m95xiu.phive;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cj.xinhai.show.pay.helper.ImageLoader;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.PhiveBaseActivity;
import com.cydero.m95xiu.live.level.LevelConfig;
import com.cydero.m95xiu.live.model.ChatEvent;
import com.cydero.m95xiu.live.model.UserInfo2;
import com.cydero.m95xiu.phive.anchor.DanmuSettings;
import com.cydero.m95xiu.phive.anchor.EnterMessageBuilder;
import com.cydero.m95xiu.phive.candy.TaggedPayload;
import com.cydero.m95xiu.phive.view.PhivePaintorView;
import com.cydero.m95xiu.util.LiveUtil;

import java.util.LinkedList;
import java.util.Queue;

public class DanmuLayer extends PhiveOverlayPanel implements View.OnClickListener {

	private PhivePaintorView paintorView;
	
	private View danmuItem;
	private ImageView senderIcon;
	private TextView contentText;
	private TextView senderName;
	
	/**
	 * Messages waiting for room in the paintor, oldest first; only the handler thread adds to or
	 * polls it.
	 */
	private Queue<DanmuMessage> pendingMessages = new LinkedList<DanmuMessage>();
	// what 0: new message, what 1: retry the pending queue while the paintor is full
	private Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				{
					DanmuMessage message = (DanmuMessage) msg.obj;
					if(message != null){
						// Once anything is waiting, a new message goes behind it even when the
						// paintor has room, so messages keep their arrival order.
						if(pendingMessages.size() > 0){
							pendingMessages.offer(message);
							// The hasMessages check keeps at most one retry scheduled, so bursts
							// of messages do not stack up extra retry loops.
							if(handler != null && !handler.hasMessages(1)){
								handler.sendEmptyMessageDelayed(1, 200);
							}
						}else{
							// With 10 items already in the paintor the message is queued; with 9
							// it is shown immediately.
							if(paintorView.getDanmuPaintor().queueSize() >= 10){
								pendingMessages.offer(message);
								if(handler != null && !handler.hasMessages(1)){
									handler.sendEmptyMessageDelayed(1, 200);
								}
							}else{
								showDanmuItem(message);
							}
						}
					}
				}
				break;
			case 1:
				{
					if(pendingMessages.size() > 0){
						// Each tick shows at most one queued message, so a backlog of 5 with free
						// room drains over 5 ticks, about one second.
						if(paintorView.getDanmuPaintor().queueSize() < 10){
							DanmuMessage message = pendingMessages.poll();
							if(message != null){
								showDanmuItem(message);
							}
						}
						// The retry is rescheduled whenever the queue was non-empty at the start
						// of this tick; the tick after the last poll finds it empty and the loop
						// stops.
						if(handler != null && !handler.hasMessages(1)){
							handler.sendEmptyMessageDelayed(1, 200);
						}
					}
				}
				break;
			default:
				break;
			}
			// Returning false leaves the message unhandled, so the Handler also calls its own
			// handleMessage, which this Handler does not override.
			return false;
		}
	});
	
	public DanmuLayer(PhiveBaseActivity activity) {
		super(activity, R.id.ll_paintorParent);
		initViews();
	}

	private void initViews() {
		paintorView = (PhivePaintorView) activity.findViewById(R.id.trv_paintor);
		danmuItem = activity.findViewById(R.id.rl_danmuItem);
		senderIcon = (ImageView) activity.findViewById(R.id.iv_sender);
		contentText = (TextView) activity.findViewById(R.id.tv_content);
		senderName = (TextView) activity.findViewById(R.id.tv_senderName);
	}

	@Override
	public boolean isShown() {
		// Visibility is read from the paintor's danmu painter, not from the container view.
		return paintorView.getDanmuPaintor().getVisibility() == LevelConfig.ViewVisibilityState.AE_VISIABLE;
	}

	@Override
	public void onVisibilityChanged2(LevelConfig.ViewVisibilityState visibileState, DanmuSettings.PhiveEventType eventType, long delay) {
		// A request for the state already in effect returns early, so neither the superclass
		// handling nor the animation clearing runs again.
		if((visibileState == LevelConfig.ViewVisibilityState.AE_VISIABLE && isShown()) || (visibileState == LevelConfig.ViewVisibilityState.AE_IN_VISIABLE && !isShown())){
			return;
		}
		
		super.onVisibilityChanged2(visibileState, eventType, delay);
		
		if(container != null)
			container.clearAnimation();
		
		switch (visibileState) {
		case AE_VISIABLE:
			paintorView.getDanmuPaintor().setVisibility(LevelConfig.ViewVisibilityState.AE_VISIABLE);
			break;
		case AE_IN_VISIABLE:
			paintorView.getDanmuPaintor().setVisibility(LevelConfig.ViewVisibilityState.AE_IN_VISIABLE);
			break;
		default:
			break;
		}
	}

	@Override
	public void onDetach() {
		
	}

	public void addSimpleDanmu(UserInfo2 userInfo) {
		LiveUtil.showMessage(userInfo.getAvatarUrl());
		if(handler != null){
			handler.obtainMessage(0, new DanmuMessage(userInfo.getAvatarUrl(), userInfo.getNickName(), EnterMessageBuilder.buildEnterMessage(userInfo))).sendToTarget();
		}
	}
	
	public void addRichDanmu(ChatEvent event) {
		LiveUtil.showMessage(event.getSender().getAvatarUrl());
		String content = event.getContent();
		if(event.getAtUser() != null){
			// A message "hi" addressed to user Tom becomes "@Tom hi".
			content = "@"+event.getAtUser().getNickName() + " " + content;
		}
		if(handler != null){
			// When activity.isNotCurrentAnchor returns true for the sender, the fixed label "我" is
			// shown instead of the sender's nickname.
			handler.obtainMessage(0, new DanmuMessage(event.getSender().getAvatarUrl(), activity.isNotCurrentAnchor(event.getSender(), null)?"我":event.getSender().getNickName(), new SpannableStringBuilder(content))).sendToTarget();
		}
	}

	private void showDanmuItem(final DanmuMessage danmuMessage){
		// Fallback for when the item views were not found at construction: the item is looked up
		// inside the container, else inflated, and attached to the container once; later calls
		// reuse the stored views.
		if(danmuItem == null && container != null){
			View rootView = container.findViewById(R.id.rl_danmuItem);
			if(rootView == null){
				rootView = LayoutInflater.from(activity).inflate(R.layout.view_phive_danmu_item, null);
			}
			danmuItem = rootView.findViewById(R.id.rl_danmuItem);
			senderIcon = (ImageView) rootView.findViewById(R.id.iv_sender);
			contentText = (TextView) rootView.findViewById(R.id.tv_content);
			senderName = (TextView) rootView.findViewById(R.id.tv_senderName);
			
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			container.addView(rootView, lp);
		}
		
		if(danmuItem != null){
			if(senderIcon != null){
				// The placeholder is set first and the tag records the URL. The load callback only
				// applies an image whose URI still matches the tag, so a late result for an
				// earlier message cannot overwrite a newer one.
				senderIcon.setImageResource(R.drawable.img_user_icon);
				senderIcon.setTag(danmuMessage.avatarUrl);
				ImageLoader.loadImageWithListener(activity, danmuMessage.avatarUrl, new ImageLoader.ImageLoadListener() {

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						if(!TextUtils.isEmpty(imageUri) && imageUri.equals((String) senderIcon.getTag())){
							if(loadedImage != null)
								senderIcon.setImageBitmap(loadedImage);
						}
					}
				});
			}
			
			if(senderName != null){
				senderName.setText(danmuMessage.userName);
			}
			
			if(contentText != null){
				contentText.setText(danmuMessage.content);
				contentText.setMovementMethod(LinkMovementMethod.getInstance());
			}
			
			// UNSPECIFIED specs let the item take its natural size, and the layout at (0,0) gives
			// it bounds so captureView can draw it even if it is not laid out on screen.
			danmuItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			danmuItem.layout(0, 0, danmuItem.getMeasuredWidth(), danmuItem.getMeasuredHeight());
			// The field receives a capture of the whole item (icon, name and text), not just the
			// avatar.
			danmuMessage.avatarBitmap = LiveUtil.captureView(danmuItem, 1.0f, 1.0f);
			
			paintorView.addDanmu(new TaggedPayload(paintorView.getDanmuPaintor(), danmuMessage));
		}
	}
	
	/**
	 * Carries one message from the add methods to showDanmuItem; avatarBitmap stays null until
	 * showDanmuItem fills it.
	 */
	public static class DanmuMessage{
		public String avatarUrl;
		public String userName;
		public SpannableStringBuilder content;
		public Bitmap avatarBitmap;
		
		public DanmuMessage(String avatarUrl, String userName, SpannableStringBuilder content){
			super();
			this.avatarUrl = avatarUrl;
			this.userName = userName;
			this.content = content;
		}
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public boolean handleBack() {
		return false;
	}

	@Override
	public void unbindListeners() {
		if(handler!=null)
		{
			// Removing pending messages first means no queued what-0 or what-1 runs after the
			// handler is nulled.
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		
		if(pendingMessages!=null && !pendingMessages.isEmpty())
		{
			pendingMessages.clear();
		}
		
		if(paintorView!=null)
		{
			paintorView.release();
		}
	}
}
