/*
 * Builds the process-wide DexClassLoader for the plugin dex and registers the dex as a resource
 * source through PluginResourceProvider. load creates the optimized-output directory, builds the
 * class loader only when none exists yet, and registers resources on every call.
 */
package com.draletro.lite.play.dex;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;

import com.draletro.lite.play.util.LiteLogger;
import com.draletro.lite.play.util.PathUtil;

import dalvik.system.DexClassLoader;

import java.io.File;

public class DexLoader {
    /**
     * Static, so all DexLoader instances share it. Once set, later load calls keep it even if the
     * dex path changes.
     */
    private static DexClassLoader sharedClassLoader;
    private Context hostContext;

    DexLoader(Context activity) {
        hostContext = activity;
    }

    private void registerResources(Context context, String dexPath) {
        PluginResourceProvider.registerResources(context, dexPath);
    }

    public ClassLoader getClassLoader() {
        return sharedClassLoader;
    }

    void load() {
        String optimizedDirectory = PathUtil.getOptDir(hostContext);
        File file = new File(optimizedDirectory);
        if (!file.exists()) {
            file.mkdirs();
        }
        String libSearchPath = PathUtil.getLibDir(hostContext);
        if (sharedClassLoader == null) {
            // The dex file is marked read-only before loading. The parent is the framework's
            // loader, so plugin classes resolve from the dex rather than from the host app's own
            // classes.
            if (PathUtil.isLocalPlugin(hostContext)) {
                // 将本地加载的dex设置为只读。
                new File(PathUtil.getDexPath(hostContext)).setReadOnly();
                sharedClassLoader = new DexClassLoader(PathUtil.getDexPath(hostContext), optimizedDirectory, libSearchPath, Context.class.getClassLoader());
            } else {
                // 将远程下载到本地的dex设置为只读
                new File(PathUtil.getDexPath(hostContext)).setReadOnly();
                sharedClassLoader = new DexClassLoader(PathUtil.getDexPath(hostContext), optimizedDirectory, libSearchPath, Context.class.getClassLoader());
            }
        }

        // hostContext must be an Application, or this cast throws; its base context is the one
        // used for resource registration.
        ContextWrapper wrapper = (Application) hostContext;
        if (PathUtil.isLocalPlugin(hostContext)) {
            registerResources(wrapper.getBaseContext(), PathUtil.getDexPath(hostContext));
        } else {
            registerResources(wrapper.getBaseContext(), PathUtil.getDexPath(hostContext));
        }
        LiteLogger.info("DexLoader", "DexLoader init class: " + hostContext.getClass().getSimpleName() + ", classLoader: " + sharedClassLoader.getClass().getSimpleName() + ", path: " + optimizedDirectory + ", libSearch: " + libSearchPath);
    }

}
