/*
 * Context wrapper with theme resource 0. getResources() comes from the ResourceManager singleton,
 * so init must run first, and getClassLoader() returns the loader that loaded this class.
 */
package com.privilin.hmcp.business;

import android.content.Context;
import android.content.res.Resources;
import android.view.ContextThemeWrapper;

public class PluginContext extends ContextThemeWrapper {
    public PluginContext(Context base) {
        super(base, 0);
    }

    @Override
    public Resources getResources() {
        return ResourceManager.getInstance().getResources();
    }

    @Override
    public ClassLoader getClassLoader() {
        return this.getClass().getClassLoader();
    }

    @Override
    public Context getBaseContext() {
        return super.getBaseContext();
    }
}
