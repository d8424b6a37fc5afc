/*
 * Moves a set of image views from start to end offsets while scaling them, and reports through the
 * callback once the views' animations have ended. The constructor does all the work. With a delay
 * of zero or less it starts each view at once; otherwise it posts one task per view to the given
 * handler, all with the same delay. Each flight adds to a shared finished counter in its end
 * listener, so the callback fires when the last view finishes.
 */
package com.cydero.m95xiu.live.gift.animation;

import android.app.Activity;
import android.os.Handler;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.callback.MessageCallback;

public class FlyingImageAnimator {
	private ImageView[] views = null;
 	int[] startXs=null;
 	int[] endXs=null;
 	int[] startYs=null;
 	int[] endYs=null;
 	private int viewCount=0;
 	/**
 	 * Counts ended animations across all views; compared with viewCount so the callback fires when
 	 * the last one ends.
 	 */
 	private int finishedCount=0;
 	private int delay;
 	private MessageCallback callback=null;
 	Activity activity;
	public FlyingImageAnimator(Activity act, Handler handler,final int delay, ImageView[] views,int[] startXs,int[] endXs,int[] startYs,int[] endYs,MessageCallback callback) {
		this.views = views;
	 	this.startXs = startXs;
	 	this.endXs = endXs;
	 	this.startYs = startYs;
	 	this.endYs = endYs;
		this.activity=act;
		if (null!=views){
			viewCount = views.length;
		}
		this.delay = delay;
		this.callback = callback;
		// The coordinate arrays must be at least as long as views. With a null or empty views
		// array nothing animates and the callback is never called.
		for(int i=0;i<viewCount;i++){
			//如果没有延时，那么直接飞
			if (this.delay<=0){
				flyView(activity ,views[i],this.startXs[i], this.endXs[i], this.startYs[i], this.endYs[i]);
			}else {
				// With a positive delay and a null handler, no view is animated and the callback
				// never fires.
				if (null!= handler){
					handler.postDelayed(new FlyTask(i,views[i]) {
						@Override
						public void run() {
							// Reads the coordinates through the outer instance, using the index
							// captured in the task.
							flyView(activity ,view,FlyingImageAnimator.this.startXs[index], FlyingImageAnimator.this.endXs[index], FlyingImageAnimator.this.startYs[index], FlyingImageAnimator.this.endYs[index]);
						}
					},this.delay);
				}
			}
		}
	}
	
	public class FlyTask implements Runnable{
		public int index;
		public ImageView view;
		
		public FlyTask(int index, ImageView view) {
			super();
			this.index = index;
			this.view = view;
		}

		@Override
		public void run() {
			
		}
		
	}


	final void flyView(Activity activity, ImageView view,  float startX ,float endX,float startY,float endY){
		if (view == null)
			return;
		final Animation translate = new TranslateAnimation(startX, endX, startY, endY);

		translate.setDuration(1500);
		translate.setFillAfter(true);

		// Alpha stays at 1, but its 1000 ms offset plus 2000 ms duration keeps the set running for
		// about 3000 ms. That is when the end listener fires.
		final Animation alpha = new AlphaAnimation(1, 1);
		alpha.setDuration(2000);
		alpha.setFillAfter(true);
		alpha.setStartOffset(1000);


		// The scaletoY string resource must parse as a float, or this throws
		// NumberFormatException. The same factor is used for both axes.
		float scaleToY = Float.parseFloat(activity.getResources().getString(R.string.scaletoY)) ;
		float scaleToX = scaleToY;

		// Scales from 1.5 to scaleToY around the centre of the parent, not of the view.
		final Animation scale = new ScaleAnimation(1.5f,scaleToX,1.5f,scaleToY,
				Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_PARENT, 0.5f);
		scale.setDuration(2000);//设置动画持续时间
		scale.setFillAfter(true);

		AnimationSet giftSet = new AnimationSet(false);
		giftSet.addAnimation(translate);
		giftSet.addAnimation(alpha);
		giftSet.addAnimation(scale);
		giftSet.setFillAfter(true);
		giftSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

				finishedCount++;
				if (finishedCount >= viewCount){
					if (null!=callback){
						callback.onMessage(true,"");
					}
				}
			}
		});
		view.startAnimation(giftSet);
	}
	
}
