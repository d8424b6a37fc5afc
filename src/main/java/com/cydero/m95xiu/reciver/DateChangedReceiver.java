/*
 * Passes a system date-change broadcast to listeners held in one static list shared by every
 * receiver instance. All listeners receive the same current Date, and other actions are ignored.
 */
package com.cydero.m95xiu.reciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class DateChangedReceiver extends BroadcastReceiver {
	
	/**
	 * Static, so a listener stays referenced until removeListener is called. Duplicates and nulls
	 * are accepted, and null entries are skipped when notifying.
	 */
	private static List<DateChangedListener> listeners = Collections.synchronizedList(new LinkedList<DateChangedListener>());

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_DATE_CHANGED.equals(intent.getAction()) && !listeners.isEmpty()) {
			Date date = new Date(System.currentTimeMillis());
			for (DateChangedListener listener : listeners) {
				if (listener != null) {
					listener.onDateChanged(date);
				}
			}
		}
	}
	
	public static void addListener(DateChangedListener listener) {
		listeners.add(listener);
	}
	
	public static void removeListener(DateChangedListener listener) {
		listeners.remove(listener);
	}
	
	public interface DateChangedListener {
		public void onDateChanged(Date date);
	}

}
