/*
 * Starts BootService with no extras whenever a broadcast this receiver is registered for arrives,
 * so the service re-checks whether to start reminder polling.
 */
package com.cydero.m95xiu.reciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cydero.m95xiu.server.BootService;
import com.cydero.m95xiu.util.AndroidUtils;

public class CheckReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		AndroidUtils.startServiceWithExtras(context, BootService.class, null);
	}

}
