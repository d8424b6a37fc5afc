/*
 * Shows combo gift messages in at most two on-screen slots, one per oid. Incoming messages go to
 * the manager's handler, which appends each one to its oid's queue in comboMap and then tries to
 * give a slot (a ComboChannel with a combo view) to the first two oids in insertion order. Each
 * channel runs its own main-looper handler: message 3 slides its view in, and message 2 plays the
 * queued hits one by one through the CountUpView. When the queue is empty the channel drops the
 * oid from comboMap, and message 6 slides the view out, frees the slot and posts message 4 so
 * waiting oids get a turn. enqueue drops messages until enable is called.
 */
package com.cydero.m95xiu.phive;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.cj.xinhai.show.pay.helper.ImageLoader;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.View.CountUpView;
import com.cydero.m95xiu.db.bean.GiftBean;
import com.cydero.m95xiu.live.gift2.GiftManager;
import com.cydero.m95xiu.live.model.GiftMessage;
import com.cydero.m95xiu.util.AppLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

public class ComboGiftManager {
	
    /**
     * Cached child views of one combo view, kept as the view's tag. idle marks a view that
     * obtainIdleView may hand out, and it is set again when the slide-out ends.
     */
    public class ComboViewHolder {
    	public ImageView gradeBg;
    	public ImageView senderAvatar;
    	public ImageView giftImage;
    	public TextView senderNameView;
    	public TextView giftNameView;
    	public CountUpView countView;
    	public ImageView sparkView;
    	public boolean idle;

    }
    
    /**
     * One on-screen slot bound to one oid. In this code active is set only at construction, so
     * channelContainsItem treats every listed channel as occupied until it is removed from
     * channels.
     */
    public class ComboChannel {
    	public View view;
    	public String oid;
    	public int grade;
    	public boolean active;
    	public boolean enabled;
    	public boolean released;

    	/**
    	 * Each flag is set by the first run of its animation callback, so a repeated start or end
    	 * callback does not redo that work.
    	 */
    	public boolean showStarted;
    	public boolean startEnded;
    	public boolean removeStarted;
    	public boolean removeEnded;
    	
    	/**
    	 * Delay in ms between the oid's queue running dry and the slide-out message 6; the field
    	 * starts at 0.
    	 */
    	public long removeDelayMs;
    	public Handler handler;

		public ComboChannel(View view, String oid) {
    		this.view = view;
    		this.oid = oid;
    		active = true;
    		enabled = false;
    		
    		// cleanup sets this handler to null, and every post below checks for null, so
    		// callbacks that arrive after removal send nothing.
    		setupHandler();
		}
		
		private void setupHandler() {
			handler = new Handler(activity.getMainLooper()) {
	    		@Override
	    		public void handleMessage(Message msg) {
					switch (msg.what) {
					// Each pass takes one message off the oid's queue. A non-null message is
					// played by the count view, whose end callback posts 2 again, so hits play
					// strictly one after another. A null entry is skipped by posting 2 at once,
					// and hasMessages(2) keeps at most one step pending.
					case 2: { // 播放队列中的下一条连击
						final LinkedList<GiftMessage> msgQueue = comboMap.get(getOid());
			    		if (msgQueue != null && !msgQueue.isEmpty()) {
				    		final GiftMessage msg_first = msgQueue.getFirst();
				    		msgQueue.removeFirst();
				    		
				    		if (msg_first != null) {
					    		final ComboViewHolder holder = (ComboViewHolder)view.getTag();
					    		holder.countView.showCombo(ComboChannel.this, msg_first, new CountUpView.OnCountUpListener() {

			    					@Override
			    					public void onCountUpEnd(CountUpView countUpView, GiftMessage giftMessage) {
			    			            if (handler != null && !handler.hasMessages(2)) {
			    			            	handler.obtainMessage(2).sendToTarget();
			    			            }				
			    					}
					    		});
				    		} else {
				    			if (handler != null  && !handler.hasMessages(2)) {
					    			handler.obtainMessage(2).sendToTarget();
				    			}
				    		}
			    		} else {
			    			// When the oid leaves the map, a new message for it starts a fresh
			    			// queue. The channel still holds the oid until the slide-out ends, so
			    			// tryRunItem reports that oid as running, and message 4 from the
			    			// slide-out end picks it up afterwards.
			    			AppLog.info(TAG, "----> " + this + " all the num play finished and ready to remove " + getOid());
			    			comboMap.remove(getOid());
			    			if (handler != null && !handler.hasMessages(6)) {
			    				handler.sendEmptyMessageDelayed(6, removeDelayMs);
			    			}
			    		}
						break;
					}
					// The view is attached only if it has no parent and stays invisible until the
					// slide-in starts. It is filled from the first queued message without removing
					// it, so message 2 plays that same message first.
					case 3: { // 显示连击视图
			    		/*获取view*/
			    		final View comboView = view;
			    		
			    		/*添加到容器*/
			    		if (comboView.getParent() == null) {
			    			comboContainer.addView(comboView);
			    		}
			    		comboView.setVisibility(View.INVISIBLE);
			    		
			    		/*更新头像 名称 信息*/
			    		final ComboViewHolder holder = (ComboViewHolder) comboView.getTag();
			    		final LinkedList<GiftMessage> msgQueue = comboMap.get(getOid());
			    		
			    		final GiftMessage first = msgQueue.getFirst();
			    		if (first != null && holder != null) {
			    			grade = first.getComboGradeLv();
			    			// GRADE
			    			holder.gradeBg.setImageLevel(first.getComboGradeLv());
			    	    	// SENDER
			    			holder.senderNameView.setText(first.getSender().getNickName());
			    			holder.giftNameView.setText("送了 " + first.getGiftName());
			    			// The URL kept in the tag is compared in the load callback, so an
			    			// image that arrives late for an earlier sender of a reused view is
			    			// not drawn over the current one.
			    			holder.senderAvatar.setTag(first.getSender().getAvatarUrl());
			    			holder.senderAvatar.setImageResource(R.drawable.img_user_icon);
			    			ImageLoader.loadImageWithListener(activity, 
			    					first.getSender().getAvatarUrl(), new ImageLoader.ImageLoadListener() {
			    				@Override
			    				public void onLoadingComplete(String imageUri, View view,
			    						Bitmap loadedImage) {
			    					super.onLoadingComplete(imageUri, ComboChannel.this.view, loadedImage);
			    					if (!TextUtils.isEmpty(imageUri) && imageUri.equals((String)holder.senderAvatar.getTag())) {
			    						if (loadedImage != null) {
			    							holder.senderAvatar.setImageBitmap(loadedImage);
			    						}
			    					}
			    				};
			    			});
			    	    	// GIFT
			    			final GiftBean gift = GiftManager.getInstance().getGiftBean(first.getGiftId());
			    			// Same tag check for the gift image, whose URL comes from
			    			// GiftManager's bean for the gift id.
			    			holder.giftImage.setTag(gift.getGiftImage());
			    			holder.giftImage.setImageResource(R.drawable.show_result_gift_default);
			    			ImageLoader.loadImageWithListener(activity, 
			    					gift.getGiftImage(), new ImageLoader.ImageLoadListener() {
			    				@Override
			    				public void onLoadingComplete(String imageUri, View view,
			    						Bitmap loadedImage) {
			    					super.onLoadingComplete(imageUri, ComboChannel.this.view, loadedImage);
			    					if (!TextUtils.isEmpty(imageUri) && imageUri.equals((String)holder.giftImage.getTag())) {
			    						if (loadedImage != null) {
			    							holder.giftImage.setImageBitmap(loadedImage);
			    						}
			    					}
			    				};
			    			});
			    			// HITS
			    			holder.countView.setText("x" + first.getHits());
			    			holder.countView.setupCombo(ComboChannel.this, first);
			    			
			    		}
			    		
		    			/*启动动画*/
						TranslateAnimation animRight2Left = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.1f, Animation.RELATIVE_TO_SELF, 0, //
								Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
						AlphaAnimation animAlpha = new AlphaAnimation(0, 1);
						AnimationSet animSet = new AnimationSet(true);
						animSet.addAnimation(animRight2Left);
						animSet.addAnimation(animAlpha);
						animSet.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
								AppLog.info(TAG, "----> " + this + " start animation start " + getOid());
								// The view is shown as the animation starts, while the count stays
								// hidden until the slide ends.
								if (!showStarted) {
									holder.countView.setVisibility(View.INVISIBLE);
									view.setVisibility(View.VISIBLE);
									showStarted = true;
								}
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								
								// Only the first end callback reveals the count and starts
								// playback by posting message 2.
								if (!startEnded) {
									startEnded = true;
									AppLog.info(TAG, "----> " + this + " start animation end " + getOid());
									view.clearAnimation();
									holder.countView.setVisibility(View.VISIBLE);
									
					    			if (handler != null && !handler.hasMessages(2)) {
					    				handler.obtainMessage(2).sendToTarget();
					    			}
								} else {
									AppLog.info(TAG, "----> " + this + " start animation end but startAnimationEnd = true " + getOid());
								}
							}
						});

						animSet.setDuration(500);
						animSet.setFillAfter(true);
						animSet.setInterpolator(new DecelerateInterpolator());
						view.startAnimation(animSet);
						break;
					}
					// Clearing and dropping the handler first stops any pending step, so no hit
					// plays during or after the slide-out.
					case 6: // 移除连击视图

		    			AppLog.info(TAG, "----> " + this + " remove execute and quen is empty ... " + getOid());
		    		
		    			/*停止后续消息*/
						if (handler != null) {
		    				handler.removeCallbacksAndMessages(null);
		    				handler = null;
		    			}
						
		    			/*启动消失动画*/
						TranslateAnimation animLeft2Right = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, //
								Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1.0f);
						AlphaAnimation animAlpha1 = new AlphaAnimation(1, 0);
						AnimationSet animSet1 = new AnimationSet(true);
						animSet1.addAnimation(animLeft2Right);
						animSet1.addAnimation(animAlpha1);
						animSet1.setDuration(250);
						animSet1.setFillAfter(false);
						animSet1.setInterpolator(new AccelerateInterpolator());
						animSet1.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
								AppLog.info(TAG, "----> " + this + " start remove animation" + getOid());
								if (!removeStarted) {
									removeStarted = true;
								}
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
								AppLog.info(TAG, "----> " + this + " onAnimationRepeat " + getOid());
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								// The channel leaves channels before message 4 is posted, because
								// acquireChannel only creates a channel while fewer than two
								// exist. The holder's idle flag lets that next channel reuse this
								// view.
								if (!removeEnded) {
									removeEnded = true;
									view.clearAnimation();
									view.setVisibility(View.INVISIBLE);
									cleanup();
									channels.remove(ComboChannel.this);
									final ComboViewHolder holder = (ComboViewHolder) view.getTag();
									holder.countView.reset();
									holder.idle = true;

					    			AppLog.info(TAG, "----> " + this + " remove animation end " + getOid());
					    			
									if (ComboGiftManager.this.handler != null && !ComboGiftManager.this.handler.hasMessages(4)) {
				    					ComboGiftManager.this.handler.obtainMessage(4).sendToTarget();
				    				}
								} else {
									AppLog.info(TAG, "----> " + this + " remove animation end execute but removeAnimationEnd = true  " + getOid());
								}
							}
						});
						view.startAnimation(animSet1);
						break;
					default:
						break;
					}
	    			
				};
	    	};
		}

		/**
		 * Posts message 3 to begin the slide-in; it does nothing once cleanup has run.
		 */
		public void start() {
			AppLog.info(TAG, "----> " + this + " start " + getOid());
			if (handler != null) {
				handler.obtainMessage(3).sendToTarget();
			}
		}

		public boolean isActive() {
			return active;
		}
		
		public String getOid() {
			return oid;
		}

		/**
		 * Stops the channel's handler and animations; the view stays in the container for reuse.
		 */
		private void cleanup() {
			if (handler != null) {
				handler.removeCallbacksAndMessages(null);
    			handler = null;
			}
			final ComboViewHolder holder = (ComboViewHolder) view.getTag();
			holder.countView.clearAnimation();
			view.clearAnimation();
		}
    }
    
	private static final String TAG = ComboGiftManager.class.getName();

	private Activity activity;
	private ViewGroup comboContainer;
	
	/**
	 * Key: oid
	 * Value: 该 oid 依次排队的连击消息
	 */
	private final LinkedHashMap<String, LinkedList<GiftMessage>> comboMap 
		= new LinkedHashMap<String, LinkedList<GiftMessage>>();
    
	/**
	 * Slots in use; it never holds more than two, because acquireChannel adds only while the size
	 * is below 2.
	 */
	private final List<ComboChannel> channels = new ArrayList<ComboChannel>();
	
	/**
	 * Stays false until enable() is called; enqueue drops messages while it is false.
	 */
	private boolean enabled;
	
    public ComboGiftManager(Activity activity) {
		this.activity = activity;
		comboContainer = (ViewGroup) this.activity.findViewById(R.id.ll_combo);
		// 预先填充两个连击视图
		while (comboContainer.getChildCount() < 2) {
			View view = inflateComboView(true);
			if (view != null) {
				view.setVisibility(View.INVISIBLE);
				comboContainer.addView(view);
			}
		}
	}
    
	public void enqueue(GiftMessage msg) {
		// Messages are posted rather than handled inline, so queue changes happen on the handler's
		// thread. A null message, a disabled manager or a released manager (null handler) drops
		// the message.
		if (msg != null && enabled && handler != null) {
			handler.obtainMessage(0, msg).sendToTarget();
		}
	}

	public void enable() {
		if (!enabled) {
			enabled = true;
		}
	}

	public boolean isEnabled() {
		return enabled;
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: // 加入队列
				final GiftMessage item = (GiftMessage) msg.obj;
				// Messages without an oid are dropped. Posting 4 only when none is pending turns a
				// burst of arrivals into one scheduling pass.
				if (item == null || TextUtils.isEmpty(item.getOid())) {
					AppLog.info(TAG, "----> " + this + " additem execute but item is null or oid is empty");
					return;
				}

				AppLog.info(TAG, "----> " + this + " additem execute check item ok comboMap.size " + comboMap.size());
				
				if (!comboMap.containsKey(item.getOid())) {
					AppLog.info(TAG, "----> " + this + " additem execute comboMap not containe " + item.getOid());
					LinkedList<GiftMessage> queue = new LinkedList<GiftMessage>();
					queue.addLast(item);
					comboMap.put(item.getOid(), queue);
				} else {
					AppLog.info(TAG, "----> " + this + " additem execute comboMap containe " + item.getOid());
					LinkedList<GiftMessage> queue = comboMap.get(item.getOid());
					queue.addLast(item);
				}
				
				AppLog.info(TAG, "----> " + this + " additem execute complete comboMap.size " + comboMap.size());
				
				if (!hasMessages(4)) {
					AppLog.info(TAG, "----> " + this + " additem execute complete and send msg_next ");
					obtainMessage(4).sendToTarget();
				}
				
				break;
			case 4:
				// 跳转到下一个节点
				AppLog.info(TAG, "----> " + this + " next msg execute... ");
				// --count yields 1 and 0 for the first two keys and -1 at the third, which stops
				// the loop, so only the two oldest oids are tried.
				int count = 2;
				Iterator<String> keys = comboMap.keySet().iterator();
				while (keys.hasNext()) {
					final String key = keys.next();
					if (--count >= 0) {
						AppLog.info(TAG, "----> " + this + " next msg tryRunItem  " + key);
						tryRunItem(key);
					} else {
						break;
					}
				}
				break;
			}
			
			super.handleMessage(msg);
		}
	};

	/**
	 * @return false，表示达到上限，不处理；true，表示已经处理完毕。
	 */
	private boolean tryRunItem(String key) {
		// An oid that already has an active channel counts as handled and never gets a second
		// slot; otherwise a channel is started if one is free.
		if (!channelContainsItem(key)) {
			AppLog.info(TAG, "----> tryRunItem but not  channelContainItem " + key);

			ComboChannel channel = acquireChannel(key);
			if (channel  == null) {
				AppLog.info(TAG, "----> tryRunItem channel is null and return false " + key);
				return false;
			} else {
				channel.start();
				AppLog.info(TAG, "----> tryRunItem channel run successful " + key);
				return true;
			}
		} else {
			AppLog.info(TAG, "----> tryRunItem but  channelContainItem " + key);
			return true;
		}
	}

	/*判断是否存在当前通道*/
	private boolean channelContainsItem(String key) {
		// Looks for an active channel whose non-empty oid equals key.
		for (int i = 0; i < channels.size(); i++) {
			if (channels.get(i) != null) {
				if (channels.get(i).isActive()) {
					if (!TextUtils.isEmpty(channels.get(i).getOid())) {
						if (channels.get(i).getOid().equals(key)) {
							AppLog.info(TAG, "----> channelContainItem true " + key);
							return true;
						}
					}
				}
			}
		}
		AppLog.info(TAG, "----> channelContainItem false " + key);
		return false;
	}
	
	/**
	 * Returns null when two channels exist or when no view can be had.
	 */
	private ComboChannel acquireChannel(String key) {
		if (channels.size() < 2) {
			View comboView = obtainIdleView();
			if (comboView != null) {
				ComboChannel channel = new ComboChannel(comboView, key);
				channels.add(channel);
				AppLog.info(TAG, "----> getChannel succeseefully size " + channels.size());
				return channel;
			} else {
				AppLog.info(TAG, "----> getChannel getComboView is null " + key);
			}
		}
		AppLog.info(TAG, "----> getChannel channels is full and return null " + key);
		return null;
	}
    
    /**
     * Searches from the last child back to the first and claims the first idle view by clearing
     * its flag. Only while the container holds fewer than two children does it inflate a new,
     * non-idle view, which message 3 then attaches.
     */
    private View obtainIdleView() {
    	final int size = comboContainer.getChildCount();
    	for (int i = size; i > 0 ; i--) {
    		final View view = comboContainer.getChildAt(i-1);
    		final ComboViewHolder holder = view != null ? (ComboViewHolder) view.getTag() : null;
			if (view != null && holder != null && holder.idle) {
    			AppLog.info(TAG, "----> get view is not shown and return " + view);
    			holder.idle = false;
    			return view;
    		}
    	}
    	AppLog.info(TAG, "----> no view is invalid ");

    	View view = null;
    	if (comboContainer.getChildCount() < 2) {
    		AppLog.info(TAG, "----> begin to inflate a view ");
    		view = inflateComboView(false);
    	}

    	AppLog.info(TAG, "----> retrun view " + (view == null ? " is null" : view.toString()));
    	return view;
    }
    
    /**
     * The view is inflated without a parent, and its holder is stored as the tag that the rest of
     * the code reads.
     */
    private View inflateComboView(boolean idle) {
    	final View view = LayoutInflater.from(activity).inflate(R.layout.view_phive_combo_gift, null);
		ComboViewHolder holder = new ComboViewHolder();
    	holder.idle = idle;
		holder.sparkView = (ImageView) view.findViewById(R.id.iv_group_spark);
		holder.gradeBg = (ImageView) view.findViewById(R.id.iv_grade_bg);
		holder.giftImage = (ImageView) view.findViewById(R.id.iv_giftImg);
		holder.countView = (CountUpView) view.findViewById(R.id.tv_anim);
		holder.senderAvatar = (ImageView) view.findViewById(R.id.iv_sender);
		holder.senderNameView = (TextView) view.findViewById(R.id.tv_sender);
		holder.giftNameView = (TextView) view.findViewById(R.id.tv_giftName);
		view.setTag(holder);
		return view;
    }

	/**
	 * Dropping the manager handler makes later enqueue calls do nothing. Every channel is cleaned
	 * up and every queue emptied, while the views stay in the container.
	 */
	public void release() {
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		
		if (channels != null) {
			if (!channels.isEmpty()) {
				for (ComboChannel obj : channels) {
					if (obj != null) {
						obj.cleanup();
					}
				}
				channels.clear();
			}
		}
		
		if (comboMap != null) {
			if (!comboMap.isEmpty()) {
				Iterator<String> keys = comboMap.keySet().iterator();
				while (keys.hasNext()) {
					final LinkedList<GiftMessage> msgQueue = comboMap.get(keys.next());
					if (msgQueue != null) {
						msgQueue.clear();
					}
				}
				comboMap.clear();
			}
		}
	}
}
