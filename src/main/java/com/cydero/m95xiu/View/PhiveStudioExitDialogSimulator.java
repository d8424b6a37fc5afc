/*
 * Simulates an exit dialog inside a layout. show slides the content panel up from one own-height
 * below and fades in the backdrop. hide slides the panel down and fades the backdrop out, then
 * sets rlParent to GONE when the fade ends. The animatingIn and animatingOut flags track these
 * runs, so a tap on the backdrop starts hide only when neither is running. Every touch on the
 * panel or the backdrop is consumed.
 */
package com.cydero.m95xiu.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.cydero.android.gamemarket.mmshow.R;

public class PhiveStudioExitDialogSimulator extends FrameLayout implements View.OnTouchListener {
	private ViewGroup rlParent;
	private LinearLayout llContent;
	private View blurView;
	/**
	 * animatingIn is set in show and cleared when the slide ends. animatingOut is set when the
	 * fade-out starts and cleared when it ends.
	 */
	private boolean animatingIn = false;
	private boolean animatingOut = false;
	
	public PhiveStudioExitDialogSimulator(Context context) {
		super(context);
		initViews(context);
	}

	public PhiveStudioExitDialogSimulator(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public PhiveStudioExitDialogSimulator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	private void initViews(Context context) {
		inflate(context, R.layout.view_phive_studio_exit_simulator, this);
		
		rlParent = (ViewGroup) findViewById(R.id.rl_parent);
		llContent = (LinearLayout) findViewById(R.id.ll_content);
		llContent.setOnTouchListener(this);
		
		blurView = findViewById(R.id.v_blur);
		blurView.setOnTouchListener(this);
	}

	public void show() {
		animatingIn = true;
		// The parent is made visible before the animations start. fillAfter keeps the panel in its
		// final place and the backdrop opaque once the animations finish.
		rlParent.setVisibility(View.VISIBLE);
		
		TranslateAnimation ta = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 1, TranslateAnimation.RELATIVE_TO_SELF, 0);
		ta.setDuration(300);
		ta.setFillAfter(true);
		ta.setInterpolator(new DecelerateInterpolator());
		// Only the 300 ms slide clears animatingIn. The 200 ms fade ends earlier, so the backdrop
		// ignores taps until the slide is done.
		ta.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				animatingIn = false;
			}
		});
		llContent.startAnimation(ta);
		
		AlphaAnimation aa = new AlphaAnimation(0f, 1f);
		aa.setDuration(200);
		aa.setFillAfter(true);
		aa.setInterpolator(new DecelerateInterpolator());
		blurView.startAnimation(aa);
	}
	
	public void hide() {
		// Here the slide takes 200 ms and the fade 300 ms, so the panel is already down when the
		// fade's end hides the parent.
		TranslateAnimation ta = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 1);
		ta.setDuration(200);
		ta.setFillAfter(true);
		ta.setInterpolator(new DecelerateInterpolator());
		llContent.startAnimation(ta);
		
		AlphaAnimation aa = new AlphaAnimation(1f, 0f);
		aa.setDuration(300);
		aa.setFillAfter(true);
		aa.setInterpolator(new DecelerateInterpolator());
		blurView.startAnimation(aa);
		// The listener is attached just after startAnimation. A view animation begins on a later
		// drawing pass, so the start callback still arrives and sets animatingOut.
		aa.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				animatingOut = true;
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				animatingOut = false;
				rlParent.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only ACTION_DOWN on the backdrop does anything. true is returned for every view and
		// action, so taps inside the content panel are swallowed and don't close the dialog.
		switch (v.getId()) {
		case R.id.v_blur:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (!animatingOut && !animatingIn) {
					hide();
				}
				break;
			}
			break;
		}
		
		return true;
	}
}
