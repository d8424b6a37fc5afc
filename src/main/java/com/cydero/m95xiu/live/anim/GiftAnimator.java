/*
 * Plays queued gift notices one at a time as on-screen animations inside the container view, with
 * the queue, handler, ready flag and listener coming from BaseAnimQueue. playItem filters and
 * enqueues notices and, when the queue was empty and the previous item has finished, sends handler
 * message 2 to start playback. playGift clears the container and hands each notice to showAnim,
 * which picks an animation style from the gift's price and the notice's sortOrder count. Every
 * style, on success or on failure, ends by calling playNext, which marks the queue ready again and
 * sends message 2 for the following item. Most work happens in image-loader callbacks and
 * Runnables posted to the handler, so a style finishes long after its method returns.
 */
package com.cydero.m95xiu.live.anim;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cj.xinhai.show.pay.helper.ImageLoader;
import com.cj.xinhai.show.pay.helper.ImageLoader.ImageLoadListener;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.application.LokApp;
import com.cydero.m95xiu.callback.MessageCallback;
import com.cydero.m95xiu.callback.ToggleCallback;
import com.cydero.m95xiu.db.bean.GiftBean;
import com.cydero.m95xiu.live.gift2.GiftManager;
import com.cydero.m95xiu.live.gift2.GiftManager.ImagesCallback;
import com.cydero.m95xiu.live.gift2.ResourcePathManager;
import com.cydero.m95xiu.live.gift.animation.FlyingImageAnimator;
import com.cydero.m95xiu.live.gift.animation.GiftAnimationUtils;
import com.cydero.m95xiu.live.gift.animation.GiftFrameAnimator;
import com.cydero.m95xiu.live.level.LiveStateHolder;
import com.cydero.m95xiu.live.model.RoomSettings;
import com.cydero.m95xiu.sound.SoundHandle;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.AppConfig;
import com.cydero.m95xiu.util.AppLog;
import com.cydero.m95xiu.util.AppPreferences;

import java.util.List;

/**
 * 礼物动画队列播放
 */
public class GiftAnimator extends BaseAnimQueue<RoomSettings> {

	/**
	 * Only forwards its arguments to BaseAnimQueue; the container, handler and queue this class
	 * uses are set up there.
	 */
	public GiftAnimator(Activity activity, int conId, String tag,
			ToggleCallback callback) {
		super(activity, conId, tag, callback);
	}

	/**
	 * Ends the current item: reopens the queue for playback, hides the overlay once nothing is
	 * left, and asks the handler for the next item with the same message code that playItem uses
	 * to start playback.
	 */
	@Override
	protected void playNext() {

		// Set before the message is sent, so playItem sees the queue as idle and can start
		// playback itself if a notice arrives later.
		ready = true;

		// onHide is called only when the queue is null or empty; while items remain the overlay
		// stays visible between them.
		if (queueListener != null) {
			if (queue == null || queue.isEmpty()) {
				queueListener.onHide();
				AppLog.info("anima", "------礼物动画播放完毕------");
			}
		}

		if (handler != null) {
			handler.sendEmptyMessageAtTime(2, 500);
		}
	}

	/**
	 * Runs one dequeued notice; without an activity, container or notice it skips straight to the
	 * next item so the queue keeps moving.
	 */
	@Override
	protected void playGift(RoomSettings setting) {

		if (activity == null || container == null || setting == null) {
			playNext();
		} else {
			// Clears whatever the previous animation left behind so that layers from two gifts
			// never stack.
			container.removeAllViews();
			LokApp.getInstance().getAppManager().onGiftPlay();
			showAnim(activity, setting, container);
		}

	}

	/**
	 * Returns true only when ResourcePathManager reports the gift tag present; otherwise it
	 * registers animListener on the gift animation loader and starts that loader, and this call
	 * returns false.
	 */
	@Override
	public boolean canStart() {

		boolean canStart = false;
		
		if(ResourcePathManager.getInstance().isGiftTagExists()){
			canStart = true;
		}else{
			GiftManager.getInstance().getAnimLoader().setListener(animListener);
			GiftManager.getInstance().getAnimLoader().start();

		}

		return canStart;
	}

	/**
	 * Enqueues an incoming notice, dropping it when animations are switched off in preferences or
	 * the device counts as low-end. Here sortOrder is the gift count and pageSize is the gift id
	 * passed to getGiftBean.
	 */
	@Override
	public void playItem(RoomSettings setting) {

		// With no queue the notice is dropped, not buffered.
		if (queue == null) {
			return;
		}
		
		 //没有打开动画设置
		 if(!AppPreferences.getInstance().isGiftAnimOn()){
		 return;
		 }

		// 低端机不接收礼物动画
		if (AppConfig.isLowEndDevice()) {
			return;
		}

		// A null notice is ignored and nothing is logged.
		if (setting != null) {

			// Emptiness is checked before the offer, so only a notice that arrives while the queue
			// is empty can start playback; later notices are picked up by the running playNext
			// chain.
			if (queue.isEmpty()) {
				// 降级处理
				if (setting.sortOrder > 1) {
					GiftBean gb = GiftManager.getInstance().getGiftBean(
							setting.pageSize);
					if (gb != null) {
						if(gb.getPrice()>= 2000){
							// Each copy gets only the nine fields set below, with sortOrder forced
							// to 1; any other field of RoomSettings stays at its default.
							for (int i = 0; i < setting.sortOrder; i++) {
								RoomSettings drop = new RoomSettings();
								drop.sortOrder = 1;
								drop.pageSize = setting.pageSize;
								drop.roomTopic = setting.roomTopic;
								drop.roomCover = setting.roomCover;
								drop.pageIndex = setting.pageIndex;
								drop.roomName = setting.roomName;
								drop.roomTag = setting.roomTag;
								drop.roomNotice = setting.roomNotice;
								drop.chatEnabled = setting.chatEnabled;
								queue.offer(drop);
							}
						}else {
							queue.offer(setting);
						}
						
					}
				} else {
					queue.offer(setting);
				}
				AppLog.verbose("ffff", ">>>> 开始礼物动画 》》》》  __misCurAnimEnd:" + ready);
				// Playback is started only when the previous item has ended (ready is true);
				// otherwise the next playNext call sends the message.
				if (handler != null) {
					if (ready) {
						handler.sendEmptyMessage(2);
					}
				}
			} else {
				// Same splitting rule as above, used while the queue already holds items. Here no
				// start message is sent because an item is already queued.
				if (setting.sortOrder > 1) {
					GiftBean gb = GiftManager.getInstance().getGiftBean(
							setting.pageSize);
					if (gb != null) {
						if(gb.getPrice()>= 2000){
							for (int i = 0; i < setting.sortOrder; i++) {
								RoomSettings drop = new RoomSettings();
								drop.sortOrder = 1;
								drop.pageSize = setting.pageSize;
								drop.roomTopic = setting.roomTopic;
								drop.roomCover = setting.roomCover;
								drop.pageIndex = setting.pageIndex;
								drop.roomName = setting.roomName;
								drop.roomTag = setting.roomTag;
								drop.roomNotice = setting.roomNotice;
								drop.chatEnabled = setting.chatEnabled;
								queue.offer(drop);
							}
						}else {
							queue.offer(setting);
						}
					}
				} else {
					queue.offer(setting);
				}
			}
			AppLog.info("ffff", ">>>> 添加礼物动画 》》》》" + setting.pageSize);
		}
	}

	/**
	 * Chooses the animation for one notice. A price of 2000 or more always plays full screen,
	 * whatever the count. Otherwise sortOrder picks the style: below 5 a frame animation (only
	 * when the price is at least 50), 5 to 19 a frame animation, 20 to 49 arrows, 50 to 98 hearts,
	 * 99 to 519 love, 520 to 998 the 520 scene, and 999 or more the 999 scene. Example: sortOrder
	 * 66 at price 10 plays playHeartGift.
	 */
	@Override
	protected void showAnim(final Activity activity,

			final RoomSettings notice, final ViewGroup parent) {
		// An unknown gift id skips to the next item, so a missing bean cannot stall the queue.
		GiftBean gb = GiftManager.getInstance().getGiftBean(notice.pageSize);
		if (gb == null) {
			playNext();
			return;
		}
		// The catch covers only exceptions thrown while the chosen method is being called; code in
		// the loader callbacks and posted Runnables runs later, outside this try.
		try {

			// 全屏礼物
			if (gb.getPrice() >= 2000) {
				playFullScreenGift(activity, notice, parent);
			} else {
				// A count of 0 or less also falls into this branch.
				if (notice.sortOrder < 5) {
					if (gb.getPrice() >= 50) {
						playFrameGift(activity, notice, parent);
						GiftAnimationUtils.fillGiftProgress(notice.pageSize);
					} else {
						// A cheap gift sent in a small count shows nothing and the queue moves
						// straight on.
						playNext();
					}
				} else if (notice.sortOrder < 10) {
					playFrameGift(activity, notice, parent);
					if (AppPreferences.getInstance().isAudioOn()) {
						SoundHandle access = (SoundHandle) LokApp.getInstance()
								.getAppManager().getSoundMap().get("gs_03");
						if (access != null) {
							access.play(100F);
						}

					}
				} else if (notice.sortOrder < 20) {
					playFrameGift(activity, notice, parent);
					if (AppPreferences.getInstance().isAudioOn()) {
						SoundHandle access = (SoundHandle) LokApp.getInstance()
								.getAppManager().getSoundMap().get("gs_03");
						if (access != null) {
							access.play(100F);
						}

					}
				} else if (notice.sortOrder < 50) {
					playArrowGift(activity, gb.getGiftImage(), notice, parent);
					if (AppPreferences.getInstance().isAudioOn()) {
						SoundHandle access = (SoundHandle) LokApp.getInstance()
								.getAppManager().getSoundMap().get("gs_03");
						if (access != null) {
							access.play(100F);
						}

					}
				} else if (notice.sortOrder < 99) {
					playHeartGift(activity, gb.getGiftImage(), notice, parent);
					if (AppPreferences.getInstance().isAudioOn()) {
						SoundHandle access = (SoundHandle) LokApp.getInstance()
								.getAppManager().getSoundMap().get("gs_03");
						if (access != null) {
							access.play(100F);
						}

					}
				} else if (notice.sortOrder < 520) {
					playLoveGift(activity, gb.getGiftImage(), notice, parent);
					if (AppPreferences.getInstance().isAudioOn()) {
						SoundHandle access = (SoundHandle) LokApp.getInstance()
								.getAppManager().getSoundMap().get("gs_03");
						if (access != null) {
							access.play(100F);
						}

					}
				} else if (notice.sortOrder < 999) {
					play520Gift(activity, gb.getGiftImage(), notice, parent);
					if (AppPreferences.getInstance().isAudioOn()) {
						SoundHandle access = (SoundHandle) LokApp.getInstance()
								.getAppManager().getSoundMap().get("gs_03");
						if (access != null) {
							access.play(100F);
						}

					}
				} else if (notice.sortOrder >= 999) {
					play999Gift(activity, gb.getGiftImage(), notice, parent);
					if (AppPreferences.getInstance().isAudioOn()) {
						SoundHandle access = (SoundHandle) LokApp.getInstance()
								.getAppManager().getSoundMap().get("gs_03");
						if (access != null) {
							access.play(100F);
						}

					}
				}
			}

		} catch (Exception e) {
			// A synchronous failure is logged and the queue advances, so one bad notice does not
			// block the ones after it.
			AppLog.error("Exception",
					"runSendOrOtherSendGitf()-->" + e.getMessage());
			e.printStackTrace();
			playNext();
		}

	}

	/**
	 * 全屏礼物
	 * 
	 * @param activity
	 * @param notice
	 * @param parent
	 */
	private void playFullScreenGift(final Activity activity,
			final RoomSettings notice, final ViewGroup parent) {
		// Shows the overlay before the bitmaps load, so the listener is told about the animation
		// before anything is drawn.
		if (queueListener != null) {
			queueListener.onShow();
		}

		int id = notice.pageSize;
		AppLog.info("ffff", "------礼物id" + id);
		// The gift progress is filled only for notices whose chatEnabled is false.
		if (!notice.chatEnabled) {
			GiftAnimationUtils.fillGiftProgress(id);
		}

		// The frame bitmaps arrive in a callback; posting to the handler moves the view work onto
		// the handler's thread.
		GiftManager.getInstance().loadGiftBitmaps(id, new ImagesCallback() {
			@Override
			public void onImagesLoaded(final List<Bitmap> frames) {
				if (handler != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {

							// GiftFrameAnimator gets the frames and an ImageReadyListener; the
							// listener receives the ImageView and ends the item with a fade-out.
							GiftFrameAnimator gfa = new GiftFrameAnimator(
									activity, parent, notice, frames,
									new ImageReadyListener() {

										@Override
										public void onImageReady(
												final ImageView view) {
											if (handler != null) {
												handler.post(new Runnable() {

													@Override
													public void run() {
														AppLog.verbose("ffff",
																">>>> 大动画透明度动画. ;iv:"
																		+ view);
														// A 500 ms fade from opaque to transparent.
														// fillAfter keeps the view invisible until the
														// container is cleared in onAnimationEnd.
														AlphaAnimation normalToTransparentAnimation = new AlphaAnimation(
																1, 0);
														normalToTransparentAnimation
																.setDuration(500);
														normalToTransparentAnimation
																.setFillAfter(true);
														normalToTransparentAnimation
																.setAnimationListener(new AnimationListener() {

																	@Override
																	public void onAnimationStart(
																			Animation arg0) {
																	}

																	@Override
																	public void onAnimationRepeat(
																			Animation arg0) {
																	}

																	@Override
																	public void onAnimationEnd(
																			Animation arg0) {
																		// Views are removed before the frame bitmaps are
																		// recycled, so no attached view is left drawing a
																		// recycled bitmap.
																		if (view != null
																				&& parent != null) {
																			parent.removeAllViews();
																		}
																		if (frames != null
																				&& frames.size() > 0) {
																			for (int i = 0; i < frames
																					.size(); i++) {
																				frames.get(
																						i)
																						.recycle();
																			}
																		}
																		// playNext is reached only after the fade ends, so
																		// the next gift never overlaps this one.
																		playNext();
																	}
																});
														view.startAnimation(normalToTransparentAnimation);
													}
												});
											}
										}
									});
							gfa.start();

						}
					});
				}
			}
		});

	}

	/**
	 * 飞镖
	 * 
	 * @param activity
	 * @param url
	 * @param notice
	 * @param parent
	 */
	private void playArrowGift(final Activity activity, String url,
			final RoomSettings notice, final ViewGroup parent) {

		// Arrow style: one loaded gift image is cloned into many small views that
		// FlyingImageAnimator moves between two point sets, with the sender's nickname shown above
		// them.
		if (queueListener != null) {
			queueListener.onShow();
		}

		// If the image fails to load, loadedImage is null and the else branch below clears the
		// container and advances the queue.
		ImageLoader.loadImageWithListener(activity, url,
				new ImageLoadListener() {

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {

						if (loadedImage != null) {

							// A full-size RelativeLayout holds only the nickname, centred
							// horizontally and pushed down by the arrow_gift_tween_margin
							// dimension.
							FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(
									LayoutParams.MATCH_PARENT,
									LayoutParams.MATCH_PARENT);
							rootParams.gravity = Gravity.CENTER;
							RelativeLayout.LayoutParams ceterParams = new RelativeLayout.LayoutParams(
									LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT);
							ceterParams.addRule(RelativeLayout.CENTER_HORIZONTAL,
									RelativeLayout.TRUE);
							ceterParams.setMargins(0, (int) activity
									.getResources().getDimension(
											R.dimen.arrow_gift_tween_margin), 0,
									0);

							RelativeLayout rl_root = new RelativeLayout(
									activity);
							rl_root.setLayoutParams(rootParams);
							parent.addView(rl_root);
							GiftAnimationUtils.addNicknameView(activity,
									rl_root, ceterParams, notice.roomName);

							// x and y come from the getPierceEnd getters and endx and endy from
							// the pierceStart arrays; all four are passed in the order endx, x,
							// endy, y, and the length of y sets how many views are created.
							int[] x = LiveStateHolder.getPierceEndXs(activity);
							int[] y = LiveStateHolder.getPierceEndYs(activity);
							int[] endx = LiveStateHolder.pierceStartXs;
							int[] endy = LiveStateHolder.pierceStartYs;

							// Every view shares one LayoutParams object and the same bitmap, sized
							// in dp from the pierce_heart_gift_size integer resource.
							ImageView iv[] = new ImageView[y.length];
							int size = activity
									.getResources()
									.getInteger(R.integer.pierce_heart_gift_size);
							LayoutParams params = new LayoutParams(
									AndroidUtils.dpToPx(size),
									AndroidUtils.dpToPx(size));
							for (int i = 0; i < y.length; i++) {
								ImageView iv_bg = new ImageView(activity);
								iv_bg.setImageBitmap(loadedImage);
								iv_bg.setLayoutParams(params);
								parent.addView(iv_bg);
								iv[i] = iv_bg;
							}

							// The third argument differs between styles: 20 here, 15 for hearts
							// and love, and 1 for the 520 and 999 scenes.
							new FlyingImageAnimator(
									activity, handler, 20, iv, endx, x, endy, y,
									new MessageCallback() {

										@Override
										public void onMessage(boolean isState,
												String msg) {
											if (handler != null) {
												// After the animator reports back, the views stay on
												// screen for 5000 ms more before the container is
												// cleared and the next item starts.
												handler.postDelayed(
														new Runnable() {

															@Override
															public void run() {
																if (parent != null) {
																	parent.removeAllViews();
																}
																playNext();
															}
														}, 5000);
											}
										}
									});
						} else {
							if (parent != null) {
								parent.removeAllViews();
							}
							playNext();
						}

					}

				});

	}

	/**
	 * 爱情心
	 * 
	 * @param activity
	 * @param url
	 * @param notice
	 * @param parent
	 */
	private void playHeartGift(final Activity activity, String url,
			final RoomSettings notice, final ViewGroup parent) {

		// Heart style: the same flow as the arrow style, with the nickname placed at the bottom,
		// heart-specific point sets and size, and 15 as the animator's third argument.
		if (queueListener != null) {
			queueListener.onShow();
		}

		ImageLoader.loadImageWithListener(activity, url,
				new ImageLoadListener() {

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {

						if (loadedImage != null) {

							FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(
									LayoutParams.MATCH_PARENT,
									LayoutParams.MATCH_PARENT);
							rootParams.gravity = Gravity.CENTER;
							RelativeLayout.LayoutParams ceterParams = new RelativeLayout.LayoutParams(
									LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT);
							ceterParams.addRule(RelativeLayout.CENTER_HORIZONTAL,
									RelativeLayout.TRUE);
							// The nickname is anchored to the bottom edge and lifted by
							// heart_gift_tween_margin, unlike the arrow and love styles, which use
							// a top margin.
							ceterParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
									RelativeLayout.TRUE);
							ceterParams.setMargins(0, 0, 0, (int) activity
									.getResources().getDimension(
											R.dimen.heart_gift_tween_margin));

							RelativeLayout rl_root = new RelativeLayout(
									activity);
							rl_root.setLayoutParams(rootParams);
							parent.addView(rl_root);
							GiftAnimationUtils.addNicknameView(activity,
									rl_root, ceterParams, notice.roomName);

							int[] x = LiveStateHolder.getHeartEndXs(activity);
							int[] y = LiveStateHolder.getHeartEndYs(activity);
							int[] endx = LiveStateHolder.heartStartXs;
							int[] endy = LiveStateHolder.heartStartYs;

							ImageView iv[] = new ImageView[y.length];
							int size = activity.getResources().getInteger(
									R.integer.heart_gift_size);
							LayoutParams params = new LayoutParams(
									AndroidUtils.dpToPx(size),
									AndroidUtils.dpToPx(size));
							for (int i = 0; i < y.length; i++) {
								ImageView iv_bg = new ImageView(activity);
								iv_bg.setImageBitmap(loadedImage);
								// With adjustViewBounds on, the heart bitmap keeps its aspect
								// ratio inside the square dp size.
								iv_bg.setAdjustViewBounds(true);
								iv_bg.setLayoutParams(params);
								parent.addView(iv_bg);
								iv[i] = iv_bg;
							}

							// As with arrows, the views stay for 5000 ms after the callback before
							// the container is cleared and the queue advances.
							new FlyingImageAnimator(
									activity, handler, 15, iv, endx, x, endy, y,
									new MessageCallback() {

										@Override
										public void onMessage(boolean isState,
												String msg) {
											if (handler != null) {
												handler.postDelayed(
														new Runnable() {

															@Override
															public void run() {
																if (parent != null) {
																	parent.removeAllViews();
																}
																playNext();
															}
														}, 5000);
											}
										}
									});
						} else {
							if (parent != null) {
								parent.removeAllViews();
							}
							playNext();
						}

					}

				});

	}

	/**
	 * 爱心
	 * 
	 * @param activity
	 * @param url
	 * @param notice
	 * @param parent
	 */
	private void playLoveGift(final Activity activity, String url,
			final RoomSettings notice, final ViewGroup parent) {

		if (queueListener != null) {
			queueListener.onShow();
		}

		ImageLoader.loadImageWithListener(activity, url,
				new ImageLoadListener() {

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {

						// Love style: the same flow as the arrow style, with love-specific point
						// sets, size and top margin.
						if (loadedImage != null) {

							FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(
									LayoutParams.MATCH_PARENT,
									LayoutParams.MATCH_PARENT);
							rootParams.gravity = Gravity.CENTER;
							RelativeLayout.LayoutParams ceterParams = new RelativeLayout.LayoutParams(
									LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT);
							ceterParams.addRule(RelativeLayout.CENTER_HORIZONTAL,
									RelativeLayout.TRUE);
							// The nickname is centred horizontally and moved down by the
							// ten_gift_tween_margin dimension.
							ceterParams.setMargins(0, (int) activity
									.getResources().getDimension(
											R.dimen.ten_gift_tween_margin), 0, 0);

							RelativeLayout rl_root = new RelativeLayout(
									activity);
							rl_root.setLayoutParams(rootParams);
							parent.addView(rl_root);
							GiftAnimationUtils.addNicknameView(activity,
									rl_root, ceterParams, notice.roomName);

							// As in the other flying styles, the getLoveEnd values go in as x and
							// y, and the loveStart arrays as endx and endy.
							int[] x = LiveStateHolder.getLoveEndXs(activity);
							int[] y = LiveStateHolder.getLoveEndYs(activity);
							int[] endx = LiveStateHolder.loveStartXs;
							int[] endy = LiveStateHolder.loveStartYs;

							ImageView iv[] = new ImageView[y.length];
							int size = activity.getResources().getInteger(
									R.integer.love_gift_size);
							LayoutParams params = new LayoutParams(
									AndroidUtils.dpToPx(size),
									AndroidUtils.dpToPx(size));
							for (int i = 0; i < y.length; i++) {
								ImageView iv_bg = new ImageView(activity);
								iv_bg.setImageBitmap(loadedImage);
								iv_bg.setLayoutParams(params);
								parent.addView(iv_bg);
								iv[i] = iv_bg;
							}

							new FlyingImageAnimator(
									activity, handler, 15, iv, endx, x, endy, y,
									new MessageCallback() {

										@Override
										public void onMessage(boolean isState,
												String msg) {
											if (handler != null) {
												handler.postDelayed(
														new Runnable() {

															@Override
															public void run() {
																if (parent != null) {
																	parent.removeAllViews();
																}
																playNext();
															}
														}, 5000);
											}
										}
									});
						} else {
							if (parent != null) {
								parent.removeAllViews();
							}
							playNext();
						}

					}

				});

	}

	/**
	 * Frame style: plays the gift's frame bitmaps as an AnimationDrawable in a vertical column
	 * with an optional count badge and the nickname, then ends after a per-gift display duration.
	 */
	private void playFrameGift(final Activity activity,
			final RoomSettings notice, final ViewGroup parent) {

		if (queueListener != null) {
			queueListener.onShow();
		}

		// notice.pageSize is used as the gift id for loading the frames, building the animation
		// and looking up the display time.
		final int id = notice.pageSize;

		GiftManager.getInstance().loadGiftBitmaps(id, new ImagesCallback() {
			@Override
			public void onImagesLoaded(final List<Bitmap> frames) {
				if (handler != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {

							// The column fills the width, wraps its height and sits in the centre
							// of the container; each child is centred through the shared lp.
							FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(
									LayoutParams.MATCH_PARENT,
									LayoutParams.WRAP_CONTENT);
							fp.gravity = Gravity.CENTER;
							LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
									LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT);
							lp.gravity = Gravity.CENTER;
							LinearLayout rl = new LinearLayout(activity);
							rl.setLayoutParams(fp);
							rl.setOrientation(LinearLayout.VERTICAL);
							ImageView iv = new ImageView(activity);
							// A fixed view id is set on the frame ImageView; nothing in this class
							// looks it up.
							iv.setId(454643);
							iv.setLayoutParams(lp);
							rl.addView(iv);

							// The badge view is added for counts above 4, but only 5 and 10 give
							// it a background; for other counts getBackground is null and no
							// badge animation is started.
							if (notice.sortOrder > 4) {

								ImageView one_bg = new ImageView(activity);
								LinearLayout.LayoutParams anim_params = new LinearLayout.LayoutParams(
										AndroidUtils.dpToPx(100),
										AndroidUtils.dpToPx(43));
								anim_params.gravity = Gravity.CENTER;
								one_bg.setLayoutParams(anim_params);

								if (notice.sortOrder == 5) {
									one_bg.setBackgroundResource(R.anim.anim_one_num_five);
								} else if (notice.sortOrder == 10) {
									one_bg.setBackgroundResource(R.anim.anim_one_num_ten);
								}

								rl.addView(one_bg);

								// When no background resource was set, getBackground is null and
								// the badge stays a blank 100x43 dp space.
								AnimationDrawable anim_bg = (AnimationDrawable) one_bg
										.getBackground();
								if (anim_bg != null) {
									anim_bg.start();
								}
							}

							// The nickname is added last, so it appears below the frames and any
							// badge.
							GiftAnimationUtils.addNicknameView(activity, rl,
									lp, notice.roomName);// 送礼人昵称

							// The column is attached before the drawable is built, which is why
							// the null branch below must clear the container.
							parent.addView(rl);

							final AnimationDrawable drawable = GiftAnimationUtils
									.createFrameAnimation(activity, id, frames);

							// createFrameAnimation returning null ends the item at once instead of
							// leaving an empty column on screen.
							if (drawable == null) {
								if (parent != null) {
									parent.removeAllViews();
								}
								playNext();
							} else {
								iv.setImageDrawable(drawable);
								drawable.start();

								if (handler != null) {
									// The item lasts for getDisplayDuration of the gift id;
									// afterwards the drawable is stopped, the views removed and
									// the frames recycled, in that order, before playNext.
									handler.postDelayed(new Runnable() {

										@Override
										public void run() {
											if (drawable != null
													&& drawable.isRunning()) {
												drawable.stop();
											}
											if (parent != null) {
												parent.removeAllViews();
											}
											if (frames != null
													&& frames.size() > 0) {
												for (int i = 0; i < frames
														.size(); i++) {
													frames.get(i).recycle();
												}
											}
											playNext();
										}

									}, GiftAnimationUtils
											.getDisplayDuration(notice.pageSize));
								}
							}

						}
					});
				}
			}
		});

	}

	/**
	 * 520 scene: a full-screen medal frame animation, flying particles, and an inflated anim_520
	 * layer whose stage grows in after 2800 ms. The item ends 11000 ms after FlyingImageAnimator
	 * reports back.
	 */
	private void play520Gift(final Activity activity, String url,
			final RoomSettings notice, final ViewGroup parent) {

		if (queueListener != null) {
			queueListener.onShow();
		}

		ImageLoader.loadImageWithListener(activity, url,
				new ImageLoadListener() {

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {

						if (loadedImage != null) {

							// The medal background must be an AnimationDrawable resource, since
							// getBackground is cast without a check.
							ImageView iv_bg = new ImageView(activity);
							iv_bg.setBackgroundResource(R.anim.anim_medal_bg);
							iv_bg.setLayoutParams(new LayoutParams(
									LayoutParams.MATCH_PARENT,
									LayoutParams.MATCH_PARENT));
							parent.addView(iv_bg);
							// Kept final so that the closing Runnable can stop the medal animation
							// before clearing the container.
							final AnimationDrawable background = (AnimationDrawable) iv_bg
									.getBackground();
							background.start();

							FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(
									LayoutParams.MATCH_PARENT,
									LayoutParams.MATCH_PARENT);
							rootParams.gravity = Gravity.CENTER;
							RelativeLayout.LayoutParams ceterParams = new RelativeLayout.LayoutParams(
									LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT);
							ceterParams.addRule(RelativeLayout.CENTER_HORIZONTAL,
									RelativeLayout.TRUE);
							ceterParams.setMargins(0, (int) activity
									.getResources().getDimension(
											R.dimen.gift520_tween_margin), 0, 0);

							RelativeLayout rl_root = new RelativeLayout(
									activity);
							rl_root.setLayoutParams(rootParams);
							parent.addView(rl_root);

							// 添加动画
							LayoutInflater inflate = LayoutInflater
									.from(activity);
							// Inflated with no parent; it is added to the container later, after
							// the particle views.
							final View anim_hao99 = inflate.inflate(R.layout.anim_520,
									null);
							final RelativeLayout rl_anim_520_root = (RelativeLayout) anim_hao99
									.findViewById(R.id.rl_anim_520_root);
							if (handler != null) {
								// The stage is scaled from 30 % to full size about its centre over
								// 3000 ms; roomCover is loaded into its user image, with
								// img_user_icon as the placeholder.
								handler.postDelayed(new Runnable() {

									@Override
									public void run() {
										rl_anim_520_root
												.setVisibility(View.VISIBLE);

										// 舞台的变大
										ScaleAnimation stage_animator = new ScaleAnimation(
												0.3f, 1.0f, 0.3f, 1.0f,
												Animation.RELATIVE_TO_SELF,
												0.5f,
												Animation.RELATIVE_TO_SELF, 0.5f);
										stage_animator.setDuration(3000);
										stage_animator.setFillAfter(true);
										rl_anim_520_root
												.startAnimation(stage_animator);

										ImageView iv_user_img = (ImageView) anim_hao99
												.findViewById(R.id.iv_user_img);
										ImageLoader.loadImage(GiftAnimator.this.activity,
												notice.roomCover, iv_user_img,
												R.drawable.img_user_icon);

										// 幸运星的动画
										ImageView iv_520_star = (ImageView) anim_hao99
												.findViewById(R.id.iv_520_star);
										// The star's background is cast to AnimationDrawable
										// unchecked, so the anim_520 layout must give iv_520_star
										// a frame-animation background.
										AnimationDrawable anim_bg = (AnimationDrawable) iv_520_star
												.getBackground();
										anim_bg.start();

									}
								}, 2800);
							}

							GiftAnimationUtils.addNicknameView(activity,
									rl_root, ceterParams, notice.roomName);

							int[] x = LiveStateHolder.get520EndXs(activity);
							int[] y = LiveStateHolder.get520EndYs(activity);
							int[] endx = LiveStateHolder.start520Xs;
							int[] endy = LiveStateHolder.start520Ys;

							ImageView iv[] = new ImageView[y.length];

							// The 520 particles use a fixed 15 dp size instead of an integer
							// resource.
							LayoutParams params = new LayoutParams(
									AndroidUtils.dpToPx(15),
									AndroidUtils.dpToPx(15));
							for (int i = 0; i < y.length; i++) {
								ImageView iv_bg1 = new ImageView(activity);
								iv_bg1.setImageBitmap(loadedImage);
								iv_bg1.setLayoutParams(params);
								parent.addView(iv_bg1);
								iv[i] = iv_bg1;
							}
							// Added after the particles, so the anim_520 layer is drawn above
							// them.
							parent.addView(anim_hao99);

							new FlyingImageAnimator(
									activity, handler, 1, iv, endx, x, endy, y,
									new MessageCallback() {

										@Override
										public void onMessage(boolean isState,
												String msg) {
											if (handler != null) {
												handler.postDelayed(
														new Runnable() {

															@Override
															public void run() {
																if (parent != null) {
																	// The medal animation is stopped before the views
																	// are removed, and the queue advances even when
																	// parent is null.
																	if (background != null
																			&& background
																					.isRunning()) {
																		background
																				.stop();
																	}
																	parent.removeAllViews();
																}
																playNext();
															}
														}, 11000);
											}
										}
									});
						} else {
							// A failed image load clears the container and skips the scene.
							if (parent != null) {
								parent.removeAllViews();
							}
							playNext();
						}

					}

				});

	}

	/**
	 * 999 scene: an inflated anim_999 layout with two head images sliding toward the centre, a
	 * delayed rising fish, and flying particles. The item ends 18000 ms after FlyingImageAnimator
	 * reports back.
	 */
	private void play999Gift(final Activity activity, String url,
			final RoomSettings notice, final ViewGroup parent) {

		if (queueListener != null) {
			queueListener.onShow();
		}

		ImageLoader.loadImageWithListener(activity, url,
				new ImageLoadListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						if (loadedImage != null) {
							// Final because the nickname is added inside the Runnable posted for
							// 1300 ms later.
							final RelativeLayout.LayoutParams ceterParams = new RelativeLayout.LayoutParams(
									LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT);
							ceterParams.addRule(RelativeLayout.CENTER_HORIZONTAL,
									RelativeLayout.TRUE);
							ceterParams.setMargins(0, (int) activity
									.getResources().getDimension(
											R.dimen.gift999_tween_margin), 0, 0);

							LayoutInflater inflate = LayoutInflater
									.from(activity);
							final View anim_hao99 = inflate.inflate(R.layout.anim_999,
									null);
							// Added before the particles, so here the particles are drawn above
							// the inflated layout, the reverse of the 520 scene.
							parent.addView(anim_hao99);

							// 找到界面中控件
							final FrameLayout fl_left_head_anim = (FrameLayout) anim_hao99
									.findViewById(R.id.fl_left_head_anim);
							final FrameLayout fl_right_head_anim = (FrameLayout) anim_hao99
									.findViewById(R.id.fl_right_head_anim);
							ImageView iv_head_left_img = (ImageView) anim_hao99
									.findViewById(R.id.iv_head_left_img);
							ImageView iv_head_right_img = (ImageView) anim_hao99
									.findViewById(R.id.iv_head_right_img);
							final ImageView iv_heart_fish = (ImageView) anim_hao99
									.findViewById(R.id.iv_heart_fish);
							// The fish and both head frames start hidden and are revealed by the
							// delayed Runnables below.
							iv_heart_fish.setVisibility(View.GONE);
							fl_left_head_anim.setVisibility(View.GONE);
							fl_right_head_anim.setVisibility(View.GONE);

							// The left head shows roomCover and the right head shows roomTopic,
							// each with img_user_icon as the placeholder.
							ImageLoader.loadImage(GiftAnimator.this.activity, notice.roomCover,
									iv_head_left_img,
									R.drawable.img_user_icon);
							ImageLoader.loadImage(GiftAnimator.this.activity, notice.roomTopic,
									iv_head_right_img,
									R.drawable.img_user_icon);

							if (handler != null) {
								// Runs 1300 ms after the image loads, showing both heads and
								// sliding them in over 6000 ms with deceleration.
								handler.postDelayed(new Runnable() {

									@Override
									public void run() {
										fl_left_head_anim
												.setVisibility(View.VISIBLE);
										fl_right_head_anim
												.setVisibility(View.VISIBLE);

										// Measuring with UNSPECIFIED specs gives the head frame's
										// natural width, since it has not been laid out yet.
										int w = View.MeasureSpec
												.makeMeasureSpec(0,
														View.MeasureSpec.UNSPECIFIED);
										int h = View.MeasureSpec
												.makeMeasureSpec(0,
														View.MeasureSpec.UNSPECIFIED);
										fl_left_head_anim.measure(w, h);
										int width1 = AndroidUtils
												.getDisplayWidth(activity);
										int width2 = fl_left_head_anim
												.getMeasuredWidth();
										// Example: a display width of 1080 and a head width of 200
										// give move_x 340; the left head moves from -200 to 340
										// and the right head from 200 to -340.
										int move_x = width1 / 2 - width2 / 1;

										Log.i("ffff", "move_x:" + move_x);
										// 从左向右移动
										TranslateAnimation left_ani = new TranslateAnimation(
												-width2, move_x, 0, 0);
										left_ani.setDuration(6000);
										left_ani.setFillAfter(true);
										left_ani.setInterpolator(new DecelerateInterpolator());
										fl_left_head_anim
												.startAnimation(left_ani);

										TranslateAnimation right_ani = new TranslateAnimation(
												width2, -move_x, 0, 0);
										right_ani.setDuration(6000);
										right_ani.setFillAfter(true);
										right_ani.setInterpolator(new DecelerateInterpolator());
										fl_right_head_anim
												.startAnimation(right_ani);

										// The background is cast to AnimationDrawable unchecked,
										// so the layout must give iv_anim_bg a frame animation.
										ImageView iv_anim_bg = (ImageView) anim_hao99
												.findViewById(R.id.iv_anim_bg);
										AnimationDrawable anim_bg = (AnimationDrawable) iv_anim_bg
												.getBackground();
										anim_bg.start();

										// The cast needs anim_999's root view to be a
										// RelativeLayout, because ceterParams carries
										// RelativeLayout rules.
										GiftAnimationUtils.addNicknameView(
												activity,
												(RelativeLayout) anim_hao99,
												ceterParams, notice.roomName);
									}
								}, 1300);
							}

							if (handler != null) {
								// Runs 7300 ms after the image loads: the fish rises 200 px, fades
								// to half opacity and grows from 40 % to full size, all over 3000
								// ms.
								handler.postDelayed(new Runnable() {

									@Override
									public void run() {
										iv_heart_fish.setVisibility(View.VISIBLE);

										// 鱼向上移动并且变淡
										TranslateAnimation up_ani = new TranslateAnimation(
												0, 0, 0, -200);
										up_ani.setDuration(3000);
										up_ani.setFillAfter(true);

										AlphaAnimation transparentAnimation = new AlphaAnimation(
												1.0f, 0.5f);
										transparentAnimation.setDuration(3000);
										transparentAnimation.setFillAfter(true);

										ScaleAnimation scale_animator = new ScaleAnimation(
												0.4f, 1.0f, 0.4f, 1.0f,
												Animation.RELATIVE_TO_SELF,
												0.5f,
												Animation.RELATIVE_TO_SELF, 0.5f);
										scale_animator.setDuration(3000);
										scale_animator.setFillAfter(true);

										// Passing true makes the three animations share the set's
										// interpolator.
										AnimationSet set = new AnimationSet(true);
										set.addAnimation(up_ani);
										set.addAnimation(transparentAnimation);
										set.addAnimation(scale_animator);
										set.setFillAfter(true);
										set.setAnimationListener(new AnimationListener() {

											@Override
											public void onAnimationStart(
													Animation animation) {
											}

											@Override
											public void onAnimationRepeat(
													Animation animation) {
											}

											@Override
											public void onAnimationEnd(
													Animation animation) {
												// Clearing the animation and hiding the fish stops
												// fillAfter from leaving it frozen in its final
												// state.
												iv_heart_fish.clearAnimation();
												iv_heart_fish
														.setVisibility(View.GONE);
											}

										});
										iv_heart_fish.setAnimation(set);
										set.start();
									}
								}, 7300);
							}

							// As in the other flying styles, the get999End values go in as x and
							// y, and the start999 arrays as endx and endy.
							int[] x = LiveStateHolder.get999EndXs(activity);
							int[] y = LiveStateHolder.get999EndYs(activity);
							int[] endx = LiveStateHolder.start999Xs;
							int[] endy = LiveStateHolder.start999Ys;

							ImageView iv[] = new ImageView[y.length];

							LayoutParams params = new LayoutParams(
									AndroidUtils.dpToPx(15),
									AndroidUtils.dpToPx(15));
							// One 15 dp view per entry in y, all showing the same loaded bitmap.
							for (int i = 0; i < y.length; i++) {
								ImageView iv_bg = new ImageView(activity);
								iv_bg.setImageBitmap(loadedImage);
								iv_bg.setLayoutParams(params);
								parent.addView(iv_bg);
								iv[i] = iv_bg;
							}

							new FlyingImageAnimator(
									activity, handler, 1, iv, endx, x, endy, y,
									new MessageCallback() {
										@Override
										public void onMessage(boolean isState,
												String msg) {

											if (handler != null) {
												// The heads and fish have finished well before this
												// 18000 ms wait ends, after which the container is
												// cleared and the queue advances.
												handler.postDelayed(
														new Runnable() {

															@Override
															public void run() {
																if (parent != null) {
																	parent.removeAllViews();
																}
																playNext();
															}
														}, 18000);
											}
										}
									});
						} else {
							// A failed image load clears the container and moves on without
							// showing the scene.
							if (parent != null) {
								parent.removeAllViews();
							}
							playNext();
						}
					}
				});
	}

	/**
	 * Callback handed to GiftFrameAnimator; in playFullScreenGift it receives the ImageView
	 * showing the frames and uses it to fade the animation out and end the item.
	 */
	public interface ImageReadyListener {
		void onImageReady(ImageView view);
	}

}
