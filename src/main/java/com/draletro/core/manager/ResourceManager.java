package com.draletro.core.manager;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;

import java.lang.ref.WeakReference;

/**
 * Resources the SDK's views are inflated from: the app's own, or those an app hands in with
 * setResource (the hot-update plugin's), for the activity that shows the game.
 */
public class ResourceManager {

    private static Resources resources;
    private static String packageName;
    private static Context context;
    /**
     * Held weakly, so the static field does not keep a finished activity alive.
     */
    private static WeakReference<Activity> activityRef = new WeakReference<>(null);

    public static synchronized void setResource(Resources res, String pkgName) {
        resources = res;
        packageName = pkgName;
    }

    public static synchronized void attach(Context appContext, Activity activity) {
        context = appContext;
        activityRef = new WeakReference<>(activity);
    }

    /**
     * The resources and package name from setResource are kept; only the context and activity are
     * dropped.
     */
    public static synchronized void release() {
        context = null;
        activityRef = new WeakReference<>(null);
    }
}
