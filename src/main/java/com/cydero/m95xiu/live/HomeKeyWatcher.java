/*
 * Watches the system close-system-dialogs broadcast through an inner receiver registered on the
 * activity. It reads the broadcast's reason extra to tell a Home key press from a recent-apps
 * press and forwards each to the listener. register and unregister are meant to be paired.
 * unregister catches the IllegalArgumentException thrown when the receiver is not registered.
 */
package com.cydero.m95xiu.live;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

public class HomeKeyWatcher {
	private Activity activity;

	public HomeKeyWatcher(Activity activity) {
		this.activity = activity;
	}

	class InnerRecevier extends BroadcastReceiver {
		// 下面是系统相关的Action和参数
		private String reasonKey;
		private String homeKey;
		private String recentAppsKey;

		public InnerRecevier() {
			// The reason extra is compared with these two values; any other reason is ignored.
			reasonKey = "reason";
			homeKey = "homekey";
			recentAppsKey = "recentapps";
		}

		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();// android.intent.action.CLOSE_SYSTEM_DIALOGS

			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(reasonKey);
				if (TextUtils.equals(reason, homeKey)) {
					// 短按Home键
					if (listener != null) {
						listener.onHomeKeyPressed();
					}
				} else if (TextUtils
						.equals(reason, recentAppsKey)) { // 最近任务键
					if (listener != null) {
						listener.onRecentAppsPressed();
					}
				}
			}
		}
	}

	/**
	 * One receiver instance is kept, so unregister removes the same object that register added.
	 */
	private InnerRecevier receiver = new InnerRecevier();

	public interface HomeKeyListener {
		public void onHomeKeyPressed();

		public void onRecentAppsPressed();
	}

	private HomeKeyListener listener = null;

	public void setListener(HomeKeyListener l) {
		listener = l;
	}

	public void register() {
		if (receiver != null && activity != null) {
			activity.registerReceiver(receiver, new IntentFilter(
					Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		}
	}

	public void unregister() {
		try {
			if (receiver != null && activity != null) {
				activity.unregisterReceiver(receiver);
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}
}
