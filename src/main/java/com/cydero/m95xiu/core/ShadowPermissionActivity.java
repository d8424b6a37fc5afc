/*
 * Lets code without an activity, such as the NeedPermission advice, request permissions. start
 * keeps the listener in a static field, passes the permission array as an intent extra and
 * launches this activity in a new task. Every intent, first or later, goes through onNewIntent
 * into requestPermissions. Its PermissionManager callback either reports true and finishes, or
 * shows a dialog that leads to settings or reports false. Coming back from settings requests again
 * after a short delay, and system results are forwarded to PermissionManager.
 */
package com.cydero.m95xiu.core;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;

import com.cydero.m95xiu.View.PermissionTipDialog;

/**
 * Invisible activity that requests permissions on behalf of a caller without an activity.
 */
public class ShadowPermissionActivity extends FragmentActivity {

    String[] permissions;
    private PermissionTipDialog tipDialog;
    private String packageName;

    /**
     * Shared by all launches: each call to start replaces it, so only the listener of the most
     * recent request receives a result.
     */
    private static PermissionResultListener pendingListener;

    public interface PermissionResultListener {
        void onResult(boolean granted);
    }

    public static void start(Context context, String[] permissions, PermissionResultListener listener) {
        pendingListener = listener;

        Intent intent = new Intent(context, ShadowPermissionActivity.class);
        // Required when context is not an Activity, such as the application context the advice
        // passes.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("permissions", permissions);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window takes no touch input, so touches pass through to the window behind it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        // Feeds the launch intent through onNewIntent so the first launch and later relaunches
        // share one path.
        onNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // setIntent makes getIntent below return the newest intent rather than the one that
            // first created the activity.
            setIntent(intent);
        }
        packageName = getPackageName();
        permissions = getIntent().getExtras().getStringArray("permissions");
        requestPermissions();
    }

    /**
     * Finishes only when a listener is present; without one the activity stays open.
     */
    private void onPermissionGranted() {
        if (pendingListener != null) {
            pendingListener.onResult(true);
            finish();
            // Zero animations let this invisible activity close with no visible transition.
            overridePendingTransition(0, 0);
        }
    }

    private void onPermissionDenied() {
        if (pendingListener != null) {
            pendingListener.onResult(false);
            finish();
            overridePendingTransition(0, 0);
        }
    }

    private void openAppSettings() {
        try {
            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
                    .setData(Uri.parse("package:" + packageName));
            // Request code 119 is what onActivityResult matches to ask again once the user
            // returns.
            startActivityForResult(intent, 119);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Intent intent = new Intent("android.settings.MANAGE_APPLICATIONS_SETTINGS");
            startActivityForResult(intent, 119);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is reported to the listener as a denial after the default back handling has run.
        super.onBackPressed();
        onPermissionDenied();
    }

    private void requestPermissions() {
        PermissionManager.getInstance().requestPermissions(this, permissions, new PermissionCallback() {
            @Override
            public void onGranted() {
                onPermissionGranted();
            }

            @Override
            public void onDenied(String permission) {
                // Built once and afterwards only reshown, so the message reflects the first denied
                // permission.
                if (tipDialog == null) {
                    tipDialog = new PermissionTipDialog(ShadowPermissionActivity.this) {

                        @Override
                        public void onConfirmClick(View view) {
                            //进入应用设置页，引导用户重新开启权限
                            super.onConfirmClick(view);
                            openAppSettings();
                        }

                        @Override
                        public void onCancelClick(View view) {
                            super.onCancelClick(view);
                            onPermissionDenied();
                        }
                    };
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
                    tipDialog.setCancelable(false);
                    tipDialog.show();
                } else {
                    if (!tipDialog.isShowing()) {
                        tipDialog.show();
                    }
                }
            }
        });
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // PermissionManager matches these results to the callback given in requestPermissions;
        // requestCode is not passed on.
        PermissionManager.getInstance().onRequestPermissionsResult(permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked: whatever happened in settings, codes 119, 120 and 121 all
        // request again, and only 119 is started by this class.
        switch (requestCode) {
            case 119:
                retryRequest();
                break;
            case 120:
                retryRequest();
                break;
            case 121:
                retryRequest();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    private void retryRequest() {
        // Posting to the content view with a 200 ms delay runs the new request after
        // onActivityResult has returned.
        findViewById(android.R.id.content).postDelayed(new Runnable() {
            @Override
            public void run() {
                requestPermissions();
            }
        }, 200);
    }
}
