package com.draletro.lite.play.dex;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.draletro.lite.play.util.LiteLogger;

import java.lang.reflect.Method;

/**
 * Resources of the plugin APK, built over its own AssetManager.
 */
public class PluginResourceProvider {
    private static Resources resources;

    public static void registerResources(Context context, String apkPath) {
        try {
            // The AssetManager constructor and addAssetPath are not public API, hence reflection;
            // adding the APK path makes its resources resolvable.
            AssetManager assetManager = AssetManager.class.newInstance();
            Method addAssetPath = AssetManager.class.getMethod("addAssetPath", String.class);
            addAssetPath.invoke(assetManager, apkPath);
            Resources host = context.getResources();
            // The host's display metrics and configuration make sizes and qualifiers match the
            // host screen.
            resources = new Resources(assetManager, host.getDisplayMetrics(), host.getConfiguration());
        } catch (Exception e) {
            // On failure resources keeps its previous value, null if never registered.
            LiteLogger.error("PluginResourceProvider", "registerResources", e);
        }
    }

    public static Resources getResources() {
        return resources;
    }
}
