/*
 * Acts as the app's home screen: five bottom tabs swap a single content fragment, and the activity
 * sets up app-wide services when created and ends the whole process when it finishes. onCreate
 * builds the tabs and runs an update check that happens only on Wi-Fi and at most once a day; the
 * server reply reaches the UI through the handler. It also starts gift and payment setup and
 * registers for network-change callbacks into onRefresh. currentFragment is the state shared by
 * initViews, onClick and onPause, and currentUid lets onResume notice a user switch. finish is the
 * exit path and ends with a process kill.
 */
package com.cydero.m95xiu;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cj.lib.app.http.HttpClient.HttpListener;
import com.cj.lib.app.http.HttpClient.RequestParams;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.View.ExitDialog;
import com.cydero.m95xiu.application.LokApp;
import com.cydero.m95xiu.callback.RefreshCallback;
import com.cydero.m95xiu.fragment.FamilyContainerFragment;
import com.cydero.m95xiu.fragment.FindFragment;
import com.cydero.m95xiu.fragment.LikeFragment;
import com.cydero.m95xiu.fragment.LiveMainFragment;
import com.cydero.m95xiu.fragment.MineFragment;
import com.cydero.m95xiu.fragment.UpdateDialogFragment;
import com.cydero.m95xiu.db.DatabaseManager;
import com.cydero.m95xiu.live.gift2.CarManager;
import com.cydero.m95xiu.live.gift2.GiftManager;
import com.cydero.m95xiu.live.level.GoodsPayHelper;
import com.cydero.m95xiu.live.LivePlayerView;
import com.cydero.m95xiu.process.DDZGame.DDZGameLauncher;
import com.cydero.m95xiu.reciver.NetReceiver;
import com.cydero.m95xiu.util.ApiRequest;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.AppConfig;
import com.cydero.m95xiu.util.AppLog;
import com.cydero.m95xiu.util.AppPreferences;
import com.tendcloud.tenddata.TalkingDataGA;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MainActivity extends FragmentActivity implements View.OnClickListener, RefreshCallback {

    private ImageView liveTab;
    private ImageView phoneTab;
    private ImageView findTab;
    private ImageView familyTab;
    private RelativeLayout mineTab;
    private TextView notificationTips;
    /**
     * Created lazily by getDdzProcess and released in onDestroy only if it was ever created.
     */
    private DDZGameLauncher ddzProcess;
    /**
     * Page name reported to both analytics SDKs; onPause and onResume pass the same value so page
     * start and page end pair up.
     */
    protected String homePageName = "主界面";

    /**
     * Fragment shown in fl_content; onClick compares its class so the tab already showing is not
     * re-created.
     */
    private Fragment currentFragment = null;
    /**
     * User id seen at the last notification refresh; onResume compares it with the stored user to
     * detect a login or account change.
     */
    private int currentUid = 0;

    public DDZGameLauncher getDdzProcess() {
        if (ddzProcess == null) {
            ddzProcess = new DDZGameLauncher(MainActivity.this);
        }
        return ddzProcess;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // initViews must run first, because refreshNotificationTips below uses notificationTips,
        // which is only looked up there.
        initViews();

        try {
            checkVersionUpdate(getPackageName(), AndroidUtils.getVersionName(this), AndroidUtils.getVersionCode(this));
        } catch (PackageManager.NameNotFoundException e) {
            AppLog.error("Exception", "checkVisionUpdate" + e.getMessage());
            e.printStackTrace();
        }

        // Marked false while this activity is alive; finish sets it back to true just before the
        // process is killed.
        LokApp.getInstance().setInitialized(false);
        LokApp.getInstance().setMainActivity(this);
        GoodsPayHelper.startPcPay(this, AppConfig.appVersion, AppConfig.userAgent);
        GiftManager.getInstance().requestGifts();
        // Registers this activity so network changes call onRefresh; finish removes it again.
        NetReceiver.addListener(this);
        refreshNotificationTips();
        // Remembered so onResume can tell whether the stored user has changed since creation.
        currentUid = AppPreferences.getInstance().getUser().getuId();

        Log.i("bbb", "++++++ oncreate");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back never closes the activity directly; the exit dialog decides. Other keys are
                // not handled.
                new ExitDialog(this).show();
                break;
        }
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwards the pause to the shown fragment directly, in addition to the lifecycle calls
        // the fragment manager makes.
        if (currentFragment != null) {
            currentFragment.onPause();
        }
        TalkingDataGA.onPause(this);
        Map<String, Object> kvs = new HashMap<String, Object>();
        kvs.put("factivity_onPause", homePageName);
        TalkingDataGA.onEvent("pageName", kvs);

        MobclickAgent.onPageEnd(homePageName);
        MobclickAgent.onPause( this );
    }

    @Override
    protected void onResume() {
        super.onResume();
        CarManager.getInstance().checkUpdate();
        TalkingDataGA.onResume(this);
        Map<String, Object> kvs = new HashMap<String, Object>();
        kvs.put("factivity_onResume", homePageName);
        TalkingDataGA.onEvent("pageName", kvs);

        MobclickAgent.onPageStart(homePageName);
        MobclickAgent.onResume( this );

        // Example: the activity is created with uid 100, and the user then logs in as 200
        // elsewhere. On return the ids differ, the badge is recomputed for 200, and 200 becomes
        // the new baseline. With no change the unread count is not read again.
        if (currentUid != AppPreferences.getInstance().getUser().getuId()) {
            refreshNotificationTips();
            currentUid = AppPreferences.getInstance().getUser().getuId();
        }
        Log.i("bbb", "++++++0");
    }

    @Override
    public void finish() {
        // All cleanup runs before super.finish and the kill below, because once the process is
        // killed, later callbacks such as onDestroy may never run.
        LivePlayerView.freePlayer();

        LokApp.getInstance().getAppManager().finishAll();
        NetReceiver.removeListener(this);

        DatabaseManager.getInstance().close();

        LokApp.getInstance().setInitialized(true);
        super.finish();

        // 杀掉进程
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    private void initViews() {
        liveTab = (ImageView) findViewById(R.id.iv_live);
        phoneTab = (ImageView) findViewById(R.id.iv_phone);
        findTab = (ImageView) findViewById(R.id.iv_find);
        familyTab = (ImageView) findViewById(R.id.iv_family);
        mineTab = (RelativeLayout) findViewById(R.id.rl_mine);
        notificationTips = (TextView) findViewById(R.id.tv_notification_tips);

        // The live tab starts selected to match the LiveMainFragment placed below, so a first tap
        // on live does nothing.
        liveTab.setSelected(true);

        liveTab.setOnClickListener(this);
        phoneTab.setOnClickListener(this);
        findTab.setOnClickListener(this);
        familyTab.setOnClickListener(this);
        mineTab.setOnClickListener(this);

        currentFragment = new LiveMainFragment();
        // A plain commit is enough here because onCreate runs before any state has been saved.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fl_content, currentFragment)
                .commit();
    }

    /** 判断版本更新 */
    private void checkVersionUpdate(final String packageName, final String versionName,
                                    final int versionCode) {
        // Checks only on Wi-Fi. The handler checks Wi-Fi again before showing the dialog, since
        // the connection can change while the request is in flight.
        if (AndroidUtils.isWifiConnected(this) == false) {
            return;
        }

        // Calendar.DATE is the day of the month (1 to 31), so only that number is compared with
        // the stored one.
        int today = Calendar.getInstance().get(Calendar.DATE);
        SharedPreferences preferences = getSharedPreferences("update", Context.MODE_PRIVATE);
        int lastDate = preferences.getInt("today", -1);
        boolean isChecked = preferences.getBoolean("isCheckToday", false);

        // Skipping needs both a matching stored day and isCheckToday true. This method itself
        // always writes false for the flag, so on its own it only records the day.
        if (lastDate == today && isChecked) {
            return;
        }

        // apply writes asynchronously; the request below does not wait for it.
        preferences.edit().putInt("today", today).putBoolean("isCheckToday", false).apply();

        HttpListener httpListener = new HttpListener() {

            @Override
            public void onHttpListener(boolean bState, Object oData) {
                handleUpdate(bState, (JSONObject) oData);
            }

            public void handleUpdate(boolean bState, JSONObject result) {
                AppLog.verbose("update", result.toString());

                if (bState == false) {
                    AppLog.verbose("ffff", "MainActivityCheckVisionUpdateException: http error");
                    return;
                }

                try {
                    // The reply counts only when result equals 1; a missing key reads as 0 and
                    // goes to the log branch.
                    int ret = result.optInt("result", 0);
                    if (ret == 1) {
                        // The server version arrives as a string and is parsed; a non-numeric
                        // value throws NumberFormatException, which the catch below handles.
                        // Example: installed code 11 and server "12" gives 12 > 11, so message 0
                        // carries the JSON to the handler, while "11" or lower does nothing.
                        int newVersionCode = Integer.parseInt(result.optString("version", "0"));
                        if (newVersionCode > versionCode) {
                            // The reply goes through the handler so the dialog is shown on the
                            // thread the handler was created on, which is the main thread for an
                            // activity field.
                            handler.sendMessage(handler.obtainMessage(0, result));
                        }
                    } else {
                        AppLog.verbose("ffff", "MainActivityCheckVisionUpdateException: " + ret);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AppLog.error("Exception", "MainActivityCheckVisionUpdateException: " + e.getMessage());
                }
            }
        };

        RequestParams params = new RequestParams();
        params.putString("packageName", packageName);
        params.putString("versionName", versionName);
        params.putString("versionCode", "" + versionCode);

        AppLog.info("update", "---" + params.toString());

        ApiRequest.getJson("/api/update.php", params, httpListener);
    }

    @Override
    public void onRefresh() {
        AppLog.info("net_work", "--------网络变化了");

        // Called on every network change. When gifts are already loaded, only a server refresh is
        // requested; otherwise the full gift load is retried.
        if (GiftManager.getInstance().isReady()) {
            GiftManager.getInstance().requestFromServer();
        } else {
            GiftManager.getInstance().requestGifts();
        }
    }

    /**
     * Clears all five tabs and then selects the tapped one, so exactly one tab appears selected.
     */
    private void updateTabSelection(View v) {
        liveTab.setSelected(false);
        phoneTab.setSelected(false);
        findTab.setSelected(false);
        familyTab.setSelected(false);
        mineTab.setSelected(false);
        v.setSelected(true);
    }

    public ImageView getPhoneTab() {
        return phoneTab;
    }

    public RelativeLayout getMineTab() {
        return mineTab;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_live:
                updateTabSelection(v);
                // Tapping the tab already shown returns early, which keeps the current fragment
                // instance and its state instead of replacing it.
                if (!(currentFragment instanceof LiveMainFragment)) {
                    currentFragment = new LiveMainFragment();
                } else {
                    return;
                }
                break;
            case R.id.iv_phone:
                updateTabSelection(v);
                if (!(currentFragment instanceof LikeFragment)) {
                    currentFragment = new LikeFragment();
                } else {
                    return;
                }
                break;
            case R.id.iv_find:
                updateTabSelection(v);
                if (!(currentFragment instanceof FindFragment)) {
                    currentFragment = new FindFragment();
                } else {
                    return;
                }
                break;
            case R.id.iv_family:
                updateTabSelection(v);
                if (!(currentFragment instanceof FamilyContainerFragment)) {
                    currentFragment = new FamilyContainerFragment();
                } else {
                    return;
                }
                break;
            case R.id.rl_mine:
                updateTabSelection(v);
                if (!(currentFragment instanceof MineFragment)) {
                    currentFragment = new MineFragment();
                    if (handler == null) {
                        return;
                    }
                    // Hides the unread-news badge 300 ms after switching to the mine tab; the
                    // badge reappears only through refreshNotificationTips.
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            notificationTips.setVisibility(View.GONE);
                        }
                    }, 300);
                } else {
                    return;
                }
                break;
            // Any other id is treated like the live tab.
            default:
                updateTabSelection(v);
                if (!(currentFragment instanceof LiveMainFragment)) {
                    currentFragment = new LiveMainFragment();
                } else {
                    return;
                }
        }
        // commitAllowingStateLoss avoids an IllegalStateException when a tap arrives after state
        // has been saved; such a switch may be lost if the activity is later restored.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fl_content, currentFragment)
                .commitAllowingStateLoss();
    }

    private void refreshNotificationTips() {
        int notificationCount = AppPreferences.getInstance().getUser().getuUnreadNewsCount();
        // The badge shows only for a logged-in user with at least one unread item; a count of 0 or
        // a logged-out user hides it.
        if (AppPreferences.getInstance().isLogin() && notificationCount > 0) {
            notificationTips.setVisibility(View.VISIBLE);
        } else {
            notificationTips.setVisibility(View.GONE);
        }
    }

    /**
     * Receives the update reply posted from the HTTP callback; what 0 is the only message it
     * handles.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    JSONObject result = (JSONObject) msg.obj;
                    // The dialog receives the whole reply JSON. Wi-Fi is checked again so no
                    // update prompt appears after a switch to mobile data.
                    if (result.optString("data", "") != null && AndroidUtils.isWifiConnected(MainActivity.this)) {
                        UpdateDialogFragment fragment = new UpdateDialogFragment();
                        fragment.setUpdateInfo(result);
                        fragment.show(getSupportFragmentManager(), "UpdateDialogFragment");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when the game launcher was never requested, in which case nothing is released.
        if (ddzProcess != null) {
            ddzProcess.release();
        }
    }

}
