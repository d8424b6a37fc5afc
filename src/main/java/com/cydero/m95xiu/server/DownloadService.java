/*
 * Runs resumable HTTP downloads on a thread pool and keeps a notification and broadcasts in step
 * with their progress. Each start intent carries a parcelable DownloadBean, and its state code
 * chooses an action in handleTask: start, stop, cancel, release or install. A DownloadTask asks
 * for the remaining bytes with a Range header and writes them at completeSize through
 * RandomAccessFile. It changes the shared bean and posts it to the handler on the main thread. The
 * handler updates the notification and, on finish or failure, calls handleTask again to drop the
 * task and broadcasts through DownloadUtil. Pause and cancel only clear the running flag, which
 * the read loop checks before each chunk.
 */
package com.cydero.m95xiu.server;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.SparseArray;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.db.bean.DownloadBean;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.AppLog;
import com.cydero.m95xiu.util.DownloadUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadService extends Service {

    /**
     * Static, so isTaskRunning can answer without a service instance. An entry lasts from a
     * state-0 start until a pause, cancel, failure or completion removes it.
     */
    private static SparseArray<DownloadTask> tasks = new SparseArray<>();
    private NotificationManager notificationManager;//通知管理
    /**
     * One builder and one notification are shared by every task, and tasks differ only by the id
     * given to notify. Text or progress set for one task is still present in the next build for
     * another task.
     */
    private NotificationCompat.Builder notificationBuilder;
    private Notification notification;


    @Override
    public void onCreate() {
        super.onCreate();
        initNotification();
    }

    private void initNotification() {
        notificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationBuilder = new NotificationCompat.Builder(getApplicationContext());
        notificationBuilder.setContentTitle("95美女秀")
                .setSmallIcon(R.drawable.ic_app)
                .setAutoCancel(false);
        notification = notificationBuilder.build();
    }


    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        if (null != intent) {
            try {
                Bundle bundle = intent.getExtras();
                // The bean arrives under "bean"; a missing bundle or bean makes handleTask throw,
                // and the catch below logs it.
                DownloadBean task = bundle.getParcelable("bean");
                handleTask(task);
            } catch (Exception e) {
                AppLog.error("Exception", "DownloadServiceOnStartCommandException： " + e.getMessage());
                e.printStackTrace();
            }
        }
        return super.onStartCommand(intent, Service.START_REDELIVER_INTENT, startId);
    }


    private void handleTask(DownloadBean task) {
        // Lookup by bean id, so at most one runner exists per id.
        DownloadTask runner = tasks.get(task.id);
        switch (task.state) {
            case 0://开始下载
                // A start request for an id that already has a runner is ignored.
                if (runner == null) {
                    // Posts the incoming bean so its notification shows before the worker changes
                    // the state.
                    handler.sendMessage(handler.obtainMessage(0, task));
                    runner = new DownloadTask(this, task);
                    tasks.put(task.id, runner);
                    AndroidUtils.fixedThreadPool4.execute(runner);
                }
                break;
            case 4://停止
                if (runner != null) {
                    // pause clears the running flag and posts state 4. The worker stops before its
                    // next chunk with completeSize kept, so a later start whose bean carries that
                    // size resumes through the Range header.
                    runner.pause();
                    tasks.remove(task.id);
                }
                break;
            case 6://取消
                // Posted before cancel, so a state-6 bean with showNotification set has its
                // notification removed in updateProgress.
                handler.sendMessage(handler.obtainMessage(0, task));
                if (runner != null) {
                    // cancel only stops the loop; it does not change the state or delete the
                    // partial file.
                    runner.cancel();
                    tasks.delete(task.id);
                }
                break;
            case 7://下载失败
            // Reached from the handler after the worker posts 7 or 8, to free the id so it can be
            // started again.
            case 8://下载完成
                if (runner != null) {
                    tasks.remove(task.id);
                }
                break;
            case 9://安装
                if (task.autoInstall) {//下载成功后自动安装
                    installApk(task);
                }
                break;
        }
    }

    private void installApk(DownloadBean task) {
        AndroidUtils.installApk(this, new File(task.filePath));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static boolean isTaskRunning(int id) {
        // indexOfKey returns a negative number when the id is absent.
        return tasks.indexOfKey(id) > -1;
    }


    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the service. Notification updates and handleTask calls from workers therefore happen on that
     * thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            DownloadBean task = (DownloadBean) msg.obj;
            // showNotification only controls progress updates; the finished and failed
            // notifications below are posted either way.
            if (task.showNotification) { // 更新下载进度
                updateProgress(task);
            }
            // 下载完成
            if (task.state == 8) {
                // Progress 0/0 removes the bar. With autoInstall the installer is started and the
                // notification is cancelled at once.
                notificationBuilder.setProgress(0, 0, false)
                        .setContentText("下载完成");
                notification = notificationBuilder.build();
                notificationManager.notify(task.id, notification);
                if (task.autoInstall) {
                    installApk(task);
                    notificationManager.cancel(task.id);
                }
                // A state-8 bean goes to case 8 of handleTask, which removes its runner.
                handleTask(task);
                DownloadUtil.sendDownloadBroadcast(DownloadService.this, task);
            } else if (task.state == 7) {
                // A failed download deletes its partial file before the runner is released and
                // listeners are told.
                File file = new File(task.filePath);
                if (file.exists())
                    file.delete();
                handleTask(task);
                DownloadUtil.sendDownloadBroadcast(DownloadService.this, task);
                notificationBuilder.setContentText("下载失败");
                notification = notificationBuilder.build();
                notificationManager.notify(task.id, notification);
            }
        }

        private void updateProgress(DownloadBean task) {
            if (task.state == 6) {
                notificationManager.cancel(task.id);
            } else {
                // Progress is a percentage, so progress 42 gives a bar at 42 of 100 and the text
                // "42%".
                notificationBuilder.setProgress(100, task.progress, false)
                        .setContentText(task.progress + "%");
                notification = notificationBuilder.build();
                // 更新进度
                notificationManager.notify(task.id, notification);
            }
        }

    };

    private class DownloadTask implements Runnable {
        private Context context;
        private DownloadBean bean;
        /**
         * Read by the worker thread and cleared by pause or cancel from the handler's thread.
         */
        private boolean running = true;
        private long offset = 0;

        public DownloadTask(Context context, DownloadBean task) {
            this.context = context;
            this.bean = task;
        }

        @Override
        public void run() {
            // State 2 is posted and broadcast before any network work starts.
            bean.state = 2;
            handler.sendMessage(handler.obtainMessage(0, bean));
            DownloadUtil.sendDownloadBroadcast(context, bean);
            // 开始链接
            HttpURLConnection conn = null;
            InputStream is = null;
            RandomAccessFile raf = null;
            try {
                URL url = new URL(bean.downUrl);
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(200000);
                conn.setReadTimeout(1000000);
                conn.setAllowUserInteraction(true);
                conn.setRequestProperty("User-Agent", "NetFox");
                // Asks only for the bytes not yet saved: with completeSize 5000 the header is
                // "bytes=5000-".
                conn.setRequestProperty("Range", "bytes=" + bean.completeSize + "-");
                // For a ranged reply the content length is the remaining byte count, so 5000
                // already saved plus 15000 remaining gives totalSize 20000.
                bean.totalSize = conn.getContentLength() + bean.completeSize;
                bean.state = 3;

                DownloadUtil.sendDownloadBroadcast(context, bean);

                is = conn.getInputStream();
                File file = new File(bean.filePath);
                // The parent directories and an empty file are created on the first run; an
                // existing file is kept so a resume can add to it.
                if (!file.exists()) {
                    file.getParentFile().mkdirs();
                    file.createNewFile();
                }
                raf = new RandomAccessFile(file, "rw");
                // Writing starts at completeSize, so new bytes follow the part already on disk.
                raf.seek(bean.completeSize);
                byte[] buffer = new byte[1024 * 10];
                int len;
                offset = bean.completeSize;
                long time1 = System.currentTimeMillis();
                // When running is cleared the loop just ends; pause has already set state 4, and
                // cancel leaves the state as it was.
                while (running) {
                    if ((len = is.read(buffer)) != -1) {
                        raf.write(buffer, 0, len);
                        offset += len;
                        bean.completeSize = offset;
                        // For example, offset 10000 of totalSize 20000 gives progress 50.
                        bean.progress = (int) (offset * 100.0 / (bean.totalSize));
                        // 判断更新进度更新通知
                        if (bean.notifyProgress && System.currentTimeMillis() - time1 > 500) {
                            DownloadUtil.sendDownloadBroadcast(context, bean);
                            handler.sendMessage(handler.obtainMessage(0, bean));
                            time1 = System.currentTimeMillis();
                        }
                        // Reaching totalSize or the end of the stream both mark the download
                        // finished (8), whichever comes first.
                        if (offset == bean.totalSize) {
                            bean.state = 8;
                            handler.sendMessage(handler.obtainMessage(0, bean));
                            break;
                        }
                    } else {
                        bean.state = 8;
                        handler.sendMessage(handler.obtainMessage(0, bean));
                        break;
                    }
                }
            } catch (Exception e) {
                AppLog.error("Exception", "DownloadTaskException: " + e.getMessage());
                bean.state = 7;
                handler.sendMessage(handler.obtainMessage(0, bean));
                e.printStackTrace();
            } finally {
                // Streams and the connection are closed on every exit path: finished, paused,
                // cancelled or failed.
                running = false;
                try {
                    if (is != null)
                        is.close();
                    if (raf != null)
                        raf.close();
                    if (conn != null) {
                        conn.disconnect();
                    }
                } catch (IOException e) {
                    AppLog.error("Exception", "DownloadTaskIOException: " + e.getMessage());
                    e.printStackTrace();
                }
            }
        }

        public void cancel() {
            running = false;
        }

        public void pause() {
            running = false;
            bean.state = 4;
            handler.sendMessage(handler.obtainMessage(0, bean));
            DownloadUtil.sendDownloadBroadcast(context, bean);
        }
    }
}
