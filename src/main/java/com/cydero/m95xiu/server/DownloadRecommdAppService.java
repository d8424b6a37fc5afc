/*
 * Downloads a recommended app's APK through the system DownloadManager and opens the package
 * installer when it finishes. onStartCommand reads a serialized bean, registers one shared
 * completion receiver if none is registered, and hands an EnqueueTask to a shared thread pool. The
 * task enqueues a Wi-Fi-only request and records the returned download id in downloadingApps. The
 * receiver matches completion broadcasts against that map, reads the final status, and on success
 * broadcasts the bean and drops the id; once the map is empty it unregisters itself and stops the
 * service.
 */
package com.cydero.m95xiu.server;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.util.ArrayMap;

import com.cydero.m95xiu.bean.RecommdAppBean;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.AppLog;

import java.io.File;

public class DownloadRecommdAppService extends Service {

    /**
     * Keys are DownloadManager ids. Entries are added from pool threads in EnqueueTask and removed
     * in the receiver's callback; an empty map after a success shuts the service down.
     */
    private ArrayMap<Long, RecommdAppBean> downloadingApps = new ArrayMap<>();
    /**
     * Null means no receiver is registered, which onStartCommand checks before registering one.
     */
    private DownloadCompleteReceiver receiver;

    public DownloadRecommdAppService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Bundle data = intent.getExtras();
            RecommdAppBean bean = (RecommdAppBean) data.getSerializable("download_bean");
            // Registering only when the field is null keeps one receiver for all downloads, so
            // each completion broadcast is handled once.
            if (receiver == null) {
                receiver = new DownloadCompleteReceiver();
                registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            }
            // A start without a bean still registers the receiver but enqueues nothing.
            if (bean != null) {
                EnqueueTask task = new EnqueueTask(bean, receiver);
                // The enqueue runs on AndroidUtils.fixedThreadPool4, not on the thread calling
                // onStartCommand, so several requests can be queued at once.
                AndroidUtils.fixedThreadPool4.execute(task);
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        downloadingApps.clear();
        super.onDestroy();
    }

    class EnqueueTask implements Runnable {
        private RecommdAppBean recommdApp;
        private DownloadCompleteReceiver receiver;

        public EnqueueTask(RecommdAppBean recommdApp, DownloadCompleteReceiver receiver) {
            this.recommdApp = recommdApp;
            this.receiver = receiver;
        }

        @Override
        public void run() {
            enqueueDownload();
        }

        private void enqueueDownload() {
            // Makes sure the public "download" directory exists before the request names a file in
            // it; the result of mkdirs is not checked.
            File destinationDir = Environment.getExternalStoragePublicDirectory("download");
            if (!destinationDir.exists() || !destinationDir.isDirectory()) {
                destinationDir.mkdirs();
            }

            try {
                DownloadManager manager = (DownloadManager)getSystemService(DOWNLOAD_SERVICE);
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(recommdApp.getRecAppDownloadUrl()));
                request.setMimeType("application/vnd.android.package-archive");
                // The file is named after the package, so "com.example.game" becomes
                // com.example.game.apk; handleDownloadComplete rebuilds a path from the same name
                // to install it.
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, recommdApp.getRecAppPackage() + ".apk");
                // Only Wi-Fi is allowed, so on mobile data the download waits in the queue.
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
                request.setTitle("下载应用" + recommdApp.getRecAppName());
                request.setVisibleInDownloadsUi(true);

                // This id is the value the completion broadcast carries in EXTRA_DOWNLOAD_ID, and
                // the receiver looks it up in downloadingApps.
                Long downloadId = manager.enqueue(request);

                downloadingApps.put(downloadId, recommdApp);
            } catch (Exception e) {
                AppLog.error("aaaa", "download recommd app error");
                e.printStackTrace();
            }
        }
    }

    /**
     * Gets every download-complete broadcast on the device and acts only on ids this service
     * enqueued.
     */
    class DownloadCompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Falls back to -1 when the extra is absent.
            Long completeDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (intent.getAction() == DownloadManager.ACTION_DOWNLOAD_COMPLETE
                    && downloadingApps != null && downloadingApps.keySet().size() > 0 && downloadingApps.keySet().contains(completeDownloadId)) {
                // Any id not in the map is ignored, so downloads that other code started never
                // reach the status query.
                handleDownloadComplete(context, downloadingApps.get(completeDownloadId), completeDownloadId);
            }
        }

        private void handleDownloadComplete(Context context, RecommdAppBean recApp, Long downloadId) {
            DownloadManager manager = (DownloadManager) context.getSystemService(DOWNLOAD_SERVICE);
            DownloadManager.Query downloadCompleteQuery = new DownloadManager.Query();
            downloadCompleteQuery.setFilterById(downloadId);
            // The broadcast also fires for failed downloads, so the single row for this id is read
            // to get the real outcome.
            Cursor c = manager.query(downloadCompleteQuery);
            if (c.moveToFirst()) {
                int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                // Only STATUS_SUCCESSFUL leads to any action; other outcomes leave the id in the
                // map, so the receiver stays registered and the service keeps running.
                switch (status) {
                    case DownloadManager.STATUS_SUCCESSFUL:
                        // Runs before installApk, so listeners are told and the entry is already
                        // gone even if starting the installer throws.
                        broadcastAndRelease(context, recApp, downloadId);
                        // Rebuilds the APK's path from the external storage root, "download" and
                        // the package name.
                        installApk(context, new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath())
                            .append(File.separator)
                            .append("download")
                            .append(File.separator)
                            .append(recApp.getRecAppPackage() + ".apk").toString());
                        break;
                    default:
                        break;
                }
            }
            c.close();
        }

        /**
         * Sends the bean under "download_bean", the same key onStartCommand reads, then forgets
         * the finished id.
         */
        private void broadcastAndRelease(Context context, RecommdAppBean recApp, Long downloadId) {
            //广播通知下载完毕
            Intent downloadIntent = new Intent("com.cydero.m95xiu.server.downloadCompleteReceiver");
            downloadIntent.putExtra("download_bean", recApp);
            sendBroadcast(downloadIntent);

            if (downloadingApps != null && downloadingApps.size() > 0) {
                downloadingApps.remove(downloadId);
                // The last finished download unregisters this receiver, clears the field so a
                // later start registers a new one, and stops the service.
                if (downloadingApps.size() == 0) {
                    context.unregisterReceiver(this);
                    receiver = null;
                    stopSelf();
                }
            }
        }

        /**
         * Starts the system installer with ACTION_VIEW and the APK MIME type. NEW_TASK is set
         * because the context here is not an Activity.
         */
        private void installApk(Context context, String fileName) {
            File f = new File(fileName);
            Intent installIntent = new Intent(Intent.ACTION_VIEW);
            installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            installIntent.setDataAndType(Uri.fromFile(f), "application/vnd.android.package-archive");
            context.startActivity(installIntent);
        }
    }

}
