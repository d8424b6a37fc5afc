/*
 * Reads this app's own signing certificate from the package manager and returns it as text.
 */
package com.cj.lib.app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 已安装应用工具
 */
public class InstalledAppUtil {

    /**
     * The signing certificate of this app as hex text, "" when it cannot be read.
     */
    public static String getSignature(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Only the first certificate is returned. An absent or empty array, or a failed
            // lookup, ends in the empty string below.
            if (info.signatures != null && info.signatures.length > 0) {
                return info.signatures[0].toCharsString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }
}
