/*
 * Filters the requested permissions down to those not yet held and asks the system only for those,
 * under one fixed request code. Later it turns the raw result arrays into exactly one callback
 * call. The shared instance holds the callback between the two calls, so requestPermissions must
 * come first, and the activity has to forward its result before anything else starts a new
 * request.
 */
package com.cydero.m95xiu.core;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions. Permissions already held answer at once; the others are requested
 * from the activity, which must hand its onRequestPermissionsResult back here. Only the latest
 * request's callback is kept.
 */
public class PermissionManager {

    /**
     * onRequestPermissionsResult takes no request code, so the activity must check for 118 itself
     * before forwarding the arrays here.
     */
    private static final int REQUEST_CODE = 118;

    private static PermissionManager instance;

    /**
     * Set only when a system request is really made, and cleared as soon as a result arrives.
     */
    private PermissionCallback pendingCallback;

    /**
     * Lazily creates the one instance; the second null check inside the lock stops two threads
     * from each making their own.
     */
    public static PermissionManager getInstance() {
        if (instance == null) {
            synchronized (PermissionManager.class) {
                if (instance == null) {
                    instance = new PermissionManager();
                }
            }
        }
        return instance;
    }

    private PermissionManager() {
    }

    /**
     * Example: CAMERA is held and RECORD_AUDIO is not, so only {RECORD_AUDIO} goes to the system
     * and the callback waits for the result.
     */
    public void requestPermissions(Activity activity, String[] permissions, PermissionCallback callback) {
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // When everything is already held no dialog appears and onGranted runs synchronously,
        // inside this call.
        if (missing.isEmpty()) {
            callback.onGranted();
            return;
        }
        pendingCallback = callback;
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), REQUEST_CODE);
    }

    public void onRequestPermissionsResult(String[] permissions, int[] grantResults) {
        // The callback is taken and cleared before it is run, so a callback that starts a new
        // request installs its own pending callback without it being wiped afterwards.
        PermissionCallback callback = pendingCallback;
        pendingCallback = null;
        // A result with no pending request, such as a second delivery, is dropped.
        if (callback == null) {
            return;
        }
        // Example: {CAMERA, RECORD_AUDIO} with {GRANTED, DENIED} gives onDenied("RECORD_AUDIO");
        // the loop stops at the shorter array, so mismatched lengths cannot overrun.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                callback.onDenied(permissions[i]);
                return;
            }
        }
        // An empty result means the request was interrupted: nothing was granted.
        if (grantResults.length == 0) {
            callback.onDenied(permissions.length > 0 ? permissions[0] : "");
            return;
        }
        // Reached only when at least one result exists and none of them was a refusal.
        callback.onGranted();
    }
}
