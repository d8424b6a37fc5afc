/*
 * Listens for phone-state and outgoing-call broadcasts for the live fruit game activity. On any
 * broadcast except an outgoing call it attaches one PhoneStateListener to TelephonyManager. That
 * listener passes the idle, off-hook and ringing states on to handleCallState. The constructor
 * builds the receiver, register() attaches it to the activity, and unregister() stops the
 * call-state listener and detaches the receiver.
 */
package com.cydero.m95xiu.live.fruitgame;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * 让水果机直播来电接听逻辑监听类
 */
public class PhoneCallMonitor {
	/**
	 * Used both to register the receiver and to look up the telephony service in unregister.
	 */
	private LiveFruitGameActivity activity;
	private BroadcastReceiver receiver;
	private PhoneStateListener phoneStateListener;

	public PhoneCallMonitor(LiveFruitGameActivity ctx) {
		activity = ctx;
		createReceiver();
	}

	private void createReceiver() {
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// With the filter set up in register, every other action reaching here is the
				// phone-state broadcast.
				if (!intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
					TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
					// A single listener is reused for every matching broadcast and stopped in unregister().
					if (phoneStateListener == null) {
						phoneStateListener = createPhoneStateListener();
					}
					// The same listener object is handed to listen on every phone-state broadcast.
					telephony.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
				}
			}
		};
	}

	private PhoneStateListener createPhoneStateListener() {
		PhoneStateListener phoneStateListener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				super.onCallStateChanged(state, incomingNumber);
				switch (state) {
				case TelephonyManager.CALL_STATE_IDLE:
					handleCallState(TelephonyManager.CALL_STATE_IDLE);
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
					handleCallState(TelephonyManager.CALL_STATE_OFFHOOK);
					break;
				case TelephonyManager.CALL_STATE_RINGING:
					handleCallState(TelephonyManager.CALL_STATE_RINGING);
					break;
				}
			}
		};
		return phoneStateListener;
	}

	private void handleCallState(int state) {
		if (activity != null) {
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				break;
			}

		}
	}

	/**
	 * Outgoing-call broadcasts are included in the filter, but onReceive ignores them; register
	 * must come before unregister for the receiver to be detached.
	 */
	public void register() {
		if (receiver != null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("android.intent.action.PHONE_STATE");
			filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
			activity.registerReceiver(receiver, filter);
		}
	}

	/**
	 * Exceptions are swallowed, so calling this without a prior register, where unregisterReceiver
	 * throws IllegalArgumentException, has no effect beyond the stopped listener.
	 */
	public void unregister() {
		try {
			if (phoneStateListener != null) {
				TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
				// LISTEN_NONE stops all callbacks to this listener.
				telephony.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
			}
			if (receiver != null) {
				activity.unregisterReceiver(receiver);
			}
		} catch (Exception e) {
		}
	}
}
