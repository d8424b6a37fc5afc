/*
 * Starts APK downloads by packing a DownloadBean into a Bundle for DownloadService and then
 * reporting the download to the API. addDownloadTask does not start the service itself: it posts
 * messages to messageHandler, which starts the service for code 15, shows an added-to-list toast
 * for 13, and shows an error toast for any other code, such as 14. downloadStates is a static map
 * from game id to a state number, shared by every instance.
 */
package com.cydero.m95xiu.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseIntArray;
import android.widget.Toast;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.db.bean.DownloadBean;
import com.cydero.m95xiu.server.DownloadService;
import com.cj.lib.app.http.HttpClient.RequestParams;

public class DownloadTaskManager {
	public static SparseIntArray downloadStates = new SparseIntArray();
	
	private Context context;
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this object, so
	 * construction needs a Looper thread such as the main thread.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 15) {
				Bundle extras = (Bundle) msg.obj;
				AndroidUtils.startServiceWithExtras(context, DownloadService.class, extras);
			} else if (msg.what == 13) {
				String name = (String) msg.obj;
				// Any name that starts with the app name is shortened to exactly the app name
				// before the suffix text is added.
				if (name != null && name.startsWith(context.getString(R.string.app_name))) {
					name = context.getString(R.string.app_name);
				}
				AndroidUtils.showToast(context, name + context.getString(R.string.add_in_task_list), Toast.LENGTH_SHORT);
			} else if (msg.what == 12) {
				AndroidUtils.showToast(context, R.string.prompt_task_exist, Toast.LENGTH_SHORT);
			} else {
				AndroidUtils.showToast(context, R.string.download_err, Toast.LENGTH_SHORT);
			}
		}
	};
	
	public DownloadTaskManager(Context context) {
		this.context = context;
	}
	
	/**
	 * 添加下载任务, 根据需求添加下载任务
	 * 
	 * @param gid
	 * @param apkName
	 * @param title
	 * @param iconUrl
	 * @param downUrl
	 * @param showNotification
	 * @param notifyProgress
	 * @param autoInstall
	 */
	public void addDownloadTask(int gid, String apkName, String title,
			String iconUrl, String downUrl, boolean showNotification,
			boolean notifyProgress, boolean autoInstall) {
		
		// Without mounted storage, only a toast is shown: no message is queued and nothing is
		// reported.
		if (!AndroidUtils.isExternalStorageMounted()) {
			AndroidUtils.showToast(context, R.string.prompt_no_sdcard, Toast.LENGTH_SHORT);
			return;
		}
		
		AndroidUtils.showToast(context, R.string.message_invoke, Toast.LENGTH_SHORT);
		try {
			if (downUrl != null) {
				// getApkPath throws IllegalArgumentException for a name that resolves outside the
				// game directory; the catch below turns that into message 14 and an error toast.
				String savePath = DownloadUtil.getApkPath(apkName);
				DownloadBean info = new DownloadBean();
				info.state = 0;
				info.id = gid;
				info.completeSize = 0;
				info.totalSize = 0;
				info.progress = 0;
				info.filePath = savePath;
				info.downUrl = downUrl;
				info.apkName = apkName;
				info.iconUrl = iconUrl;
				info.showNotification = showNotification;
				info.notifyProgress = notifyProgress;
				info.autoInstall = autoInstall;
				
				// 向下载服务发送请求
				Bundle extras = new Bundle();
				extras.putParcelable("bean", info);
				messageHandler.sendMessage(messageHandler.obtainMessage(15, extras));
				
				if (info.showNotification) {
					messageHandler.sendMessage(messageHandler.obtainMessage(13, apkName));
					
				}
				// Records 3 for this gid once the messages are queued, then reports the download.
				downloadStates.put(gid, 3);
				reportDownload(info.id, info.downUrl);
			} else {
				messageHandler.sendEmptyMessage(14);
			}
		} catch (final Exception e) {
			AppLog.error("Exception", "DownloadManagerException: " + e.getMessage());
			messageHandler.sendEmptyMessage(14);
			e.printStackTrace();
		}
	}

	protected void reportDownload(int gid, String apk) {
		String uid = "0";
		// uid stays "0" when there is no stored user.
		if (AppPreferences.getInstance().getUser() != null) {
			uid = String.valueOf(AppPreferences.getInstance().getUser().getuId());
		}
		RequestParams params = new RequestParams();
		params.putString("uid", uid);
		params.putString("gid", String.valueOf(gid));
		params.putString("apk", apk);
		// A null listener means the response is not handled; getJson still adds the common params.
		ApiRequest.getJson("/api/gameDown.php", params, null);
	}
}
