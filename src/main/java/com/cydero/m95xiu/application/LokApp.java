/*
 * Sets up the process-wide singleton in onCreate: it stores the static instance, a main-looper
 * Handler and the AppManager, and registers lifecycle callbacks that keep AppManager's activity
 * list and the last resumed activity in step with the system. Other code reaches everything
 * through getInstance, which returns null before onCreate runs. AppManager.init is not called
 * here; when it runs later, it fills the shared AppConfig values and sets the ready flag, and
 * finishAll walks the tracked list to close every activity.
 */
package com.cydero.m95xiu.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.cydero.m95xiu.MainActivity;
import com.cydero.m95xiu.phive.a.AnchorSource;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import cn.sharesdk.framework.ShareSDK;

/**
 * 应用入口: the Application singleton. Holds the app manager (start-up init, open activities,
 * sounds), the MainActivity, the live room currently open (AnchorSource) and the initialized flag.
 */
public class LokApp extends Application {

    /**
     * Set once in onCreate and never cleared; getInstance returns this field.
     */
    private static LokApp instance;

    private AppManager appManager;
    private MainActivity mainActivity;
    private AnchorSource phiveHelper;
    /**
     * Created on the main looper, so runnables posted to it from any thread run on the UI thread.
     */
    private Handler mainHandler;
    /**
     * True until MainActivity opens (a process brought back without it); MainActivity clears it
     * on create and sets it again in its finish()
     */
    private boolean initialized = true;
    /**
     * Changed only by the lifecycle callbacks: it is set on resume and cleared when that same
     * activity is destroyed.
     */
    private Activity currentActivity;

    public static LokApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before anything else, so code run during the rest of start-up can already use
        // getInstance.
        instance = this;
        mainHandler = new Handler(Looper.getMainLooper());
        appManager = new AppManager();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Activities are added on create and removed on destroy, so the list holds every
                // activity not yet destroyed, in creation order.
                appManager.activities.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                appManager.activities.remove(activity);
                // Cleared only if the destroyed activity is still the current one; pausing does
                // not clear it, so a paused activity that is still alive stays current.
                if (currentActivity == activity) {
                    currentActivity = null;
                }
            }
        });
    }

    public AppManager getAppManager() {
        return appManager;
    }

    public MainActivity getMainActivity() {
        return mainActivity;
    }

    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    public AnchorSource getPhiveHelper() {
        return phiveHelper;
    }

    public void setPhiveHelper(AnchorSource phiveHelper) {
        this.phiveHelper = phiveHelper;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    /**
     * The activity last resumed, or null when it was destroyed since.
     */
    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * 应用管理: device config set up once at start (WelcomeActivity polls isReady), the open
     * activities, the sounds of gifts and cars by name, and the pay switches shown on the debug
     * page.
     */
    public static class AppManager {

        /**
         * Set to true only at the end of init, after every AppConfig value is written; if init
         * throws partway through, it stays false.
         */
        private boolean ready;
        /**
         * Read and written by LokApp's lifecycle callbacks and by finishAll.
         */
        private final List<Activity> activities = new ArrayList<Activity>();
        /** SoundHandle by sound name (gift anim audio, car sound, "gs_02"...) */
        private final HashMap<String, Object> soundMap = new HashMap<String, Object>();
        private String payCmcc;
        private String payTelec;
        private String payUnicom;

        /**
         * Reads the device values sent with every request (imei, version code) and used to pick
         * the animation level (cpu cores, memory), and schedules the repeating on-air check.
         */
        public void init(Context context) {
            AppConfig.deviceName = AndroidUtils.getDeviceId4(context);
            try {
                AppConfig.appVersion = AndroidUtils.getVersionName(context);
                // Stored as a string; concatenating with the empty string converts the int code.
                AppConfig.versionCode = "" + AndroidUtils.getVersionCode(context);
            } catch (PackageManager.NameNotFoundException e) {
                // A missing package loses only the version values; the rest of init still runs,
                // and ready is still set.
                e.printStackTrace();
            }
            AppConfig.scaleFactor = AndroidUtils.getScreenDensity(context);
            AppConfig.screenHeight = AndroidUtils.getScreenHeight(context);
            AppConfig.cpuCount = AndroidUtils.getCpuCount();
            AppConfig.totalMemoryMb = AndroidUtils.getTotalMemoryMb();
            AndroidUtils.scheduleRepeatingCheck(context);
            ready = true;
        }

        public boolean isReady() {
            return ready;
        }

        public void initShareSdk(Context context) {
            ShareSDK.initSDK(context);
        }

        /**
         * Finishes every open activity (app exit).
         */
        public void finishAll() {
            // Emptied first: the caller's own finish() runs this again.
            List<Activity> open = new ArrayList<Activity>(activities);
            activities.clear();
            for (Activity activity : open) {
                // Activities that are already finishing are skipped, so finish is not called twice
                // on the same one.
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
        }

        /**
         * A live room left the screen. The app manager keeps no playback of its own (the
         * animations play their SoundHandle themselves), so nothing is paused here.
         */
        public void onLiveRoomPause() {
        }

        /**
         * A gift animation starts; its sound is played by the animation itself.
         */
        public void onGiftPlay() {
        }

        /**
         * All animations were cleared; the sound map is kept for the next room.
         */
        public void clear() {
        }

        /**
         * Returns the live map itself, not a copy, so callers put and get sounds on it directly,
         * keyed by sound name.
         */
        public HashMap<String, Object> getSoundMap() {
            return soundMap;
        }

        public String getPayCmcc() {
            return payCmcc;
        }

        public String getPayTelec() {
            return payTelec;
        }

        public String getPayUnicom() {
            return payUnicom;
        }
    }
}
