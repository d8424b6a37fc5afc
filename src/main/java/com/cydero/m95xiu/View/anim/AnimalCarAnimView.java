/*
 * Plays the animal car entrance. The car block drops from a start height to an end height while
 * its effect image drops to its own end height, then the car bounces three times back onto the end
 * line. When the whole set ends, a circular frame animation starts, the effect image is hidden 1 s
 * later, and at 2 s the callback is told the effect finished. The callback is told the effect
 * started when the effect drop begins. The AnimatorSet is built in the constructor and started
 * through play().
 */
package com.cydero.m95xiu.View.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.live.anim.BaseAnimQueue;
import com.cydero.m95xiu.util.AndroidUtils;

public class AnimalCarAnimView extends BaseCarAnimView {
	private RelativeLayout carContent;
	private ImageView circleEffect;
	private Handler handler;
	/**
	 * Holds the same context that the base class stores in its init().
	 */
	private Context context2;

	public AnimalCarAnimView(Context context, String nick_name, BaseAnimQueue<?> carAnimQueue) {
		super(context);
		// May be null; in that case the end listener creates a Handler on the thread running the
		// animation.
		this.handler=carAnimQueue.getHandler();
		this.nickname=nick_name;
		initViews(context);
	}

	private void initViews(Context context) {
		this.context2 = context;
		View v = inflate(context2, R.layout.animal_car_item, this);
		setGravity(Gravity.CENTER_HORIZONTAL);
		carContent = (RelativeLayout) v.findViewById(R.id.rl_car_content);
		carImage = (ImageView) v.findViewById(R.id.iv_car);
		effectImage = (ImageView) v.findViewById(R.id.iv_effect);
		circleEffect = (ImageView) v.findViewById(R.id.iv_circle_effect);
		nicknameText = (TextView) v.findViewById(R.id.tv_nickname);
		nicknameText.setText(nickname);

		// The whole view serves as the content layout for the base class.
		contentLayout=this;
		// Heights come from integer resources in dp and are converted to pixels.
		int start =  AndroidUtils.dpToPx(context2.getResources().getInteger(R.integer.animal_anim_start_height));
		int end = AndroidUtils.dpToPx(context2.getResources().getInteger(R.integer.animal_anim_end_height));
		int effectEnd = AndroidUtils.dpToPx(context2.getResources().getInteger(R.integer.animal_anim_effect_end_height));
		// The car drop takes 300 ms and accelerates; the effect drop runs alongside it with the
		// animator's default interpolator.
		ObjectAnimator carAnim = ObjectAnimator.ofFloat(carContent, "y",start, end).setDuration(300);
		ObjectAnimator effectAnim=ObjectAnimator.ofFloat(effectImage, "y",start, effectEnd).setDuration(300);
		carAnim.setInterpolator(new AccelerateInterpolator());
		effectAnim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				if(animCallBack!=null){animCallBack.onViewClick(AnimalCarAnimView.this);}
			}

			@Override
			public void onAnimationEnd(Animator animation) {
			}
		});
		// Bounce offsets are raw pixels, not dp. Each bounce jumps the car 60, then 40, then 20 px
		// above end and brings it back in 200 ms. Chained after carAnim, the whole sequence lasts
		// 300 + 3 x 200 = 900 ms.
		ObjectAnimator effectBounceAnimUp=ObjectAnimator.ofFloat(carContent, "y",end-60, end).setDuration(200);
		ObjectAnimator effectBounceAnimMedium=ObjectAnimator.ofFloat(carContent, "y",end-40, end).setDuration(200);
		ObjectAnimator effectBounceAnimDown=ObjectAnimator.ofFloat(carContent, "y",end-20, end).setDuration(200);
		animatorSet=new AnimatorSet();
		animatorSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				// The circle effect's background must be an AnimationDrawable, or this cast
				// throws.
				circleEffect.setVisibility(View.VISIBLE);
				AnimationDrawable animationDrawable=(AnimationDrawable)circleEffect.getBackground();
				animationDrawable.start();
				if(handler==null){
					handler=new Handler();
				}
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						effectImage.setVisibility(View.GONE);
					}
				}, 1000);

				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if(animCallBack!=null){animCallBack.onViewLongClick(AnimalCarAnimView.this);}
					}
				}, 2000);
			}
		});
		animatorSet.playTogether(effectAnim,carAnim);
		animatorSet.play(effectBounceAnimUp).after(carAnim);
		animatorSet.play(effectBounceAnimMedium).after(effectBounceAnimUp);
		animatorSet.play(effectBounceAnimDown).after(effectBounceAnimMedium);
	}
}
