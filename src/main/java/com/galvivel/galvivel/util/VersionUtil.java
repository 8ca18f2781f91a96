/*
 * Reads this app's versionName from the package manager; if its own package cannot be found, it
 * prints the stack trace and returns an empty string.
 */
package com.galvivel.galvivel.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Description: 应用版本
 */
public class VersionUtil {

    public static String getVerName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
