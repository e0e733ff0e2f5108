package com.draletro.ui.resource;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

/**
 * Looks up the task UI resources by name: in the resources and package handed in by the host
 * (setResource), else in the activity's own.
 */
public class ResourceHelper {
    public static Context context;
    public static Context networkHelper;
    public static Resources resources;
    public static String packageName;
    public static Resources defaultResources;
    public static String defaultPackageName;

    /**
     * fallback must be non-null. Its resources and package are the defaults whenever no host
     * values are set.
     */
    public static void init(Activity current, Activity fallback) {
        context = current;
        networkHelper = fallback;
        defaultResources = fallback.getResources();
        defaultPackageName = fallback.getPackageName();
    }

    /**
     * Only the activities are cleared; the default and host resources and package names stay.
     */
    public static void release() {
        context = null;
        networkHelper = null;
    }

    /**
     * Unless resources is set, init must run before any lookup, or this returns null.
     */
    private static Resources res() {
        return resources == null ? defaultResources : resources;
    }

    private static String pkg() {
        // An empty package name counts as unset, the same as null.
        return TextUtils.isEmpty(packageName) ? defaultPackageName : packageName;
    }

    public static int getIdentifier(String name, String type, String pkg) {
        return res().getIdentifier(name, type, pkg);
    }

    public static String getString(String name) {
        int id = getIdentifier(name, "string", pkg());
        // A missing string resource returns the name itself, so the key text is shown instead of
        // null.
        return id == 0 ? name : res().getString(id);
    }

    public static int getDialogTheme() {
        // 0 when no such style exists in the chosen package.
        return getIdentifier("lp_dialog_style", "style", pkg());
    }
}
