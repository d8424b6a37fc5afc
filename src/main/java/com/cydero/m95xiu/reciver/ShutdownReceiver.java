/*
 * At shutdown, adds the current mobile and Wi-Fi byte counts from TrafficCounter to the stored
 * monthly totals. DataChangedReceiver zeroes those totals on the first day of the month.
 */
package com.cydero.m95xiu.reciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cydero.m95xiu.util.AppPreferences;
import com.cydero.m95xiu.util.TrafficCounter;

public class ShutdownReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		AppPreferences.getInstance().setGprsMonth(TrafficCounter.getGprsBytes() + AppPreferences.getInstance().getGprsMonth());
		AppPreferences.getInstance().setWifiMonth(TrafficCounter.getWifiBytes() + AppPreferences.getInstance().getWifiMonth());
	}

}
