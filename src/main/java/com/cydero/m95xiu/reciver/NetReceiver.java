/*
 * Calls registered refresh callbacks when a network broadcast arrives and AndroidUtils reports an
 * available network. Broadcasts received while offline are dropped. The callback list is static,
 * so every receiver instance shares one registry.
 */
package com.cydero.m95xiu.reciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cydero.m95xiu.callback.RefreshCallback;
import com.cydero.m95xiu.util.AndroidUtils;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 监听网络情况的广播，用于刷新网络状态
 */
public class NetReceiver extends BroadcastReceiver {
	private static List<RefreshCallback> listeners = Collections.synchronizedList(new LinkedList<RefreshCallback>());

	public static void addListener(RefreshCallback listener) {
		// Registration is idempotent: adding the same callback twice still gives one onRefresh per
		// broadcast.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public static void removeListener(RefreshCallback listener) {
		if (listeners.contains(listener)) {
			listeners.remove(listener);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (AndroidUtils.isNetworkAvailable(context)) {
			for (int i = listeners.size() - 1; i >= 0; i--) {
				if (listeners.get(i) != null) {
					listeners.get(i).onRefresh();
				}
			}
		}
	}
}
