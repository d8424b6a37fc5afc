/*
 * Drives the candy overlay of the live view. A countdown result arms the candy paintor or hides
 * it, and a tap on a ready candy asks the player to send it. The send result then either posts a
 * redraw or hides and touch-locks the paintor. A day change, reported through DateChangedReceiver,
 * and requestRefresh both ask the player for the user's candy again. The panel registers itself as
 * the paintor's listener and as a date listener when it is built, and unbindListeners removes the
 * date listener and releases the view.
 */
package com.cydero.m95xiu.phive;

import android.os.Handler;
import android.os.Message;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.PhiveBaseActivity;
import com.cydero.m95xiu.live.level.LevelConfig.ViewVisibilityState;
import com.cydero.m95xiu.live.model.CandyResult;
import com.cydero.m95xiu.live.model.IntegralResult;
import com.cydero.m95xiu.phive.anchor.DanmuSettings.PhiveEventType;
import com.cydero.m95xiu.phive.candy.CandyAnimator.CandyListener;
import com.cydero.m95xiu.phive.view.PhivePaintorView;
import com.cydero.m95xiu.reciver.DateChangedReceiver;
import com.cydero.m95xiu.reciver.DateChangedReceiver.DateChangedListener;
import com.cydero.m95xiu.util.AppLog;

import java.util.Date;

public class CandyPaintorPanel extends PhiveOverlayPanel implements CandyListener, DateChangedListener {

	private static final String logTag = CandyPaintorPanel.class.getName();
	
	private PhivePaintorView paintorView;
	/**
	 * Wall-clock time of the last send request; onClickable compares it against candyDelay and
	 * moves it only when a send is actually requested.
	 */
	private long lastRefreshTime = 0;
	/**
	 * Cooldown in milliseconds between sends, and also the duration handed to the paintor; it
	 * stays 0 until a countdown with a positive count arrives.
	 */
	private int candyDelay = 0;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		};
	};

	public CandyPaintorPanel(PhiveBaseActivity activity) {
		super(activity, R.id.ll_paintorParent);
        initViews();
	}

	private void initViews() {
		// Registered here and removed again in unbindListeners.
		DateChangedReceiver.addListener(this);
		paintorView = (PhivePaintorView) activity
				.findViewById(R.id.trv_paintor);
		paintorView.getCandyPaintor().setListener(this);
	}

	@Override
	public boolean isShown() {
		// Visibility is read from the candy paintor rather than the panel container, so the early
		// return in onVisibilityChanged2 follows the paintor's own state.
		return paintorView.getCandyPaintor().getVisibility() == ViewVisibilityState.AE_VISIABLE;
	}

	@Override
	public void onVisibilityChanged2(ViewVisibilityState state, PhiveEventType type, long delayMillis) {
		// A request for the state the paintor already has is ignored, so the base handling and the
		// clearing of the animation run only on a real change.
		if (state == ViewVisibilityState.AE_VISIABLE && isShown()
				|| state == ViewVisibilityState.AE_IN_VISIABLE && !isShown()) {
			return;
		}
		
		super.onVisibilityChanged2(state, type, delayMillis);
		
		container.clearAnimation();
		switch (state) {
		case AE_VISIABLE:
			paintorView.getCandyPaintor().setVisibility(
					ViewVisibilityState.AE_VISIABLE);
			break;
		case AE_IN_VISIABLE:
			paintorView.getCandyPaintor().setVisibility(
					ViewVisibilityState.AE_IN_VISIABLE);
			break;
		default:
			break;
		}
	}

	@Override
	public void onDetach() {
	}
	
	public void pausePaintor() {
		if (paintorView != null) {
			paintorView.getCandyPaintor().enable();
		}
	}

	public void resumePaintor() {
		if (paintorView != null) {
			paintorView.getCandyPaintor().disable();
		}
	}
	
	private void onDayChanged() {
		if (activity.getPlayer() != null) {
			activity.getPlayer().requestUserCandy();
		}
	}
	
	public void requestRefresh() {
		if (activity.getPlayer() != null) {
			activity.getPlayer().requestUserCandy();
		}
	}
	
	public void onCandyCountdown(CandyResult result) {
		// A null or unsuccessful result leaves the paintor untouched.
		if (result == null || !result.isResult()) return ;
		if (paintorView == null) return ;
		
		if (result.getAcount() > 0) {
	    	// Candy time is in seconds and gets a 2 second margin: for example, getCandyTime 30
	    	// gives 30 * 1000 + 2000 = 32000 ms, used as both the send cooldown and the paintor
	    	// duration.
	    	candyDelay = result.getCandyTime() * 1000 + 2000;
			paintorView.getCandyPaintor().setDuration(candyDelay);
			pausePaintor();
			paintorView.getCandyPaintor().setTouchLocked(false);
			paintorView.getCandyPaintor().setVisibility(ViewVisibilityState.AE_VISIABLE);
		} else {
			paintorView.getCandyPaintor().setVisibility(ViewVisibilityState.AE_IN_VISIABLE);
			paintorView.getCandyPaintor().setTouchLocked(true);
		}
	}
	
	public void onSendCandyResult(IntegralResult result) {
    	// This line logs before the null check, so it also runs for null results.
    	AppLog.info(logTag, " send candy call back --> ");
		if (result == null || !result.isResult()) return ;
		
    	AppLog.info(logTag, " acount:" + result.getAcount() + " result:" + result.isResult());
    	
		// When nothing is left to send, the paintor is hidden and touch-locked; otherwise a redraw
		// is posted for the next candy.
		if (result.getAcount() <= 0) {
			resumePaintor();
			if (paintorView != null) {
				paintorView.getCandyPaintor().setVisibility(ViewVisibilityState.AE_IN_VISIABLE);
				paintorView.getCandyPaintor().setTouchLocked(true);
			}
		} else {
			paintorView.getCandyPaintor().postDrawMessage();
		}
	}

	@Override
	public boolean handleBack() {
		return false;
	}

	@Override
	public void unbindListeners() {
		// Undoes the registration made in initViews, drops pending handler work and releases the
		// paintor view.
		DateChangedReceiver.removeListener(this);
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		if (paintorView != null) {
			paintorView.release();
		}
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onStop() {
	}

	/**
	 * A tap on the ready candy gives it to the anchor, at most once per candyDelay ms. Before the
	 * first countdown, candyDelay is 0, so every such tap sends.
	 */
	@Override
	public void onClickable(boolean clickable) {
		if (clickable) {
			final long currentTime = System.currentTimeMillis();
			// With candyDelay at 32000, a tap 20 s after the last send is ignored. A null player
			// sends nothing and leaves lastRefreshTime unchanged, so the next tap can send at
			// once.
			if ((currentTime - lastRefreshTime) > candyDelay && activity.getPlayer() != null) {
				lastRefreshTime = currentTime;
				activity.getPlayer().requestSendCandy();
			}
		}
	}

	@Override
	public void onDateChanged(Date date) {
		// A date change triggers the same candy request as requestRefresh.
		onDayChanged();
	}

}
