/*
 * Broadcast receiver that calls its listener when a broadcast with the configured action has a
 * data string containing the configured package name.
 */
package com.cydero.m95xiu.process.DDZGame;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class PackageReceiver extends BroadcastReceiver {
    private final String tag = PackageReceiver.class.getName();

    private String action;
    private String packageName;
    private PackageAddedListener listener;

    public PackageReceiver(final String action, final String packageName, final PackageAddedListener listener){
        this.action = action;
        this.packageName = packageName;
        this.listener = listener;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (intent.getAction().equals(action)) {
            final String path = intent.getDataString();
            // The data string is a package URI such as package:<name>, so the name is found with
            // contains rather than equality; an empty data string is ignored.
            if(!TextUtils.isEmpty(path) && path.contains(packageName)){
                if(listener!=null){
                    listener.onPackageAdded();
                }
            }
        }
    }

    public interface PackageAddedListener{
        void onPackageAdded();
    }

}
