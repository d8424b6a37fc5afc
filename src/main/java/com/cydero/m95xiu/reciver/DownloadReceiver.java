/*
 * Forwards download-change broadcasts to its listeners, but only when the intent's "bean" extra
 * has the id given at construction. Other downloads, and intents without a bean, are ignored.
 */
package com.cydero.m95xiu.reciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cydero.m95xiu.db.bean.DownloadBean;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class DownloadReceiver extends BroadcastReceiver {
	
	private int downloadId;
	private String name;
	public List<DownloadListener> listeners = Collections.synchronizedList(new LinkedList<DownloadListener>());
	
	/**
	 * With this constructor downloadId stays 0, so only beans whose id is 0 are forwarded.
	 */
	public DownloadReceiver() {
		
	}
	
	public DownloadReceiver(int downloadId, String name) {
		this.downloadId = downloadId;
		this.name = name;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		DownloadBean bean = intent.getParcelableExtra("bean");
		if (bean != null && bean.id == downloadId) {
			// Walking from the end means a listener that removes itself during its callback only
			// shifts indices already visited, so no other listener is skipped.
			for (int i = listeners.size() - 1; i >= 0; i--) {
				if (listeners.get(i) != null) {
					listeners.get(i).onDownloadChanged(bean);
				}
			}
		}
	}
	
	public void addListener(DownloadListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}
	
	public void removeListener(DownloadListener listener) {
		if (listeners.contains(listener)) {
			listeners.remove(listener);
		}
	}
	
	public interface DownloadListener {
		void onDownloadChanged(DownloadBean bean);
	}

}
