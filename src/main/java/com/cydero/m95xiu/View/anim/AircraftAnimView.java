/*
 * Plays the aircraft entrance effect for a user's arrival: the whole content flies in from the
 * right edge and from above while fading in and growing to 1.3x, then fades out. As the fly-in
 * starts, the plane and its exhaust jitter and the callback is told the effect began. At the same
 * moment three steps are scheduled on the queue's handler: the nickname fades in at 1 s, the
 * carrier frame animation starts at 2 s and the plane image takes off at 2.2 s. When the full
 * AnimatorSet ends, the callback is told the effect finished. The set is built in init() and
 * started by play().
 */
package com.cydero.m95xiu.View.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.live.anim.BaseAnimQueue;
import com.cydero.m95xiu.util.AndroidUtils;

@SuppressLint("NewApi")
public class AircraftAnimView extends BaseCarAnimView{
	private ImageView carrierImage;
	private ImageView planeImage;
	private Handler handler;
	/**
	 * Stays false during the super constructor's call to init(), because the field has no
	 * initializer and this constructor sets it only afterwards.
	 */
	private boolean ready;

	/**
	 * super(context) has already run init() once, but that pass stops early, so the layout is
	 * inflated only here after the nickname and handler are set.
	 */
	public AircraftAnimView(Context context, String nick_name, BaseAnimQueue<?> carAnimQueue) {
		super(context);
		// Delayed steps are posted on the queue's handler; if it returns null, those steps are
		// skipped.
		this.handler=carAnimQueue.getHandler();
		this.nickname=nick_name;
		ready=true;
		init(context);
	}
	@Override
	public void init(Context context) {
		// The queue's handler is not set yet during the super constructor's call, so that first
		// pass stops after super.init().
		super.init(context);
		if(!ready){
			return;
		}
		LayoutInflater.from(context).inflate(R.layout.anim_aircraft_item, this, true);
		contentLayout=(RelativeLayout) findViewById(R.id.rl_aircraft_anim);
		carImage =(ImageView) findViewById(R.id.iv__aircraft);
		effectImage =(ImageView) findViewById(R.id.iv_aircraft_effect);
		nicknameBg =(ImageView) findViewById(R.id.iv_nickname_bg);
		nicknameText =(TextView) findViewById(R.id.tv_nickname);
		carrierImage=(ImageView) findViewById(R.id.iv_aircraft_carrier);
		planeImage=(ImageView) findViewById(R.id.iv_aircraft_plane_anim);

		//渐显，飞入，渐隐
		ObjectAnimator alphaInAnim=ObjectAnimator.ofFloat(contentLayout, "alpha", 0f,1f).setDuration(2000);
		// The fade-out starts after the 2.5 s entrance plus this 1.5 s delay, so the content is
		// fully hidden at 4.5 s.
		ObjectAnimator alphaOutAnim=ObjectAnimator.ofFloat(contentLayout, "alpha", 1f,0f).setDuration(500);
		alphaOutAnim.setStartDelay(1500);
		// x moves from screenWidth, which is 0 when the context is not an Activity, to 70 dp over
		// 2.5 s.
		ObjectAnimator enterAnimX=ObjectAnimator.ofFloat(contentLayout, "x", screenWidth,AndroidUtils.dpToPx(70f)).setDuration(2500);
		int pendingHeight=context.getResources().getInteger(com.unicom.dcLoader.R.menu.main);
		// y moves from 100 dp above the top down to the target height, with both ends converted by
		// dpToPx.
		ObjectAnimator enterAnimY=ObjectAnimator.ofFloat(contentLayout, "y", -AndroidUtils.dpToPx(100f),AndroidUtils.dpToPx(pendingHeight)).setDuration(2500);
		// Scale starts at 0, so the content grows from nothing to 1.3x during the entrance.
		ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(contentLayout, "scaleX", 0 , 1.3f).setDuration(2500);
		ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(contentLayout, "scaleY", 0 , 1.3f).setDuration(2500);

		AnimatorSet enterAnimSet=new AnimatorSet();
		enterAnimSet.playTogether(alphaInAnim,scaleXAnim,scaleYAnim,enterAnimX,enterAnimY);
		enterAnimSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);
				//飞机抖动动画
				TranslateAnimation  shakeAnim=new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,0,TranslateAnimation.RELATIVE_TO_SELF,0,
						TranslateAnimation.RELATIVE_TO_SELF,0,TranslateAnimation.RELATIVE_TO_SELF,-0.015f);
				// The plane jitters up by 1.5% of its own height and back, reversing every 500 ms
				// with no end; the exhaust below does the same at 2%.
				shakeAnim.setInterpolator(new AccelerateInterpolator());
				shakeAnim.setRepeatCount(TranslateAnimation.INFINITE);
				shakeAnim.setRepeatMode(TranslateAnimation.REVERSE);
				shakeAnim.setDuration(500);
				shakeAnim.setFillAfter(true);

				//飞机尾气动画
				TranslateAnimation  effectShakeAnim=new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,0,TranslateAnimation.RELATIVE_TO_SELF,0,
						TranslateAnimation.RELATIVE_TO_SELF,0,TranslateAnimation.RELATIVE_TO_SELF,-0.02f);
				effectShakeAnim.setDuration(500);
				effectShakeAnim.setFillAfter(true);
				effectShakeAnim.setRepeatCount(TranslateAnimation.INFINITE);
				effectShakeAnim.setInterpolator(new AccelerateInterpolator());
				effectShakeAnim.setRepeatMode(TranslateAnimation.REVERSE);

				carImage.startAnimation(shakeAnim);
				effectImage.startAnimation(effectShakeAnim);
				// Made visible as the entrance starts, when the fade-in animator has its alpha at
				// 0.
				contentLayout.setVisibility(VISIBLE);

				// onViewClick serves here as the effect-started signal, and onViewLongClick at the
				// end of the full set as the effect-finished signal.
				if(animCallBack!=null){animCallBack.onViewClick(AircraftAnimView.this);}

				/**
				 * 1秒之后显示飞机上面的名字
				 */
				if(handler!=null){
					// Each delay counts from the start of the entrance, not from play().
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							AlphaAnimation aniTxt1=new AlphaAnimation(0,1);
							aniTxt1.setDuration(500);
							aniTxt1.setFillAfter(true);
							nicknameText.setText(nickname);
							nicknameBg.setVisibility(VISIBLE);
							nicknameText.setVisibility(VISIBLE);
							nicknameBg.startAnimation(aniTxt1);
							nicknameText.startAnimation(aniTxt1);
						}
					}, 1000);
				}


				/**
				 * 2秒之后显示动画
				 */
				if(handler!=null){
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// The carrier's background must be an AnimationDrawable, or this cast
							// throws.
							carrierImage.setVisibility(VISIBLE);
							((AnimationDrawable)carrierImage.getBackground()).start();
						}
					}, 2000);
				}

				/**
				 * 2.2秒之后飞机起飞
				 */
				if(handler!=null){
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// At takeoff the plane moves down by screenHeight - 300 px while
							// scaling from 0.5x to 3x about its centre over 3 s, and keeps its end
							// state. Example: on a 1920 px tall display it moves 1620 px.
							int screenHeight = AndroidUtils.getDisplayHeight((Activity) context);
							AnimationSet animationSet = new AnimationSet(true);
							TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, screenHeight - 300);
							translateAnimation.setFillAfter(true);
							translateAnimation.setDuration(3000);
							animationSet.addAnimation(translateAnimation);
							ScaleAnimation scaleAnimation = new ScaleAnimation(0.5f, 3.0f, 0.5f, 3.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
							scaleAnimation.setDuration(3000);
							scaleAnimation.setFillAfter(true);
							animationSet.addAnimation(scaleAnimation);
							animationSet.setDuration(3000);
							animationSet.setFillAfter(true);
							planeImage.setVisibility(VISIBLE);
							// setAnimation only attaches the set; start() begins it on the next
							// draw.
							planeImage.setAnimation(animationSet);
							animationSet.start();
						}
					}, 2200);
				}
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
			}
		});
		animatorSet=new AnimatorSet();
		animatorSet.play(enterAnimSet);
		// The entrance and the fade-out run in sequence, so the end listener below fires once,
		// after both.
		animatorSet.play(alphaOutAnim).after(enterAnimSet);
		animatorSet.addListener(new AnimatorListenerAdapter(){
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				if(animCallBack!=null){animCallBack.onViewLongClick(AircraftAnimView.this);}
			}
		});

	}
}
