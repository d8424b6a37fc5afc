/*
 * On each broadcast, stores the current mobile and Wi-Fi byte counts from TrafficCounter as the
 * "yesterday" values. On the first day of the month it also zeroes both monthly totals that
 * ShutdownReceiver adds to.
 */
package com.cydero.m95xiu.reciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cydero.m95xiu.util.AppPreferences;
import com.cydero.m95xiu.util.TrafficCounter;

import java.util.Date;

public class DataChangedReceiver extends BroadcastReceiver {

	@SuppressWarnings("deprecation")
	@Override
	public void onReceive(Context context, Intent intent) {
		AppPreferences.getInstance().setGprsYesterday(TrafficCounter.getGprsBytes());
		AppPreferences.getInstance().setWifiYesterday(TrafficCounter.getWifiBytes());
		Date date = new Date(System.currentTimeMillis());
		// getDate() gives the day of the month (1 to 31) in local time, so the reset fires on any
		// broadcast received on the 1st.
		if (date.getDate() == 1) {
			AppPreferences.getInstance().setGprsMonth(0L);
			AppPreferences.getInstance().setWifiMonth(0L);
		}
	}
}
