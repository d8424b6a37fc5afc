/*
 * Decides, for a separate game app named by a package and main activity from resources, whether to
 * launch it, install an already downloaded APK, or download it first. start registers a
 * package-added receiver that launches the game once it is installed. It then branches on the
 * mode: mode 0 only fetches the APK quietly over Wi-Fi, and mode 1 launches, installs, joins a
 * running download or starts one. Download progress for task id 4351 comes back through a
 * DownloadReceiver, whose states drive the downloading and launchPending flags. release
 * unregisters both receivers and drops the context.
 */
package com.cydero.m95xiu.process.DDZGame;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.View.ConfirmDialog;
import com.cydero.m95xiu.application.LokApp;
import com.cydero.m95xiu.callback.RefreshCallback;
import com.cydero.m95xiu.db.bean.DownloadBean;
import com.cydero.m95xiu.process.aidl.DDZGameUser;
import com.cydero.m95xiu.reciver.DownloadReceiver;
import com.cydero.m95xiu.server.DownloadService;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.AppLog;
import com.cydero.m95xiu.util.AppPreferences;
import com.cydero.m95xiu.util.DownloadTaskManager;
import com.cydero.m95xiu.util.DownloadUtil;

import java.io.File;

public class DDZGameLauncher implements RefreshCallback {

    public static final String gameName = LokApp.getInstance().getResources().
            getString(R.string.m95_game_ddz_name);

    /**
     * Set true when a mode 1 start finds a download already running, or when a state 0 to 3 update
     * arrives in mode 1; cleared by states 4, 6, 7 and 8.
     */
    public boolean launchPending; //是否等待下载完后马上启动游戏
    private final String tag = DDZGameLauncher.class.getName();
    private final String packageName = LokApp.getInstance().getResources()
            .getString(R.string.m95_game_ddz_package);
    private final String mainClassName = LokApp.getInstance().getResources()
            .getString(R.string.m95_game_ddz_mainclass);
    private final String downloadUrl = LokApp.getInstance().getResources()
            .getString(R.string.m95_game_ddz_downurl);

    private Context context;
    /**
     * Static, so every instance shares it, and the download listener reads whichever mode the
     * latest start call wrote.
     */
    private static int mode; //0 - 下载not启动game，1 - 下载and启动game

    /**
     * True from startDownload or a state 0 to 3 update until a state 4, 6, 7 or 8 update arrives.
     */
    private boolean downloading;
    private PackageReceiver packageReceiver;
    private DownloadReceiver downloadReceiver;

    public DDZGameLauncher(final Context context) {
        this.context = context;
    }
    
    /**
     * Builds an explicit intent for the game's main activity, carrying the current preferences
     * user as a DDZGameUser under "DDZGame_user"; launch and isGameInstalled both use it.
     */
    private Intent buildLaunchIntent(){
        final ComponentName componentName = new ComponentName(packageName, mainClassName);
        final Bundle bundle = new Bundle();
        bundle.putParcelable("DDZGame_user",
                new DDZGameUser(AppPreferences.getInstance().getUser()));
        final Intent intent = new Intent();
        intent.setComponent(componentName);
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtras(bundle);
        return intent;
    }

    private void launch() {
        context.startActivity(buildLaunchIntent());
    }

    /**
     * Installed means the explicit intent resolves to an activity, so a package without that main
     * class counts as not installed.
     */
    public boolean isGameInstalled(){
        return context.getPackageManager().resolveActivity(buildLaunchIntent(),
                PackageManager.MATCH_DEFAULT_ONLY) != null;
    }

    public boolean isDownloading(){
        // The service check covers a task 4351 download that this instance's flag does not know
        // about.
        return downloading || DownloadService.isTaskRunning(4351);  //自己发出的下载任务
    }

    public boolean isLaunchPending() {
        return launchPending;
    }

    /**
     * The APK counts only if it exists and passes the archive check; a corrupt file is deleted so
     * later calls see no APK and download again.
     */
    private boolean isApkReady(){
        boolean ready = DownloadUtil.isApkDownloaded(gameName);
        if(ready){
            if(!AndroidUtils.isArchiveValid(context, DownloadUtil.getApkPath(gameName))){
                new File(DownloadUtil.getApkPath(gameName)).delete();
                ready = false;
            }
        }
        return ready;
    }

    public void start(final int mode, final Context context) {
        this.mode = mode;
        // Registered once per instance; whenever the game package is added it launches the game
        // whatever mode was passed, and stops listening for download updates.
        if(packageReceiver == null){
            packageReceiver = new PackageReceiver(Intent.ACTION_PACKAGE_ADDED, packageName,
                    new PackageReceiver.PackageAddedListener() {
                @Override
                public void onPackageAdded() {
                    launch();
                    stopDownloadReceiver();
                }
            });
            final IntentFilter intentFilter = new IntentFilter();
            // Package-added broadcasts carry a package: data URI, so the filter needs this scheme
            // to match them.
            intentFilter.addDataScheme("package");
            intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
            this.context.registerReceiver(packageReceiver, intentFilter);
        }

        // Mode values other than 0 and 1 do nothing when the game is missing.
        if(!isGameInstalled()){
            switch(mode){
                case 0:
                    if(!isApkReady()){
                        downloadIfWifi();
                    }
                    break;
                case 1:
                    // A running download is joined by listening for its updates rather than
                    // queuing a second task.
                    if(isDownloading()){
                        launchPending = mode == 1;
                        registerDownloadReceiver();
                        AndroidUtils.showToast(this.context, "游戏正在下载，请稍候...");
                    }else{
                        if(isApkReady()){
                            installApk();
                        }else{
                            // The passed context, not this.context, is used to show the confirm
                            // dialog.
                            promptAndDownload(context);
                        }
                    }
                    break;
            }
        }else{
            // When the game is installed, mode 0 does nothing.
            if(mode == 1){
                launch();
            }
        }
    }

    private void registerDownloadReceiver() {
        // Registered only once; stopDownloadReceiver nulls it so a later call registers a fresh
        // receiver.
        if(downloadReceiver == null){
            // The same task id 4351 and game name are used in startDownload, so only this game's
            // updates are handled.
            downloadReceiver = new DownloadReceiver(4351, gameName);
            final IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.intent.action.95xiu.download");
            downloadReceiver.addListener(new DownloadReceiver.DownloadListener() {
                @Override
                public void onDownloadChanged(final DownloadBean bean) {
                    if(bean != null){
                        switch (bean.state){
                            // States 0 to 3 keep the download marked as running.
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                                downloading = true;
                                if(mode == 1){
                                    launchPending = true;
                                }
                                break;
                            // In mode 1, state 8 installs the APK and then runs the same cleanup
                            // as states 4, 6 and 7.
                            case 8:
                                if (mode == 1) {
                                    installApk();
                                }
                                // 继续执行下面的清理
                            case 4:
                            case 6:
                            case 7:
                                // Other state values leave the flags and the receiver unchanged.
                                stopDownloadReceiver();
                                downloading = false;
                                launchPending = false;
                                break;
                        }
                    }
                }
            });
            context.registerReceiver(downloadReceiver, intentFilter);
        }
    }

    private void downloadIfWifi(){
        // Without Wi-Fi, mode 0 does nothing; the download is retried on a later start.
        if(AndroidUtils.isWifiConnected(context)){
            // Quiet download: no notification, progress updates on, no auto-install.
            startDownload(false, true, false);
        }
    }

    private void promptAndDownload(final Context context){
        // Off Wi-Fi, the user must confirm before downloading; cancelling starts nothing.
        if(!AndroidUtils.isWifiConnected(this.context)){
            final ConfirmDialog cd = new ConfirmDialog(context) {
                @Override
                public void onSure(View v) {
                    super.onSure(v);
                    startDownload(true, true, true);
                }

                @Override
                public void onCancel(View v) {
                    super.onCancel(v);
                }
            };
            cd.getContentView().setText("当前不在wifi环境下，确定要下载吗？");
            cd.show();
        }else{
            startDownload(true, true, true);
        }
    }

    private void startDownload(boolean showNotification, boolean notifyProgress, boolean autoInstall) {
        AppLog.verbose(tag, "start download " + gameName);
        // Queued under this app's package name with notification, progress and auto-install
        // settings passed through from the caller.
        new DownloadTaskManager(context).addDownloadTask(4351,
                gameName, context.getPackageName(), null, downloadUrl, showNotification, notifyProgress, autoInstall);
        // The flag is set at once, so isDownloading is true before the first update arrives.
        downloading = true;
        registerDownloadReceiver();
    }

    private void installApk() {
        // After the system install finishes, packageReceiver's broadcast launches the game.
        final File file = new File(DownloadUtil.getApkPath(DDZGameLauncher.gameName));
        AndroidUtils.installApk(context, file);
    }

    @Override
    public void onRefresh() {

    }

    /**
     * The only place packageReceiver is unregistered.
     */
    public void release(){
        if(packageReceiver != null){
            context.unregisterReceiver(packageReceiver);
            packageReceiver = null;
        }
        stopDownloadReceiver();
        context = null;
    }

    public void stopDownloadReceiver() {
        if(downloadReceiver != null){
            // Listeners are cleared first, so those added through addDownloadListener are dropped
            // along with the receiver.
            downloadReceiver.listeners.clear();
            context.unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
    }

    public void removeDownloadListener(DownloadReceiver.DownloadListener dl){
        // Ignored while no download receiver is registered, so extra listeners can attach only
        // after a download has been started or joined.
        if(downloadReceiver != null && dl != null){
            downloadReceiver.removeListener(dl);
        }
    }

    public void addDownloadListener(DownloadReceiver.DownloadListener dl){
        // Listeners added here get the same updates as the launcher's own listener.
        if(downloadReceiver != null && dl != null){
            downloadReceiver.addListener(dl);
        }
    }

}
