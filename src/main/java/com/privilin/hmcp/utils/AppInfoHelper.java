package com.privilin.hmcp.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppInfoHelper {

    /**
     * The installed package's info, or null when it is not installed.
     */
    public static PackageInfo getAppPackageInfo(Context context, String packageName) {
        try {
            // Flags 0 asks for no extra sections; an unknown package throws NameNotFoundException,
            // which becomes null.
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
