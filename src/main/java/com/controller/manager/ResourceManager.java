package com.controller.manager;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;

/**
 * Context and resources of the gamepad UI: the plugin's resources when the host hands them in,
 * else the app's own. Resources are looked up by name.
 */
public class ResourceManager {
    /**
     * Static state: initContext must run before any lookup when no plugin resources are set, or
     * context is null.
     */
    private static Context context;
    private static Activity activity;
    private static Resources pluginResources;
    private static String pluginPackageName;

    public static void initContext(Context ctx, Activity act) {
        context = ctx;
        activity = act;
    }

    public static Context getContext() {
        return context;
    }

    public static Activity getActivity() {
        return activity;
    }

    public static void setPluginResources(Resources resources, String packageName) {
        pluginResources = resources;
        pluginPackageName = packageName;
    }

    private static Resources resources() {
        return pluginResources != null ? pluginResources : context.getResources();
    }

    private static int identifier(String name, String type) {
        // The package must match the resources searched: the plugin's name with plugin resources.
        String pkg = pluginResources != null ? pluginPackageName : context.getPackageName();
        return resources().getIdentifier(name, type, pkg);
    }

    public static int getLayoutId(String name) {
        return identifier(name, "layout");
    }

    public static XmlResourceParser getLayout(String name) {
        return resources().getLayout(getLayoutId(name));
    }

    /**
     * Null when the drawable is not there.
     */
    public static Drawable getDrawable(String name) {
        int id = identifier(name, "drawable");
        // getIdentifier gives 0 when nothing matches; the mipmap folder is tried next.
        if (id == 0) {
            id = identifier(name, "mipmap");
        }
        return id == 0 ? null : resources().getDrawable(id, null);
    }

    /**
     * Drops the static references so a finished activity is not held.
     */
    public static void clear() {
        context = null;
        activity = null;
        pluginResources = null;
        pluginPackageName = null;
    }
}
