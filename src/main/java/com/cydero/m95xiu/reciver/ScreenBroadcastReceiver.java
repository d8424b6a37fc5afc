/*
 * Wraps a runtime broadcast receiver for the screen-on, screen-off and user-present broadcasts and
 * forwards each one to a single listener. The caller sets the listener, calls register while it
 * wants events, and calls unregister later on the same context.
 */
package com.cydero.m95xiu.reciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Registered by an activity for as long as it is open: reports the screen being turned on or off
 * and the user unlocking it.
 */
public class ScreenBroadcastReceiver extends BroadcastReceiver {

	public interface ScreenStateListener {
		void onScreenOn();

		void onScreenOff();

		void onUserPresent();
	}

	private Context context;
	private ScreenStateListener listener;

	public ScreenBroadcastReceiver(Context context) {
		this.context = context;
	}

	public void setScreenStateListener(ScreenStateListener listener) {
		this.listener = listener;
	}

	/**
	 * One filter holds all three actions, so a single registration on the constructor's context
	 * covers them.
	 */
	public void register() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		context.registerReceiver(this, filter);
	}

	public void unregister() {
		context.unregisterReceiver(this);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any other action is ignored.
		String action = intent.getAction();
		if (Intent.ACTION_SCREEN_ON.equals(action)) {
			listener.onScreenOn();
		} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
			listener.onScreenOff();
		} else if (Intent.ACTION_USER_PRESENT.equals(action)) {
			listener.onUserPresent();
		}
	}
}
