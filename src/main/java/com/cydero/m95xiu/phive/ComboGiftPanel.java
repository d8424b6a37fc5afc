/*
 * Wraps a ComboGiftManager in an overlay panel on the combo container. The panel fades the
 * container in or hides it, forwards gift messages to the manager, and releases the manager on
 * unbind. The manager starts disabled and is enabled only in onDetach, so addComboItem drops
 * messages until then.
 */
package com.cydero.m95xiu.phive;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.PhiveBaseActivity;
import com.cydero.m95xiu.live.level.LevelConfig.ViewVisibilityState;
import com.cydero.m95xiu.live.model.GiftMessage;
import com.cydero.m95xiu.phive.anchor.DanmuSettings.PhiveEventType;

public class ComboGiftPanel extends PhiveOverlayPanel {
	
	private ComboGiftManager comboManager;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {};
	};

	public ComboGiftPanel(PhiveBaseActivity activity) {
		super(activity, R.id.ll_combo);
        initCombo();
	}
	
	private void initCombo() {
		comboManager = new ComboGiftManager(activity);
	}

	@Override
	public void onVisibilityChanged2(ViewVisibilityState state, PhiveEventType type, long delayMillis) {
		// A request for the state the container already has is ignored.
		if (state == ViewVisibilityState.AE_VISIABLE && isShown()
				|| state == ViewVisibilityState.AE_IN_VISIABLE && !isShown()) {
			return;
		}
		
		super.onVisibilityChanged2(state, type, delayMillis);
		
		container.clearAnimation();
		switch (state) {
		case AE_VISIABLE:
			// The container is made visible at alpha 0 first, so it stays transparent during
			// delayMillis until the 200 ms fade to full opacity starts.
			container.setVisibility(View.VISIBLE);
			container.setAlpha(0);
			final ObjectAnimator animator = ObjectAnimator.ofFloat(container, "alpha", 0, 1);
			animator.setDuration(200);
			animator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationStart(Animator animation) {
					super.onAnimationStart(animation);
				};
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
				};
			});
			animator.setStartDelay(delayMillis);
			animator.start();
			break;
		case AE_IN_VISIABLE:
			// Hiding is immediate, without animation.
			container.setVisibility(View.INVISIBLE);
			break;
		default:
			break;
		}
	}

	public void addComboItem(GiftMessage msg) {
		if (comboManager != null) {
			comboManager.enqueue(msg);
		}
	}

	@Override
	public void onDetach() {
		// Before the first onDetach, enqueue has dropped every message; after it, the manager
		// accepts them.
		if (comboManager != null && !comboManager.isEnabled()) {
			comboManager.enable();
		}
	}

	@Override
	public boolean handleBack() {
		return false;
	}

	@Override
	public void unbindListeners() {
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		// release drops the manager's handler, so any later addComboItem call is discarded.
		if (comboManager != null) {
			comboManager.release();
		}
	}
}
