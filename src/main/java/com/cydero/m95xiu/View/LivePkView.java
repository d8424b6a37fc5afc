/*
 * Shows a two-sided PK: each side has an avatar, a progress bar, a fire total and a floating "+n"
 * label, and a countdown sits between them. setData restarts a per-minute countdown, sets progress
 * as totals*100/target and shows how much each side gained since the previous call. On status 2 it
 * plays the winner's badge animation, or hides the view after 10 s if neither side's uid matches;
 * on status 3 it hides after 10 s. One Handler carries the countdown and all delayed hides;
 * release() drops them all, and a later setData creates a new Handler. Tapping the right avatar
 * enters that user's room.
 */
package com.cydero.m95xiu.View;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cj.xinhai.show.pay.helper.ImageLoader;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.img.CircleDrawable;
import com.cydero.m95xiu.live.model.PkInfo;
import com.cydero.m95xiu.live.model.UserSummary;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.LiveUtil;

/**
 * 直播PK
 *
 */
public class LivePkView extends LinearLayout {
	private Context context;
	
	private ImageView winLeft;
	private ImageView headLeft;
	private ProgressBar progressLeft;
	private TextView fireLeft;
	private TextView fireAddLeft;
	
	private ImageView winRight;
	private ImageView headRight;
	private ProgressBar progressRight;
	private TextView fireRight;
	private TextView fireAddRight;
	
	private UserSummary leftData;
	private UserSummary rightData;
	
	private StrokeTextView timeText;
	/**
	 * Counts minutes, loaded from getRemainMinutes and lowered by one every 60 s.
	 */
	private int remainSeconds;
	private Handler handler;
	private Runnable countdownTask;
	
	public LivePkView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}
	
	public LivePkView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public LivePkView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		setOrientation(VERTICAL);
		// Attaching to this view lets the findViewById calls below reach the inflated children.
		LayoutInflater.from(this.context).inflate(R.layout.live_pk, this, true);
		headLeft = (ImageView) findViewById(R.id.iv_head_left);
		headRight = (ImageView) findViewById(R.id.iv_head_right);
		winLeft = (ImageView) findViewById(R.id.iv_win_left);
		winRight = (ImageView) findViewById(R.id.iv_win_right);
		progressLeft = (ProgressBar) findViewById(R.id.pb_left);
		progressRight = (ProgressBar) findViewById(R.id.pb_right);
		fireLeft = (TextView) findViewById(R.id.tv_fire_left);
		fireRight = (TextView) findViewById(R.id.tv_fire_right);
		fireAddLeft = (TextView) findViewById(R.id.tv_fire_add_left);
		fireAddRight = (TextView) findViewById(R.id.tv_fire_add_right);
		
		timeText = (StrokeTextView) findViewById(R.id.tv_time);
		timeText.setStroke(getResources().getColor(R.color.black_alph60), 3);
		
		// 占位
		CircleDrawable cd = new CircleDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.img_user_icon));
		// One placeholder drawable is shared by both avatars until ImageLoader replaces them.
		headLeft.setImageDrawable(cd);
		headRight.setImageDrawable(cd);
		
		headRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(rightData != null){
					LiveUtil.enterRoomByUid(LivePkView.this.context, rightData.getUid());
				}
			}
		});
	}

	public void setData(PkInfo info) {
		if(info != null){
			// 计时
			this.remainSeconds = info.getRemainMinutes();
			// Removing the pending tick keeps repeated setData calls from running parallel
			// countdown chains.
			if(handler != null){
				handler.removeCallbacks(countdownTask);
			}
			if(handler == null){
				handler = new Handler();
			}
			// The runnable is built once and reads the field, so a new setData value is used by
			// the same task.
			if(countdownTask == null){
				countdownTask = new Runnable() {
					
					@Override
					public void run() {
						if(remainSeconds > 0){
							// The text shows the value after the decrement, and the chain stops
							// once remainSeconds reaches 0.
							timeText.setText(-- remainSeconds + "分后截止");
						}else{
							return;
						}
						// After release() sets handler to null, the chain stops rescheduling
						// itself.
						if(handler != null){
							handler.postDelayed(this, 60000);
						}
					}
				};
			}
			// The first tick comes after 60 s; until then the text shows the full count. With 5
			// minutes it reads 5, then 4 after a minute, and after the tick that shows 0 the next
			// run stops.
			handler.postDelayed(countdownTask, 60000);
			timeText.setText(info.getRemainMinutes() + "分后截止");
			
			// 左侧
			if(info.getLeftUser() != null){
				// 进度
				progressLeft.setProgress((int) (info.getLeftUser().getTotals() * 100 / info.getTargetFire()));
				// 火力值
				fireLeft.setText(info.getLeftUser().getTotals() + "/" + info.getTargetFire() + "火力");
				// 头像
				ImageLoader.loadCircleImage(getContext(), info.getLeftUser().getAvatarUrl(), headLeft, R.drawable.img_user_icon);
				// 增量
				if(leftData != null && info.getLeftUser().getTotals() - leftData.getTotals() > 0){
					showFireAdd(true, info.getLeftUser().getTotals() - leftData.getTotals());
				}
				leftData = info.getLeftUser();
			}
			
			if(info.getRightUser() != null){
				// 进度
				progressRight.setProgress((int) (info.getRightUser().getTotals() * 100 / info.getTargetFire()));
				// 火力值
				fireRight.setText(info.getRightUser().getTotals() + "/" + info.getTargetFire() + "火力");
				// 头像
				ImageLoader.loadCircleImage(getContext(), info.getRightUser().getAvatarUrl(), headRight, R.drawable.img_user_icon);
				if(rightData != null && info.getRightUser().getTotals() - rightData.getTotals() > 0){
					showFireAdd(false, info.getRightUser().getTotals() - rightData.getTotals());
				}
				rightData = info.getRightUser();
			}
			
			// 获胜
			if(info.getStatus() == 2){
				if(info.getLeftUser() != null && info.getLeftUser().getUid() == info.getWinnerUid()){
					// 左侧获胜动画
					playWinAnimation(true);
				}else if(info.getRightUser() != null &&  info.getRightUser().getUid() == info.getWinnerUid()){
					// 右侧获胜动画
					playWinAnimation(false);
				}else{
					if(handler == null){
						handler = new Handler();
					}
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							setVisibility(View.INVISIBLE);
						}
					}, 10 * 1000);
				}
			}
			if(info.getStatus() == 3){
				if(handler == null){
					handler = new Handler();
				}
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						setVisibility(View.INVISIBLE);
					}
				}, 10 * 1000);
			}
		}
	}
	
	/**
	 * The left label reads " +n" and the right label reads "n+ ", mirrored around the centre.
	 */
	private void showFireAdd(boolean left, long value){
		float distance = AndroidUtils.dpToPx(14);
		final TextView captureView;
		if(left){
			captureView = fireAddLeft;
			captureView.setText(" +" + value);
		}else{
			captureView = fireAddRight;
			captureView.setText(value + "+ ");
		}
		
		// The label rises 14 dp while it fades in and out within 1 s, and becomes invisible when
		// the animation ends.
		ObjectAnimator move = ObjectAnimator.ofFloat(captureView, "translationY", 0.0f, -distance);
		ObjectAnimator alpha = ObjectAnimator.ofFloat(captureView, "alpha", 0.0f, 1.0f, 0.0f);

		AnimatorSet set = new AnimatorSet();
		set.setDuration(1000);
		set.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				captureView.setVisibility(View.VISIBLE);
			}
			@Override
			public void onAnimationEnd(Animator animation) {
				captureView.setVisibility(View.INVISIBLE);
			}
		});
		set.playTogether(move, alpha);
		set.start();
	}
	
	/**
	 * @param left true-左侧获胜 false-右侧获胜
	 */
	private void playWinAnimation(boolean left){
		// The win animation plays only while the whole view is visible; otherwise nothing happens,
		// including the delayed hide.
		if(getVisibility() == View.VISIBLE) {
			final ImageView capture;
			if(left){
				capture = winLeft;
			}else{
				capture = winRight;
			}
			
			// The badge shrinks from 1.6x to normal size as it fades in over 250 ms.
			ObjectAnimator scaleX = ObjectAnimator.ofFloat(capture, "scaleX", 1.6f, 1.0f);
			ObjectAnimator scaleY = ObjectAnimator.ofFloat(capture, "scaleY", 1.6f, 1.0f);
			ObjectAnimator alpha = ObjectAnimator.ofFloat(capture, "alpha", 0.0f, 1.0f);

			AnimatorSet set = new AnimatorSet();
			set.setDuration(250);
			set.setInterpolator(new DecelerateInterpolator());
			set.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationStart(Animator animation) {
					capture.setVisibility(View.VISIBLE);
				}
				@Override
				public void onAnimationEnd(Animator animation) {
					if(handler == null){
						handler = new Handler();
					}
					// The whole PK view is hidden 10 s after the badge has settled.
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							setVisibility(View.INVISIBLE);
						}
					}, 10 * 1000);
				}
			});
			set.playTogether(scaleX, scaleY, alpha);
			set.start();
		}
	}
	
	public void release() {
		if (handler != null) {
			// A null token removes every pending callback, both the countdown tick and the delayed
			// hides.
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
	}
}
