/*
 * Runs methods annotated with NeedPermission only after their permissions are granted. The around
 * advice hands the annotation's permission list to ShadowPermissionActivity and calls proceed
 * later from its result listener, while the intercepted call itself returns null at once.
 * setAppContext must run before any annotated method, because the advice starts the activity from
 * that stored context. requestStoragePermission is a separate path for callers that have an
 * activity: it goes through PermissionManager with a wrapper that forwards results and, on denial,
 * offers a dialog leading to the app's settings page.
 */
package com.cydero.m95xiu.core;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.cydero.m95xiu.BaseActivity;
import com.cydero.m95xiu.View.PermissionTipDialog;

import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;

@Aspect
public class PermissionUtils {
    public static PermissionUtils instance = null;

    private static Throwable initError;

    /**
     * Application context set by setAppContext; the advice launches the permission activity from
     * it, so it is null until that setter has run.
     */
    private static Context appContext;


    static {
        try {
            init();
        } catch (Throwable cause) {
            initError = cause;
        }
    }

    public static PermissionUtils getInstance() {
        if (instance != null) {
            return instance;
        } else {
            throw new NoAspectBoundException("com.cydero.m95xiu.core.PermissionUtils", initError);
        }
    }

    public static Context getAppContext() {

        return appContext;

    }

    private static void init() {
        instance = new PermissionUtils();
    }


    /**
     * Keeps the application context rather than the one given, so the static field holds no
     * Activity; a null argument throws NullPointerException.
     */
    public static void setAppContext(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Matches execution of any method carrying NeedPermission and binds that annotation to
     * needPermission.
     */
    @Around("execution(@com.cydero.m95xiu.core.NeedPermission * *(..)) && @annotation(needPermission)")
    public Object requestPermission(final ProceedingJoinPoint joinPoint, NeedPermission needPermission) {
        if (needPermission == null) {
            try {
                return joinPoint.proceed();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        String[] permissions = needPermission.value();
        // proceed runs inside the listener, so the method body executes later and only when
        // granted; its return value is discarded, and on denial the body never runs.
        ShadowPermissionActivity.start(getAppContext(), permissions, new ShadowPermissionActivity.PermissionResultListener() {
            @Override
            public void onResult(boolean granted) {
                if (granted){
                    try {
                        joinPoint.proceed();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        //  需要申请权限时 返回null
        return null;
    }



    /**
     * Requests write access to external storage through PermissionManager for the given activity;
     * callback may be null, and then only the denial dialog reacts.
     */
    public static void requestStoragePermission(BaseActivity activity, PermissionCallback callback) {
        PermissionManager.getInstance().requestPermissions(activity,
                new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                new PermissionRequestHandler(callback, activity));
    }


    private static class PermissionRequestHandler extends PermissionCallback {
        private PermissionCallback callback;
        private BaseActivity activity;
        private PermissionTipDialog tipDialog;

        public PermissionRequestHandler(PermissionCallback callback, BaseActivity activity) {
            this.callback = callback;
            this.activity = activity;
        }

        @Override
        public void onGranted() {
            if (callback != null) {
                callback.onGranted();
            }
        }

        @Override
        public void onDenied(final String permission) {
            if (callback != null) {
                callback.onDenied(permission);
            }
            // The dialog is built once per handler and afterwards only reshown, so its message
            // stays the one chosen for the first denied permission.
            if (tipDialog == null) {
                tipDialog = new PermissionTipDialog(activity) {

                    @Override
                    public void onConfirmClick(View view) {
                        //进入应用设置页，引导用户重新开启权限
                        super.onConfirmClick(view);
                        openAppSettings(activity);
                    }

                    @Override
                    public void onCancelClick(View view) {
                        super.onCancelClick(view);
                        // Cancelling reports the same permission to callback a second time, after
                        // the onDenied already sent at the top of this method.
                        if (callback != null) {
                            callback.onDenied(permission);
                        }
                    }
                };
                // Picks the message by permission string: CAMERA, WRITE_EXTERNAL_STORAGE and
                // READ_PHONE_STATE each get their own text, and any other permission gets the
                // general one.
                if (permission.equals("android.permission.CAMERA")) {
                    tipDialog.setMessage("无法拍照，请将\"95美女秀\"的拍照权限设置为允许");
                } else if (permission.equals("android.permission.WRITE_EXTERNAL_STORAGE")) {
                    tipDialog.setMessage("无法操作，请将\"95美女秀\"存储权限设置为允许");
                } else if (permission.equals("android.permission.READ_PHONE_STATE")) {
                    tipDialog.setMessage("无法操作，请将\"95美女秀\"读取手机状态信息权限设置为允许");
                } else {
                    tipDialog.setMessage("无法操作，请将\"95美女秀\"所需的权限设置为允许");
                }
                tipDialog.getConfirmView().setText("去设置");
                // Not cancelable, so the dialog closes only through its confirm or cancel button.
                tipDialog.setCancelable(false);
                tipDialog.show();
            } else {
                if (!tipDialog.isShowing()) {
                    tipDialog.show();
                }
            }
        }

        /**
         * Opens this app's details page in system settings through a package: URI; if no activity
         * handles that action, it falls back to the general application list.
         */
        private void openAppSettings(Activity activity) {
            try {
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
                        .setData(Uri.parse("package:" + activity.getPackageName()));
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                Intent intent = new Intent("android.settings.MANAGE_APPLICATIONS_SETTINGS");
                activity.startActivity(intent);
            }
        }
    }

}
