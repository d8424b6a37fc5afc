/*
 * Runs the egg-hitting overlay of the live room. It inflates a layout into the fl_egg container
 * and shows three HitEggView eggs with the user's tool counts. A tap goes through
 * checkClickInterval and prepareHit. prepareHit picks the egg, the hit count and a tool id, checks
 * tools or coin balance and sends the tool id over the socket client. playHitAnimation then swings
 * the tool again and again through handler message 1 until onHitResult sets resultReady. After
 * that, playToolDismiss hides the eggs and showResult shows one gift or a grid. The flags
 * animating, inputReady and resultReady are shared across these callbacks and gate all input;
 * setPage switches pages, and release stops pending work.
 */
package com.cydero.m95xiu.live;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LayoutAnimationController;
import android.view.animation.ScaleAnimation;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cj.xinhai.show.pay.helper.ImageLoader;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.LiveRoomActivity;
import com.cydero.m95xiu.View.FriendlyTipDialog;
import com.cydero.m95xiu.View.HitEggView;
import com.cydero.m95xiu.View.SkewTextView;
import com.cydero.m95xiu.bean.EggBean;
import com.cydero.m95xiu.bean.HitEggBean;
import com.cydero.m95xiu.db.bean.GiftBean;
import com.cydero.m95xiu.live.adapter.EggResultAdapter;
import com.cydero.m95xiu.live.gift2.GiftManager;
import com.cydero.m95xiu.live.model.EggResultMessage;
import com.cydero.m95xiu.live.model.ToolUsage;
import com.cydero.m95xiu.live.level.LevelConfig.AnimationClearListener;
import com.cydero.m95xiu.util.AppLog;
import com.cydero.m95xiu.util.AppPreferences;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.LiveUtil;
import com.cydero.m95xiu.util.ToolManager;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance owns every view of the panel and is both the button click listener and the listener
 * for all three eggs.
 */
public class HitEggPanel implements View.OnClickListener, HitEggView.OnEggClickListener {

	/**活动主界面*/
	private LiveRoomActivity activity;
	/**状态handler*/
	private Handler handler;
	/**砸蛋总界面*/
	private ViewGroup container;
	
	/** 选择数量界面*/
	private RelativeLayout selectCountLayout;
	/** 中奖结果界面 */
	private RelativeLayout resultLayout;
	/** 砸蛋主界面*/
	private RelativeLayout hitEggLayout;
	/** 再砸一次的按钮区域*/
	private RelativeLayout hitNextLayout;
	
	/** 关闭按钮*/
	private ImageView closeButton;
	/** 主界面标题*/
	private ImageView titleImage;
	/** 砸蛋工具图片*/
	private ImageView toolImage;
	/** 中奖礼物图片*/
	private ImageView resultGiftImage;
	
	/**砸一个按钮*/
	private ImageView hitOneButton;
	/**砸十个按钮*/
	private ImageView hitTenButton;
	/** 返回*/
	private TextView backButton;
	
	/** 礼物名称*/
	private TextView resultNameText;
	/**礼物提示*/
	private TextView tipsText;
	/**礼物数量*/
	private SkewTextView countText;
	/**增加的财富值*/
	private TextView addWealthText;
	
	/** 三个Egg*/
	private HitEggView freeEgg;
	private HitEggView firstEgg;
	private HitEggView secondEgg;
	
	/**再次砸一个*/
	private ImageView nextOneButton;
	/**再次砸十个*/
	private ImageView nextTenButton;
	
	private GridView resultGrid;
	private EggResultAdapter resultAdapter;
	private List<HitEggBean> hitResults;

	private HitEggView currentEgg;
	
	/**是否动画正在进行中*/
	private boolean animating;
	/**
	 * Set only in onEggClick; prepareHit reads its price and icon resource, so an auto hit from
	 * setPage reuses the egg tapped last.
	 */
	private EggBean selectedEgg;
	/**
	 * Set by prepareHit to 10 when hitTenButton is selected, otherwise 1.
	 */
	private int hitCount;
	private int eggPrice;//砸蛋的单价

	/** 动画集合*/
	private AnimatorSet hitAnimator;
	
	/** 界面进出动画结束后才可操作*/
	private boolean inputReady = false;
	/**
	 * Set true by onHitResult and cleared at each swing start and by setPage; the handler reads it
	 * after every swing to choose between another swing and the dismiss sequence.
	 */
	private boolean resultReady;

	/**
	 * Held in a field so release can unregister exactly this listener.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
	
	/**
	 * Pixel values converted from dp; applied as toolImage's pivot before each swing, so rotations
	 * turn around that point.
	 */
	private float pivotX = AndroidUtils.dpToPx(46F);
	private float pivotY = AndroidUtils.dpToPx(110F);
	/**
	 * Width of freeEgg, also used to place the tool over the other two eggs; it stays 0 until the
	 * first layout pass.
	 */
	private float eggWidth;
	/**
	 * Integral value from the last result message, printed in addWealthText by showResult.
	 */
	private long wealthAdd;
	/**
	 * Only written through setShown; nothing in this class reads it.
	 */
	private boolean shown;
	/**点击蛋图片的时间间隔*/
	private long lastClickTime = 0;
	/**
	 * Mirrors the last checkClickInterval outcome for outside readers.
	 */
	public boolean canHit = true;

	
	/**
	 * The activity's layout must contain fl_egg; init runs right away, so every view field is
	 * bound before any other method can run.
	 */
	public HitEggPanel(LiveRoomActivity activity) {
		this.activity = activity;
		container = (ViewGroup)this.activity.findViewById(R.id.fl_egg);
		init();
	}
	
	public void setShown(boolean shown) {
		this.shown = shown;
	}
	
	private void init() {
		
		// Attaching to the container makes the inflated views its children, which is why every
		// lookup below goes through container.findViewById.
		LayoutInflater.from(activity).inflate(R.layout.live_hit_egg_layout, container, true);
		selectCountLayout = (RelativeLayout) container.findViewById(R.id.rl_select_count);
		resultLayout = (RelativeLayout) container.findViewById(R.id.rl_result);
		hitEggLayout = (RelativeLayout) container.findViewById(R.id.rl_hit_egg);
		hitNextLayout = (RelativeLayout) container.findViewById(R.id.rl_hit_next);
		closeButton = (ImageView) container.findViewById(R.id.iv_close);
		titleImage = (ImageView) container.findViewById(R.id.iv_title);
		toolImage = (ImageView) container.findViewById(R.id.iv_tool_first);
		resultGiftImage = (ImageView) container.findViewById(R.id.iv_result_gift);
		hitOneButton = (ImageView) container.findViewById(R.id.iv_hit_one);
		// The selected state of hitTenButton is the only record of single or ten mode; prepareHit
		// and setupEggs read it back.
		hitOneButton.setSelected(true);
		hitTenButton = (ImageView) container.findViewById(R.id.iv_hit_ten);
		hitTenButton.setSelected(false);
		backButton = (TextView) container.findViewById(R.id.tv_back);
	
		resultNameText = (TextView) container.findViewById(R.id.tv_result_name);
		
		tipsText = (TextView) container.findViewById(R.id.tv_tips);
		
		resultGrid = (GridView) container.findViewById(R.id.gv_result);
		
		freeEgg = (HitEggView) container.findViewById(R.id.egg_free);
		firstEgg = (HitEggView) container.findViewById(R.id.egg_first);
		secondEgg = (HitEggView) container.findViewById(R.id.egg_second);
		
		addWealthText = (TextView) container.findViewById(R.id.tv_add_wealth);
		
		nextOneButton = (ImageView) container.findViewById(R.id.iv_next_one);
		nextTenButton = (ImageView) container.findViewById(R.id.iv_next_ten);
		
		countText = (SkewTextView) container.findViewById(R.id.tv_count);
		
		// The adapter shares this list by reference, so onHitResult must clear and refill it
		// instead of replacing it, and showResult then notifies the adapter.
		hitResults = new ArrayList<HitEggBean>();
		resultAdapter = new EggResultAdapter(activity, hitResults);
		resultGrid.setAdapter(resultAdapter);
		
		freeEgg.setHitListener(this);
		firstEgg.setHitListener(this);
		secondEgg.setHitListener(this);
		
		closeButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		container.setOnClickListener(this);
		nextOneButton.setOnClickListener(this);
		hitOneButton.setOnClickListener(this);
		hitTenButton.setOnClickListener(this);
		nextTenButton.setOnClickListener(this);
		
		// Global layout fires on every layout pass, so eggWidth keeps the latest measured width.
		layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				eggWidth = freeEgg.getMeasuredWidth();
			}
		};
		freeEgg.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

		// The no-argument Handler binds to the looper of the thread that builds the panel; its
		// only message comes from the end of each swing.
		handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Message 1 forms the swing loop: each finished swing posts it, and as long as no
				// result has arrived another swing starts.
				case 1:
					if (!resultReady) {
						// 结果未返回，继续播放砸蛋动画
						playHitAnimation();
					} else {
						// 结果已返回，收起工具并展示结果
						playToolDismiss();
					}
					break;
				default:
					break;
				}
			}
		};
	}
	
	/**
	 * Runs once a result is in. It marks the hit egg with its result icon, then moves the tool 80
	 * px to the right, fades it out and turns it to 45 degrees over 400 ms. Next the count bar
	 * slides out, and after 200 ms the eggs hide. The end of secondEgg's hide clears animating and
	 * calls showResult.
	 */
	private void playToolDismiss() {
		if (currentEgg != null) {
			currentEgg.showResultIcon();
		}

		/** 工具图片移开并淡出的动画*/
		PropertyValuesHolder x = PropertyValuesHolder.ofFloat("translationX", toolImage.getTranslationX(), toolImage.getTranslationX() + 80);
		PropertyValuesHolder y = PropertyValuesHolder.ofFloat("alpha", 1, 0);
		PropertyValuesHolder rotation = PropertyValuesHolder.ofFloat("rotation", toolImage.getRotation(), 45);
		ObjectAnimator toolAnimator = ObjectAnimator.ofPropertyValuesHolder(toolImage, y, x,rotation);
		toolAnimator.setInterpolator(new AccelerateInterpolator());
		toolAnimator.setDuration(400);
		toolAnimator.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {
				toolImage.setVisibility(View.INVISIBLE);
				// The slide-out animator is built before the 200 ms post and started after it, so
				// the egg hide begins about 200 ms into the slide-out.
				final ObjectAnimator eggCountAnimator = LiveUtil.animateSlideAndFade(selectCountLayout, false,500);
				if (handler != null) {
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							refreshEggCounts();
							freeEgg.playHideAnimation(null);
							firstEgg.playHideAnimation(null);
							secondEgg.playHideAnimation(new AnimatorListenerAdapter() {

								@Override
								public void onAnimationEnd(Animator animation) {
									animating = false;
									showResult();
								}
							});
						}
					}, 200);
				}
				eggCountAnimator.start();
			}
		});
		toolAnimator.start();
	}

	@Override
	public void onClick(View v) {
		// The back and next buttons first play animateOut on the result page; only when it ends
		// does setPage rebuild the egg page.
		switch (v.getId()) {
		case R.id.iv_close:
			// Closing always animates and never auto-hits.
			setPage(View.GONE, true, false);
			break;
		case R.id.tv_back:
			// animateOut slides resultGrid, so its vertical offset is reset before the egg page is
			// rebuilt without animation.
			animateOut(new AnimatorListenerAdapter() {
				
				@Override
				public void onAnimationEnd(Animator animation) {
					resultGrid.setTranslationY(0);
					setPage(View.VISIBLE, false, false);
				}
			});
			break;
		case R.id.iv_hit_one:
			// Picking a mode only relabels the eggs; the count itself is read later from the
			// selected state.
			hitOneButton.setSelected(true);
			hitTenButton.setSelected(false);
			updateEggCounts(false);
			break;
		case R.id.iv_hit_ten:
			hitTenButton.setSelected(true);
			hitOneButton.setSelected(false);
			updateEggCounts(true);
			break;
		case R.id.iv_next_one:

			// animating is set at once so that repeated taps during the result exit are ignored.
			// setPage with autoHit true then keeps it set until the automatic hit on the
			// previously selected egg starts.
			if (animating || !inputReady) {
				return;
			}
			animating = true;
			hitOneButton.setSelected(true);
			hitTenButton.setSelected(false);
			animateOut(new AnimatorListenerAdapter() {
				
				@Override
				public void onAnimationEnd(Animator animation) {
					resultGrid.setTranslationY(0);
					setPage(View.VISIBLE, false, true);
				}
			});
			break;
		case R.id.iv_next_ten:
			if (animating || !inputReady) {
				return;
			}
			animating = true;
			hitTenButton.setSelected(true);
			hitOneButton.setSelected(false);
			// setupEggs relabels the eggs again from the selection, so this early call only
			// updates the labels during the exit animation.
			updateEggCounts(true);
			animateOut(new AnimatorListenerAdapter() {
				
				@Override
				public void onAnimationEnd(Animator animation) {
					resultGrid.setTranslationY(0);
					setPage(View.VISIBLE, false, true);
				}
			});
			break;
		default:
			break;
		}
	}
	
	/**
	 * 功能 : 砸蛋工具动画
	 */
	private void playHitAnimation() {
		//被砸的蛋在屏幕上的位置
		int[] location = new int[2];
		// Screen coordinates of the hit egg place the tool. For example, an egg at x 100 with
		// eggWidth 200 moves the tool from 220 to 200.
		currentEgg.getLocationOnScreen(location);

		// Both flags are set before the animator starts so that a result arriving during this
		// swing is not lost, and other taps stay blocked.
		animating = true;
		resultReady = false;
		// 透明度变化
		final ObjectAnimator alpha = ObjectAnimator.ofFloat(toolImage, "alpha", 0, 1).setDuration(160);

		// 位移变化
		ObjectAnimator positon = ObjectAnimator.ofFloat(toolImage, "x", location[0] + eggWidth - 80, location[0] + eggWidth / 2F)

				.setDuration(160);

		// A swing is 160 ms of fade-in and slide, then 160 ms rising from 15 to 75 degrees, 120 ms
		// falling to -15 and 120 ms settling to 0, 560 ms in all.
		ObjectAnimator rotationUp = ObjectAnimator.ofFloat(toolImage, "rotation", 15, 75).setDuration(160);
		rotationUp.setInterpolator(new DecelerateInterpolator());
		ObjectAnimator rotationDown = ObjectAnimator.ofFloat(toolImage, "rotation", 75, -15).setDuration(120);
		rotationDown.setInterpolator(new AccelerateInterpolator());
		ObjectAnimator rotationStill = ObjectAnimator.ofFloat(toolImage, "rotation", -15, 0).setDuration(120);
		rotationDown.setInterpolator(new AccelerateInterpolator());
		// The pivot must be set before the rotations start, or they would turn around the view's
		// centre.
		toolImage.setPivotX(pivotX);
		toolImage.setPivotY(pivotY);
		hitAnimator = new AnimatorSet();
		// play/after chains the steps: the fade and the slide run together, and each rotation
		// waits for the one before it.
		hitAnimator.playTogether(alpha, positon);
		hitAnimator.play(rotationUp).after(positon);
		hitAnimator.play(rotationDown).after(rotationUp);
		hitAnimator.play(rotationStill).after(rotationDown);
		hitAnimator.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationStart(Animator animation) {
				// Each swing clears the result icons left on all three eggs and starts the tool
				// from 15 degrees.
				toolImage.clearAnimation();
				toolImage.setVisibility(View.VISIBLE);
				toolImage.setRotation(15);
				freeEgg.resetIcon();
				firstEgg.resetIcon();
				secondEgg.resetIcon();
				animating = true;
			}

			// Cancel hides the tool and clears animating. Android also calls onAnimationEnd after
			// a cancel, which posts message 1, so setPage and release remove handler messages only
			// after cancelling.
			@Override
			public void onAnimationCancel(Animator animation) {
				toolImage.clearAnimation();
				toolImage.setVisibility(View.INVISIBLE);
				animating = false;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// The next step is left to the handler, which compares resultReady at that moment.
				Message msg = handler.obtainMessage();
				msg.what = 1;
				handler.sendMessage(msg);
				animating = false;
			}
		});

		hitAnimator.start();
	}
	
	/**
	 * 功能 : 砸蛋结果
	 * @param eggRsultMessage
	 */
	public void onHitResult(EggResultMessage eggRsultMessage) {

		// When the tool flag equals 1, the tool count carried in the message replaces the local
		// one. A count of zero or less removes the tool, shows a tip chosen by tool id and
		// relabels the eggs in single mode.
		if (eggRsultMessage != null && eggRsultMessage.getTool() == 1) {
			int count = eggRsultMessage.getToolCount();

			if (count <= 0) {// 说明砸蛋的工具的数量不足，需要不同的提示
				ToolManager.getInstance().removeUserTool(eggRsultMessage.getToolId());
				FriendlyTipDialog dialog = new FriendlyTipDialog(activity);
				switch (eggRsultMessage.getToolId()) {
				case 301:
					dialog.setTip(R.string.friendly_tip_text1);
					break;
				case 302:
					dialog.setTip(R.string.friendly_tip_text2);
					break;
				case 303:
					dialog.setTip(R.string.friendly_tip_text3);
					break;
				default:
					break;
				}
				dialog.show();
				updateEggCounts(false);
			} else {
				ToolManager.getInstance().setUserToolCount(eggRsultMessage.getToolId(), count);
			}
		}
		// Records the current user's id as a player, then marks the result ready; the running
		// swing picks that up when it ends.
		AppPreferences.getInstance().addHitEggPlayId(
				"" + AppPreferences.getInstance().getUser().getuId());
		resultReady = true;
		// With a null message the list is only cleared, so showResult later finds it empty and
		// stays on the egg page.
		if (hitResults != null) {
			hitResults.clear();
			if (eggRsultMessage != null) {
				if (eggRsultMessage.getEggs() != null && !eggRsultMessage.getEggs().isEmpty()) {
					hitResults.addAll(eggRsultMessage.getEggs());
				}
				wealthAdd = eggRsultMessage.getIntegral();
			}
		}
	}
	
	private void showResult() {
		// An empty result just clears the busy flag and leaves the egg page as it is.
		if (hitResults == null || hitResults.size() <= 0) {
			animating = false;
			return;
		}

		hitEggLayout.setVisibility(View.GONE);
		resultLayout.setVisibility(View.VISIBLE);
		titleImage.setImageResource(R.drawable.title_ongratulation);
		backButton.setVisibility(View.VISIBLE);

		hitOneButton.setVisibility(View.GONE);
		hitTenButton.setVisibility(View.GONE);
		addWealthText.setText("财富值  + " + wealthAdd);
		// One result fills the large gift view; two or more use the grid. A single entry whose
		// gift id is not in GiftManager's map shows the result page with none of its items
		// animated in.
		if (hitResults.size() == 1) {
			HitEggBean bean = hitResults.get(0);
			if (bean != null) {
				// The gift's image, name and count (for example "X3") fill the large view, and six
				// slide-ins play together, with the tips and next buttons delayed 200 ms.
				GiftBean gift = GiftManager.getInstance().getGiftById().get(bean.getGiftId());

				if (gift != null) {
					ImageLoader.loadImage(activity, gift.getGiftImage(), resultGiftImage,
							R.drawable.show_result_gift_default);

					resultNameText.setText(gift.getGiftName());
					countText.setText("X" + bean.getGiftCount());
					resultGrid.clearAnimation();
					resultGrid.setVisibility(View.GONE);
					final ObjectAnimator countAnimator = LiveUtil.animateSlideAndFade(countText, true, 500);
					final ObjectAnimator namesAnimator = LiveUtil.animateSlideAndFade(resultNameText, true, 500);
					final ObjectAnimator picAnimator = LiveUtil.animateSlideAndFade(resultGiftImage, true, 500);
					final ObjectAnimator wealthAnimator = LiveUtil.animateSlideAndFade(addWealthText, true, 500);
					final ObjectAnimator tipAnimator = LiveUtil.animateSlideAndFade(tipsText, true, 500);
					tipAnimator.setStartDelay(200);
					final ObjectAnimator nextAnimator = LiveUtil.animateSlideAndFade(hitNextLayout, true, 500);
					nextAnimator.setStartDelay(200);
					AnimatorSet set = new AnimatorSet();
					set.playTogether(countAnimator, namesAnimator, picAnimator, wealthAnimator, tipAnimator,
							nextAnimator);
					set.start();
				}
			}

		} else if (hitResults.size() > 1) {
			// The single-gift views are hidden and their leftover animations cleared, so
			// animateOut later sees the grid as visible and takes the grid branch.
			countText.clearAnimation();
			countText.setVisibility(View.GONE);
			resultNameText.clearAnimation();
			resultNameText.setVisibility(View.GONE);
			resultGiftImage.clearAnimation();
			resultGiftImage.setVisibility(View.GONE);
			resultGrid.setVisibility(View.VISIBLE);
			resultGrid.setAlpha(1);
			// The layout animation must be set before notifyDataSetChanged so the fresh cells run
			// it on the next layout.
			setupGridAnimation();
			resultAdapter.notifyDataSetChanged();
			final ObjectAnimator wealthAnimator = LiveUtil.animateSlideAndFade(addWealthText, true, 500);
			final ObjectAnimator tipAnimator = LiveUtil.animateSlideAndFade(tipsText, true, 500);
			final ObjectAnimator nextAnimator = LiveUtil.animateSlideAndFade(hitNextLayout, true, 500);

			AnimatorSet set = new AnimatorSet();
			// The 800 ms delay lets the staggered grid cells appear before the footer.
			set.setStartDelay(800);
			set.playTogether(tipAnimator, nextAnimator, wealthAnimator);
			set.start();
		}

		animating = false;
	}
	
	/**
	 * 功能 : 结果界面退出动画，结束后回调
	 */
	private void animateOut(final AnimatorListenerAdapter animationListener) {
		// Chooses the views to remove by resultGrid's visibility, which showResult sets. In the
		// single-gift case the wealth text and gift views leave 200 ms after the tips and buttons.
		// The caller's listener sits on the whole set, so it fires after the last delayed child.
		final ObjectAnimator wealthAnimator = LiveUtil.animateSlideAndFade(addWealthText, false, 500);
		final ObjectAnimator tipAnimator = LiveUtil.animateSlideAndFade(tipsText, false, 500);
		final ObjectAnimator nextAnimator = LiveUtil.animateSlideAndFade(hitNextLayout, false, 500);
		AnimatorSet set = new AnimatorSet();
		if (resultGrid.getVisibility() == View.VISIBLE) {
			final ObjectAnimator gridAnimator = LiveUtil.animateSlideAndFade(resultGrid, false, 500);
			gridAnimator.setStartDelay(200);
			set.playTogether(tipAnimator, nextAnimator, wealthAnimator, gridAnimator);
		} else {
			wealthAnimator.setStartDelay(200);
			final ObjectAnimator countAnimator = LiveUtil.animateSlideAndFade(countText, false, 500);
			countAnimator.setStartDelay(200);
			final ObjectAnimator namesAnimator = LiveUtil.animateSlideAndFade(resultNameText, false, 500);
			namesAnimator.setStartDelay(200);
			final ObjectAnimator picAnimator = LiveUtil.animateSlideAndFade(resultGiftImage, false, 500);
			picAnimator.setStartDelay(200);
			set.playTogether(tipAnimator, nextAnimator, wealthAnimator, countAnimator, namesAnimator, picAnimator);
		}
		// A null listener is allowed; the set then just plays.
		if (animationListener != null) {
			set.addListener(animationListener);
		}
		set.start();
	}
	
	/**
	 * VISIBLE rebuilds the egg page, animated through a collapse animation or directly. Any other
	 * value tears the panel down and hides the container. autoHit makes setupEggs start a hit on
	 * its own once the count bar is in.
	 */
	public void setPage(int viewState, boolean withAnimation, final boolean autoHit) {
		if (viewState == View.VISIBLE) {
			container.setVisibility(View.VISIBLE);
			hitEggLayout.setVisibility(View.VISIBLE);
			hitOneButton.setVisibility(View.VISIBLE);
			hitTenButton.setVisibility(View.VISIBLE);
			resultLayout.setVisibility(View.GONE);
			titleImage.setImageResource(R.drawable.title_hit_egg);
			backButton.setVisibility(View.GONE);
			toolImage.clearAnimation();
			toolImage.setVisibility(View.GONE);
			// Copying autoHit here blocks taps until prepareHit or the swing clears the flag.
			animating = autoHit;
			resultReady = false;
			// inputReady is false only while the collapse runs; without animation it keeps its
			// earlier value.
			if (withAnimation) {
				refreshEggCounts();
				LiveUtil.startCollapseAnimation(container, new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
						inputReady = false;
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						inputReady = true;
						setupEggs(autoHit);
					}
				});
			} else {
				setupEggs(autoHit);
			}
		} else {
			// Every result and egg view is hidden before the expand animation, so reopening starts
			// from a blank page.
			toolImage.clearAnimation();
			toolImage.setVisibility(View.GONE);
			hitNextLayout.setVisibility(View.INVISIBLE);
			selectCountLayout.setVisibility(View.INVISIBLE);
			resultGrid.setVisibility(View.INVISIBLE);
			addWealthText.setVisibility(View.INVISIBLE);
			resultNameText.setVisibility(View.INVISIBLE);
			tipsText.setVisibility(View.INVISIBLE);
			countText.setVisibility(View.INVISIBLE);
			resultGiftImage.setVisibility(View.INVISIBLE);
			animating = false;
			resultReady = false;
			freeEgg.setAllVisibility(View.INVISIBLE);
			firstEgg.setAllVisibility(View.INVISIBLE);
			secondEgg.setAllVisibility(View.INVISIBLE);

			selectCountLayout.setVisibility(View.INVISIBLE);
			// The cancel must come before clearing messages, because the cancel still posts
			// message 1 through onAnimationEnd.
			if (hitAnimator != null) {
				hitAnimator.cancel();
			}
			if (handler != null) {
				handler.removeCallbacksAndMessages(null);
			}
			// After the expand animation ends, the container is cleared and set GONE, and input is
			// allowed again.
			LiveUtil.startExpandAnimation(container, new AnimationClearListener(container) {

				@Override
				public void onAnimationStart(Animation animation) {
					inputReady = false;
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					super.onAnimationEnd(animation);
					inputReady = true;
					container.clearAnimation();
					container.setVisibility(View.GONE);
					// Each link in the chain may be null; when all exist, the message panel
					// returns to its first tab.
					if (activity != null 
							&& activity.getMessagePanel() != null 
							&& activity.getMessagePanel().getTabs() != null
							&& activity.getMessagePanel().getTabs().getViewPager() != null) {
						activity.getMessagePanel().getTabs().getViewPager().setCurrentItem(0);
					}
				}
			});
		}
	}
	
	/** 刷新数据*/
	public void refreshEggCounts() {

		// Tool id 301 feeds freeEgg, 302 feeds secondEgg and 303 feeds firstEgg; a missing tool
		// shows 0. updateEggCounts and prepareHit use the same mapping.
		ToolUsage freeTool = ToolManager.getInstance().getUserTool(301);
		if (freeTool != null) {
			freeEgg.setNums(freeTool.datavalue);
		} else {
			freeEgg.setNums(0);
		}
		ToolUsage second = ToolManager.getInstance().getUserTool(302);
		if (second != null) {
			secondEgg.setNums(second.datavalue);
		} else {
			secondEgg.setNums(0);
		}
		ToolUsage firstTool = ToolManager.getInstance().getUserTool(303);
		if (firstTool != null) {
			firstEgg.setNums(firstTool.datavalue);
		} else {
			firstEgg.setNums(0);
		}
	}
	
	/** 进入砸蛋开始状态，autoHit为true时自动开始砸蛋*/
	private void setupEggs(boolean autoHit) {

		// Fresh beans are built on every setup. prepareHit recognises the egg by the bean's icon
		// resource, so these selector drawables must match its switch cases.
		freeEgg.setEggInfo(new EggBean(100, R.drawable.icon_egg_free_selector,
				R.drawable.icon_egg_result_free, "头奖:初恋之吻", "价值:5000秀币"));
		firstEgg.setEggInfo(new EggBean(500, R.drawable.icon_egg_first_selector,
				R.drawable.icon_egg_result_first, "头奖:爱的期盼", "价值:100000秀币"));
		secondEgg.setEggInfo(
				new EggBean(250, R.drawable.icon_egg_second_selector, R.drawable.icon_egg_result_second,
						"头奖:樱花满地", "价值:30000秀币"));

		refreshEggCounts();

		// Labels follow the mode that is currently selected.
		if (hitTenButton.isSelected()) {
			updateEggCounts(true);
		} else {
			updateEggCounts(false);
		}
		// secondEgg is passed an empty listener, so nothing waits for the show animations.
		freeEgg.playShowAnimation(null);
		firstEgg.playShowAnimation(null);
		secondEgg.playShowAnimation(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {
			}
		});

		// The count bar slides in after a 660 ms delay, while the eggs are already appearing.
		final ObjectAnimator countAnimator = LiveUtil.animateSlideAndFade(selectCountLayout, true, 500);
		countAnimator.setInterpolator(new DecelerateInterpolator());
		// For an auto hit, the end of the count bar slide runs prepareHit and the first swing
		// against the previous selectedEgg.
		if (autoHit) {
			countAnimator.addListener(new AnimatorListenerAdapter() {

				@Override
				public void onAnimationEnd(Animator animation) {
					if (prepareHit()) {
						playHitAnimation();
					}
				}
			});
		}
		countAnimator.setStartDelay(660);
		countAnimator.start();
	}

	/**
	 * 功能 : 单次点蛋操作
	 */
	@Override
	public void onEggClick(EggBean egg) {
		// A tap passes the two-second interval first, and only then the busy and ready flags; a
		// rejected tap still moves the interval window.
		AppLog.error("hitegg", "clickEgg");
		if(checkClickInterval()){//是否能够执行点击Egg，若否，则不执行
			AppLog.error("hitegg", "isCanHit()");
			// A null egg, a running sequence or a page still animating in ignores the tap.
			if (animating || !inputReady || egg == null) {
				return;
			}
			AppLog.error("hitegg", "readyHit");
			// The tapped egg and its price are stored before prepareHit, which reads both again.
			selectedEgg = egg;
			eggPrice = selectedEgg.getPrice();
			if (prepareHit()) {
				AppLog.error("hitegg", "beginHit");
				playHitAnimation();
			}
			return;
		}
		return;
	}
	
	/**点击egg图片的间隔时间记数
	 * */
	private boolean checkClickInterval() {
		// Returns true only when more than 2000 ms have passed since the previous call.
		long clickTime=System.currentTimeMillis();
		// For example, taps at 0 and 1500 ms: the second is refused and becomes the new reference,
		// so a tap at 3000 ms is refused too. prepareHit resets lastClickTime to 0 on failure so
		// the next tap passes.
		if(clickTime-lastClickTime>2000L){//大于点击蛋的间隔时间，能点击Egg
			canHit=true;
		}else {//否则不能点击Egg
			canHit=false;
		}
		// Updated on every call, whether the tap was accepted or not.
		lastClickTime=clickTime;
		return canHit;

	}
	
	/** 更新蛋的数量*/
	private void updateEggCounts(boolean multiple) {

		// Same id-to-egg mapping as refreshEggCounts, and each egg also gets the mode flag and its
		// tool label.
		ToolUsage freeTool = ToolManager.getInstance().getUserTool(301);
		if (freeTool != null) {
			freeEgg.showEggCount(freeTool.datavalue, multiple, "小砸蛋卷");
		} else {
			freeEgg.showEggCount(0, multiple, "小砸蛋卷");
		}
		ToolUsage second = ToolManager.getInstance().getUserTool(302);
		if (second != null) {
			secondEgg.showEggCount(second.datavalue, multiple, "中砸蛋卷");
		} else {
			secondEgg.showEggCount(0, multiple, "中砸蛋卷");
		}
		ToolUsage firstTool = ToolManager.getInstance().getUserTool(303);
		if (firstTool != null) {
			firstEgg.showEggCount(firstTool.datavalue, multiple, "大砸蛋卷");
		} else {
			firstEgg.showEggCount(0, multiple, "大砸蛋卷");
		}
	}

	/** 清除动画并移除布局监听*/
	@SuppressLint("NewApi")
	public void release() {
		// Stops the swing, drops pending handler work and stray view animations, so no callback
		// touches the views after leaving.
		if (hitAnimator != null) {
			hitAnimator.cancel();
		}
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		if (toolImage != null) {
			toolImage.clearAnimation();
		}
		if (resultGiftImage != null) {
			resultGiftImage.clearAnimation();
		}
		if (freeEgg != null && layoutListener != null) {
			// From API 16 removeOnGlobalLayoutListener is used; older devices use the older name
			// for the same call.
			if (Build.VERSION.SDK_INT >= 16) {
				freeEgg.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
			} else {
				freeEgg.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
			}
			// Nulling the listener makes a second release skip the removal.
			layoutListener = null;
		}
	}
	
	/** 准备开始砸蛋*/
	private boolean prepareHit() {
		// selectedEgg must already be set; the price is read from it again here.
		eggPrice = selectedEgg.getPrice();
		if (hitTenButton.isSelected()) {
			hitCount = 10;
		} else {
			hitCount = 1;
		}

		// Results from the previous hit are dropped now, so a failed check leaves an empty list.
		hitResults.clear();

		// The egg is found from its icon resource. The switch sets currentEgg for the swing
		// position, takes that egg's tool count, and picks a tool id that differs by egg and by
		// mode. An unknown icon gives tool id 0, a count of 0 and leaves currentEgg unchanged.
		int count;
		int toolId;

		// 根据选中的蛋确定砸蛋类型和可用道具数量
		switch (selectedEgg.getResIcon()) {
		case R.drawable.icon_egg_first_selector:
			if (hitCount == 10) {
				toolId = 6;
			} else {
				toolId = 3;
			}
			currentEgg = firstEgg;
			ToolUsage firstTool = ToolManager.getInstance().getUserTool(303);
			if (firstTool != null) {
				count = firstTool.getDatavalue();
			} else {
				count = 0;
			}
			break;
		case R.drawable.icon_egg_free_selector:
			if (hitCount == 10) {
				toolId = 4;
			} else {
				toolId = 1;
			}
			currentEgg = freeEgg;
			ToolUsage freeTool = ToolManager.getInstance().getUserTool(301);
			if (freeTool != null) {
				count = freeTool.getDatavalue();
			} else {
				count = 0;
			}
			break;
		case R.drawable.icon_egg_second_selector:
			if (hitCount == 10) {
				toolId = 5;
			} else {
				toolId = 2;
			}
			currentEgg = secondEgg;
			ToolUsage second = ToolManager.getInstance().getUserTool(302);
			if (second != null) {
				count = second.getDatavalue();
			} else {
				count = 0;
			}
			break;
		default:
			count = 0;
			toolId = 0;
			break;
		}

		// A single hit passes with at least one tool or with coins of at least the price. For
		// example, price 250 needs 250 coins when no tool is left.
		if (hitCount == 1) {
			if (count >= hitCount
					|| AppPreferences.getInstance().getUser().getuCoin() >= hitCount * eggPrice) {

			} else {
				activity.showRecharge();
				AndroidUtils.showToast(activity, "秀币不足请充值");

				lastClickTime = 0;
				animating = false;
				AppLog.error("hitegg", "hitCount==1---"+"秀币不足请充值");
				return false;
			}
		} else if (hitCount == 10) {
			// Ten hits look only at coins: price 250 needs 2500, whatever the tool count.
			if (AppPreferences.getInstance().getUser().getuCoin() >= hitCount * eggPrice) {
			} else {
				activity.showRecharge();
				AndroidUtils.showToast(activity, "秀币不足请充值");

				lastClickTime = 0;
				animating = false;
				AppLog.error("hitegg", "hitCount==10---"+"秀币不足请充值");
				return false;
			}
		} else {
			lastClickTime = 0;
			animating = false;
			AppLog.error("hitegg", "hitCount==other---"+"秀币不足请充值");
			return false;
		}

		// On success the tool id is sent through the socket client when one exists; the result
		// comes back later through onHitResult.
		if (activity != null && activity.getSocketClient() != null) {
			activity.getSocketClient().setGuardEggs(toolId);
		}
		return true;

	}
	
	/**
	 * 由大变小再变正常
	 */
	private void setupGridAnimation() {
		
		// Each grid cell shrinks from 2.6 to 0.88 times its size over 200 ms around its centre,
		// then grows back to full size in 60 ms starting at 200 ms, while it fades in over 260 ms.
		ScaleAnimation scaleBig = new ScaleAnimation(2.6F, 0.88F, 2.6F, 0.88F, 
				Animation.RELATIVE_TO_SELF, 0.5F,
				Animation.RELATIVE_TO_SELF, 0.5F);

		scaleBig.setDuration(200L);
		ScaleAnimation scaleSmall = new ScaleAnimation(0.88F, 1F, 0.88F, 1F, 
				Animation.RELATIVE_TO_SELF,
				0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
		scaleSmall.setDuration(60L);
		scaleSmall.setStartOffset(200L);
		AlphaAnimation alphaAnimation = new AlphaAnimation(0F, 1F);
		alphaAnimation.setStartOffset(0);
		alphaAnimation.setDuration(260L);
		
		// Passing true shares the set's accelerate interpolator with all three children.
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.setInterpolator(new AccelerateInterpolator());
		animationSet.addAnimation(scaleBig);
		animationSet.addAnimation(scaleSmall);
		animationSet.addAnimation(alphaAnimation);
		
		// ORDER_NORMAL starts the cells in adapter order.
		LayoutAnimationController layoutAnimationController = new LayoutAnimationController(animationSet);
		layoutAnimationController.setOrder(LayoutAnimationController.ORDER_NORMAL);
		// The delay is a fraction of the animation duration: 0.54 times 260 ms starts each cell
		// about 140 ms after the one before.
		layoutAnimationController.setDelay(0.54F);
		resultGrid.setLayoutAnimation(layoutAnimationController);
	}
	
	/***
	 * 是否处于砸蛋的动画中
	 * */
	public boolean getAnimating(){
		// Lets outside code check whether a hit sequence is running.
		return animating;
	}
}
