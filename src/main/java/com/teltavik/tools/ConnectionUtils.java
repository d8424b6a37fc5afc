/*
 * Reports the active network type from ConnectivityManager.
 */
package com.teltavik.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionUtils {

	/**
	 * The type of the active network (ConnectivityManager.TYPE_*, 1 is wifi), or -1 when there is
	 * none.
	 */
	public static int getConnectionType(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		// A network that exists but is still connecting counts as none, so callers get -1, just as
		// with no network or no service.
		if (info == null || !info.isConnected()) {
			return -1;
		}
		return info.getType();
	}
}
