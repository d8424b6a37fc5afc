/*
 * Holds the bottom menu's four buttons for input, clear, ranking and gift, and turns each tap into
 * a live event for the activity. The clear button alternates between two events and tracks the
 * next one in clearMode. Showing slides the menu up into place after the given delay. Hiding
 * slides it down only for LAE_CLEAR_IN and otherwise hides it at once.
 */
package com.cydero.m95xiu.phive;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.PhiveBaseActivity;
import com.cydero.m95xiu.live.level.LevelConfig;
import com.cydero.m95xiu.phive.anchor.DanmuSettings;

public class MenuPanel extends PhiveOverlayPanel implements View.OnClickListener {
	private ImageView inputButton;
	private ImageView clearButton;
	private ImageView rankingButton;
	private ImageView giftButton;
	/**
	 * Starts false. Each clear tap sends the event for the current mode and then flips it, so taps
	 * alternate LAE_CLEAR_IN and LAE_CLEAR_VI.
	 */
	private boolean clearMode;

	public MenuPanel(PhiveBaseActivity activity) {
		super(activity, R.id.in_menu);
		bindViews();
	}

	private void bindViews() {
		inputButton = (ImageView) container.findViewById(R.id.iv_menu_input);
		clearButton = (ImageView) container.findViewById(R.id.iv_menu_clear);
		rankingButton = (ImageView) container
				.findViewById(R.id.iv_menu_rangking);
		giftButton = (ImageView) container.findViewById(R.id.iv_menu_gift);

		inputButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		rankingButton.setOnClickListener(this);
		giftButton.setOnClickListener(this);

	}

	@Override
	public void onVisibilityChanged2(
			LevelConfig.ViewVisibilityState targetState,
			DanmuSettings.PhiveEventType event, long delay) {
		if (targetState == LevelConfig.ViewVisibilityState.AE_VISIABLE
				&& isShown()) {
			return;
		}
		if (targetState == LevelConfig.ViewVisibilityState.AE_IN_VISIABLE
				&& !isShown()) {
			return;
		}

		super.onVisibilityChanged2(targetState, event, delay);
		// Cancels any slide still running so a new one starts from the menu's real position.
		container.clearAnimation();
		switch (targetState) {
		case AE_VISIABLE:

			// Moves up from one full height of its own below its place to its place over 300 ms,
			// starting after delay. Fill-after holds the end position until the animation is
			// cleared.
			TranslateAnimation a = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
					0, Animation.RELATIVE_TO_SELF, 1,
					Animation.RELATIVE_TO_SELF, 0);
			a.setDuration(300L);
			a.setFillAfter(true);
			a.setInterpolator(new DecelerateInterpolator());
			a.setStartOffset(delay);
			a.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					// Made visible when motion starts, not at call time, so nothing shows during
					// the start offset.
					if (!isShown()) {
						container.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					container.clearAnimation();
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
			container.setAnimation(a);
			a.start();
			break;
		case AE_IN_VISIABLE:
			// Only the clear event slides the menu out; others hide it at once
			if (event != DanmuSettings.PhiveEventType.LAE_CLEAR_IN) {
				container.clearAnimation();
				container.setVisibility(View.INVISIBLE);
			} else {
				// Reverse slide, from its place down by one full height of its own.
				a = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
						0, Animation.RELATIVE_TO_SELF, 0,
						Animation.RELATIVE_TO_SELF, 0,
						Animation.RELATIVE_TO_SELF, 1);
				a.setDuration(300L);
				a.setFillAfter(true);
				a.setInterpolator(new DecelerateInterpolator());
				a.setStartOffset(delay);
				a.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						if (!isShown()) {
							container.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// Clearing drops the fill-after offset and would snap the menu back into
						// place, so it is made invisible right after.
						container.clearAnimation();
						if (isShown()) {
							container.setVisibility(View.INVISIBLE);
						}
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}
				});
				container.setAnimation(a);
				a.start();
			}
			break;
		}
	}

	@Override
	public boolean handleBack() {
		return false;
	}

	@Override
	public void unbindListeners() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_menu_input:
			activity.onLiveEvent(DanmuSettings.PhiveEventType.PAE_INPUT);
			break;
		case R.id.iv_menu_clear:
			activity.onLiveEvent(clearMode ? DanmuSettings.PhiveEventType.LAE_CLEAR_VI
					: DanmuSettings.PhiveEventType.LAE_CLEAR_IN);
			clearMode = !clearMode;
			break;
		case R.id.iv_menu_rangking:
			activity.onLiveEvent(DanmuSettings.PhiveEventType.PAE_RANGKING);
			break;
		case R.id.iv_menu_gift:
			activity.onLiveEvent(DanmuSettings.PhiveEventType.PAE_GIFT);
			break;
		}
	}

	public boolean isClearMode() {
		return clearMode;
	}

	/**
	 * Lets callers resync the flag without raising an event.
	 */
	public void setClearMode(boolean clearMode) {
		this.clearMode = clearMode;
	}
}
