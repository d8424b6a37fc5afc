/*
 * Splash screen that plays a frame animation while the app starts up, then logs in and moves to
 * MainActivity. A pool thread waits two seconds and posts message 2. That message polls every 100
 * ms until the app manager is ready, then starts a SessionManager login when the network is
 * available or shows a network dialog otherwise. onLoginResult turns the outcome into message 1,
 * which opens MainActivity with the result as login_type and finishes this screen. On first launch
 * a launcher shortcut is also requested.
 */
package com.cydero.m95xiu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.application.LokApp;
import com.cydero.m95xiu.session.SessionManager;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.AppPreferences;
import com.cydero.m95xiu.util.ToolManager;
import com.umeng.analytics.MobclickAgent;

public class WelcomeActivity extends Activity implements SessionManager.SessionListener {

    private AnimationDrawable animDrawable;
    private ImageView animImage;

    /** 网络提示框是否已弹出 */
    private boolean networkAlertShown = false;
    /** 自动登录请求是否在处理中 */
    private boolean loginPending = false;

    /**
     * The handler is created along with the activity, so each message runs on the main thread's
     * looper. Codes used: -1 initialise the app manager, 2 check readiness and network, 1 deliver
     * a login result in arg1, and 5555 clear the pending flag.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (msg.arg1 == 2) {
                        // 账号已在别的设备上登录
                        AndroidUtils.showToast(WelcomeActivity.this, "你的账号已经在别的设备上登录，请重新登录");
                    }
                    Bundle params = new Bundle();
                    params.putInt("login_type", msg.arg1);
                    AndroidUtils.startActivityWithExtras(WelcomeActivity.this, MainActivity.class, params);
                    finish();
                    break;
                case 2:
                    // The app manager was initialised by message -1. Until it is ready, this check
                    // is posted again 100 ms later.
                    if (!LokApp.getInstance().getAppManager().isReady()) {
                        if (handler != null) {
                            handler.sendEmptyMessageDelayed(2, 100);
                        }
                        break;
                    }
                    if (!loginPending && AndroidUtils.isNetworkAvailable(WelcomeActivity.this)) {
                        // 有网络时发起登录
                        networkAlertShown = false;
                        loginPending = true;
                        SessionManager sessionMgr = new SessionManager(WelcomeActivity.this, 1,
                                WelcomeActivity.this);
                        sessionMgr.startSession();
                    } else {
                        networkAlertShown = true;
                        // 无网络弹框提示开启网络
                        new AlertDialog.Builder(WelcomeActivity.this).setTitle(R.string.revertify_network)
                                .setCancelable(false)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        AndroidUtils.showToast(WelcomeActivity.this, R.string.revertify_network);
                                        startActivity(new Intent(Settings.ACTION_SETTINGS));
                                    }
                                })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        finish();
                                    }
                                }).show();

                    }
                    break;
                case -1:
                    LokApp.getInstance().getAppManager().init(LokApp.getInstance().getApplicationContext());
                    break;
                case 5555:
                    loginPending = false;
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    public void onLoginResult(int result) {
        // Result codes 1 and 2 pass through as arg1, and any other result is sent as 0. Code 2
        // makes message 1 show the "logged in on another device" toast before moving on.
        switch (result) {
            case 1:
                if (handler != null) {
                    handler.sendMessage(handler.obtainMessage(1, 1, 0));
                }
                break;
            case 2:
                if (handler != null) {
                    handler.sendMessage(handler.obtainMessage(1, 2, 0));
                }
                break;
            default:
                if (handler != null) {
                    handler.sendMessage(handler.obtainMessage(1, 0, 0));
                }
                break;
        }
        if (handler != null) {
            handler.sendEmptyMessage(5555);
        }

    }

    @Override
    public void onUserInfoSaved(boolean isSuccess) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // If the application holds a helper from getPhiveHelper, it is refreshed once and then
        // cleared before super.onCreate runs.
        if (LokApp.getInstance() != null && LokApp.getInstance().getPhiveHelper() != null) {
            LokApp.getInstance().getPhiveHelper().refresh();
            LokApp.getInstance().setPhiveHelper(null);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome2);

        ToolManager.getInstance().loadTools();

        startAnimation();
        startLoading();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false without calling super, so key presses are not consumed here and do not
        // reach Activity's default key handling.
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (networkAlertShown && handler != null) {
            handler.sendEmptyMessage(2);
        }
        // pageName labels this screen in MobclickAgent's page tracking. onPause ends the page that
        // is started here.
        MobclickAgent.onPageStart(pageName);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * Stops the animation and clears every queued message before finishing, so no pending
     * readiness poll or login step runs after the screen is gone.
     */
    @Override
    public void finish() {
        if (animDrawable != null && animDrawable.isRunning()) {
            animDrawable.stop();
            animDrawable = null;
        }
        animImage = null;

        // 移除消息队列中的所有消息
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.finish();
    }

    public void startAnimation() {
        animImage = (ImageView) findViewById(R.id.iv_welcome_anim);
        if (animImage != null) {
            animDrawable = (AnimationDrawable) animImage.getBackground();
        }
        if (animDrawable != null) {
            animDrawable.start();
        }
    }

    /**
     * 首次启动时创建快捷方式，两秒后开始检查网络并登录
     */
    private void startLoading() {
        // The first-launch flag is cleared before the shortcut is requested, so the request is
        // made at most once per stored preferences.
        if (AppPreferences.getInstance().isFirstLaunch()) {
            AppPreferences.getInstance().setFirstStart(false);
            // 创建快捷方式
            createShortcut(R.drawable.ic_app, R.string.app_name);
        }
        handler.sendEmptyMessage(-1);
        // The two-second wait runs on a pool thread so the main thread stays free for the
        // animation. If the sleep throws, the catch still posts message 2 so startup continues.
        AndroidUtils.cachedThreadPool.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    SystemClock.sleep(2000);
                    handler.sendEmptyMessage(2);
                } catch (Exception e) {
                    handler.sendEmptyMessage(2);
                    e.printStackTrace();
                }
            }
        });
    }

    protected String pageName = "欢迎界面";

    /**
     * 创建桌面快捷方式
     */
    public void createShortcut(int icon_res, int nameResource) {
        // The request is skipped when a shortcut with the app's name already exists. Otherwise an
        // INSTALL_SHORTCUT broadcast is sent with duplicate set to false, and the shortcut
        // launches this activity as a MAIN/LAUNCHER intent.
        if (!AndroidUtils.hasShortcut(getApplicationContext(), getString(nameResource))) {
            Intent addShortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            addShortcutIntent.putExtra("duplicate", false);
            addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(nameResource));
            Intent.ShortcutIconResource shortcutIconResource = android.content.Intent.ShortcutIconResource.fromContext(
                    getApplicationContext(), icon_res);

            ComponentName bundle = new ComponentName(getPackageName(), getLocalClassName());
            Intent shortCutIntent = new Intent(Intent.ACTION_MAIN).setComponent(bundle);
            shortCutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, shortcutIconResource);
            addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortCutIntent);
            sendBroadcast(addShortcutIntent);
        }
    }
}
