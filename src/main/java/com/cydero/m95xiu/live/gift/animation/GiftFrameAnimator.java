/*
 * Plays a gift's bitmap frames in a new image view added to the parent, with a sender label
 * beneath it, by reposting a runnable on its own Handler for each frame. The constructor builds
 * the views, reads the per-frame intervals for the id held in the settings' pageSize, and
 * validates the frames. If they are missing or mismatched, it notifies the listener at once.
 * start() then cycles through the frames for totalLoops passes, after which stop() cancels the
 * handler and the listener receives the frame view. Once stop() has run, start() does nothing.
 */
package com.cydero.m95xiu.live.gift.animation;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.View.StrokeTextView;
import com.cydero.m95xiu.db.bean.GiftBean;
import com.cydero.m95xiu.live.gift2.GiftManager;
import com.cydero.m95xiu.live.anim.GiftAnimator;
import com.cydero.m95xiu.live.level.LiveStateHolder;
import com.cydero.m95xiu.live.model.RoomSettings;
import com.cydero.m95xiu.util.AndroidUtils;

import java.util.List;

/**
 * Class to support frame animation.
 */
public class GiftFrameAnimator {

	private Context context;
	private RoomSettings gift;
	/**
	 * 3 when chatEnabled is set, otherwise the gift's loop count.
	 */
	private int totalLoops;
	/**
	 * Completed passes through the frames so far; start compares it with totalLoops.
	 */
	private int loopCount = 0;

	private GiftAnimator.ImageReadyListener listener;

	private ImageView frameView;
	private View nickView;
	/**
	 * Index of the next frame to show; wraps to 0 at the end of each pass.
	 */
	private int frameIndex;
	/**
	 * stop() sets this to null, which also tells later reposts and start() calls to do nothing.
	 */
	private Handler handler;
	private List<Bitmap> bitmaps;
	private List<Integer> durations;

	public GiftFrameAnimator(Context context, ViewGroup parent, RoomSettings giftBean, List<Bitmap> bitmaps, GiftAnimator.ImageReadyListener listener) {
		this.context = context;
		this.gift = giftBean;
		if(giftBean.chatEnabled){
			totalLoops = 3;
		}else {
			// pageSize is passed where a gift id is expected, here and in every other gift lookup
			// in this class.
			totalLoops = GiftAnimationUtils.getLoopCount(giftBean.pageSize);
		}

		this.listener = listener;
		LinearLayout.LayoutParams params;
		FrameLayout.LayoutParams pl;
		int screenHeight = AndroidUtils.getDisplayHeight((Activity) context);
		// Anim type 12 fills the whole parent; other gifts take only the height their content
		// needs.
		if (isSpecialGift(giftBean.pageSize)){//全屏显示
			pl = new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
		}else {
			pl = new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
		}
		pl.gravity = Gravity.CENTER;
		// Screens taller than 800 px get a 30 dp top margin.
		if (screenHeight > 800) {
			pl.topMargin = AndroidUtils.dpToPx(30);
		}
		LinearLayout topLayout = new LinearLayout(this.context);
		topLayout.setLayoutParams(pl);
		topLayout.setOrientation(LinearLayout.VERTICAL);
		parent.addView(topLayout);


		params = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;


		frameView = new ImageView(context);
		frameView.setId(R.id.gift_loading_img);
		frameView.setLayoutParams(params);
		frameView.setScaleType(ScaleType.CENTER_CROP);
		topLayout.addView(frameView);

		nickView = createNickView();
		if(nickView != null) {
			nickView.setLayoutParams(params);
			topLayout.addView(nickView);
			// The label stays hidden until start() shows the first frame.
			nickView.setVisibility(View.GONE);
		}


		frameIndex = 0;
		handler = new Handler();
		this.bitmaps = bitmaps;
		durations = GiftManager.getInstance().getTimeIntervals(giftBean.pageSize);

		// The result is ignored, because on failure validateFrames has already stopped the handler
		// and notified the listener.
		if (!validateFrames()) {
			return;
		}
		
	}

	private View createNickView() {
		if (null!=gift){
			// Gifts in the all-play map get a two-line label. It reads "祝" with the truncated
			// roomName, then "与" with the truncated roomNotice followed by roomTag. The names are
			// white at the nick size, and the tag uses its own colour and size. AbsoluteSizeSpan
			// with an int takes pixels.
			if (GiftManager.getInstance().getAllPlayGifts().containsKey(gift.pageSize)){
				int anim_nickSize = context.getResources().getInteger(R.integer.text_whole_net_anima_nick_name_size);
				int anim_giftSize = context.getResources().getInteger(R.integer.text_whole_net_anima_gift_name_size);
				TextView view = new TextView(context);
				view.setBackgroundResource(R.drawable.big_gift_user_name_bg);
				view.setGravity(Gravity.CENTER);
				view.setTextSize(TypedValue.COMPLEX_UNIT_SP,context.getResources().getInteger(R.integer.text_whole_net_anima_base_size));
				view.setTextColor(context.getResources().getColor(R.color.big_gift_before_nick_name_bg_color));
				SpannableStringBuilder spannableString = new SpannableStringBuilder("祝");
				SpannableString nickname =  new SpannableString(truncateName(gift.roomName) + "\n");
				nickname.setSpan(new ForegroundColorSpan(context.getResources().getColor(com.cj.xinhai.show.pay.R.color.white)),0,nickname.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
				nickname.setSpan(new AbsoluteSizeSpan(anim_nickSize),0,nickname.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
				spannableString.append(nickname);
				spannableString.append("与");
				SpannableString othersName =  new SpannableString(truncateName(gift.roomNotice));
				othersName.setSpan(new ForegroundColorSpan(context.getResources().getColor(com.cj.xinhai.show.pay.R.color.white)),0,othersName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
				othersName.setSpan(new AbsoluteSizeSpan(anim_nickSize),0,othersName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
				spannableString.append(othersName);
				SpannableString giftName = new SpannableString(gift.roomTag);
				giftName.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.big_gift_gift_name_bg_color)), 0, giftName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
				giftName.setSpan(new AbsoluteSizeSpan(anim_giftSize),0,giftName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
				spannableString.append(giftName);
				view.setText(spannableString, TextView.BufferType.SPANNABLE);
				return view;

			}else {
				// Other gifts get a single-line bold stroked "name  送" label, styled like
				// addNicknameView.
				StrokeTextView nickTextView = new StrokeTextView(context);


				nickTextView.setGravity(Gravity.CENTER);
				nickTextView.setVisibility(View.GONE);
				nickTextView.setBackgroundResource(R.drawable.gift_user_name_bg);
				nickTextView.setTextColor(context.getResources().getColor(com.cj.xinhai.show.pay.R.color.white));

				nickTextView.setText( truncateName(gift.roomName) + "  送");

				nickTextView.setEllipsize(TextUtils.TruncateAt.END);
				nickTextView.setTypeface(Typeface.DEFAULT_BOLD);
				nickTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.gift_send_nickname_size));
				return nickTextView;
			}
		}
		return null;
	}

	/**
	 * 名字超过限制的话,截断后面的名字
	 */
	private String truncateName(String name){
		// Names over six characters become the first six plus "..."; null becomes an empty string.
		if (null!= name){
			return name.length()>6? name.substring(0,6)+"...":name;
		}
		return "";
	}

	private boolean isSpecialGift(int giftId){
		final GiftBean gift = GiftManager.getInstance().getGiftBean(giftId);
		return gift != null && gift.getAnimType() == 12;
	}

	public void start() {
		// Repeats the validateFrames checks. After a failed validation the handler is already
		// null, so this returns too.
		if (bitmaps == null || bitmaps.size() < 1)
			return;
		if (durations == null || durations.size() < 1)
			return;
		if (bitmaps.size() != durations.size())
			return;
		if (handler == null)
			return;		
		handler.post(new Runnable() {
			@Override
			public void run() {
				if(nickView != null) {
					nickView.setVisibility(View.VISIBLE);
				}
				// Each frame is rescaled on every tick rather than once up front.
				Bitmap bitmap = GiftAnimationUtils.scaleFrame(context, bitmaps.get(frameIndex), gift.pageSize);
				if (frameView != null && bitmap != null) {
					frameView.setImageBitmap(bitmap);
				}
				frameIndex++;
				// After the last frame the index wraps and a pass is counted. With 4 frames and 3
				// loops, 12 frames are shown before stop.
				if (frameIndex < 0 || frameIndex >= durations.size()) {
					frameIndex = 0;
					loopCount++;
					
					if (loopCount == totalLoops) {
						// stop() nulls the handler, so the repost below is skipped and playback
						// ends.
						stop();
						if (listener != null) {
							listener.onImageReady(frameView);
						}
					}
				}
				// The delay is the interval of the frame about to be shown next, so interval k
				// sets the wait before frame k appears.
				if (handler != null)
					handler.postDelayed(this, durations.get(frameIndex));
			}
		});
	}


	private boolean validateFrames() {
		if (bitmaps == null || bitmaps.size() < 1) {
	        // Each failure branch records the loop count in LiveStateHolder, stops, and hands the
	        // frame view to the listener, so the caller is notified even though nothing plays.
	        LiveStateHolder.animLoops = totalLoops;

			stop();
			if (listener != null) {
				listener.onImageReady(frameView);
			}
			
			return false;
		}
		if (durations == null || durations.size() < 1) {
	        LiveStateHolder.animLoops = totalLoops;
	        stop();
			if (listener != null) {
				listener.onImageReady(frameView);
			}
			return false;
		}
		if (bitmaps.size() != durations.size()) {
	        LiveStateHolder.animLoops = totalLoops;
	        stop();
			if (listener != null) {
				listener.onImageReady(frameView);
			}
			return false;
		}
		return true;
	}
	
	public void stop() {
		if (handler != null) {
			// Passing null removes every pending post on this handler, including the frame
			// runnable; calling stop again does nothing.
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
	}

}
