/*
 * Limits how often chat messages can be sent, measured against the monotonic clock.
 */
package com.cydero.m95xiu.util;

import android.os.SystemClock;

/**
 * Speak cooldown of the chat inputs: isReady is true when the interval has passed since the
 * last message it let through, and then starts the interval again.
 */
public class ChatIntervalTimer {

	private long interval;
	private long lastTime;

	public ChatIntervalTimer(long interval) {
		this.interval = interval;
	}

	public boolean isReady() {
		long now = SystemClock.elapsedRealtime();
		// A lastTime of 0 means nothing has been accepted yet, so the first call always passes. A
		// refused call does not restart the interval.
		if (lastTime != 0 && now - lastTime < interval) {
			return false;
		}
		lastTime = now;
		return true;
	}
}
