package com.privilin.hmcp.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.view.LayoutInflater;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide cache of inflaters that use LayoutInflateFactory, one per AssetManager.
 */
public class LayoutInflaterManager {

    private static LayoutInflaterManager sInstance = new LayoutInflaterManager();

    Map<AssetManager, LayoutInflater> mLayoutInflaterCache = new HashMap<>();

    private LayoutInflaterManager() {
    }

    public static LayoutInflaterManager getInstance() {
        return sInstance;
    }
    
    
    public LayoutInflater getLayoutInflater(Context context) {
        // Keyed by AssetManager; the cached inflater is bound to the application context and each
        // caller gets a clone bound to its own context; the map is not synchronized.
        LayoutInflater layoutInflater = mLayoutInflaterCache.get(context.getAssets());
        if (layoutInflater == null) {
            Context base = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            layoutInflater = LayoutInflater.from(base).cloneInContext(base);
            layoutInflater.setFactory2(new LayoutInflateFactory());
            mLayoutInflaterCache.put(context.getAssets(), layoutInflater);
        }
        return layoutInflater.cloneInContext(context);
    }

    /**
     * Drops all cached inflaters; the next call builds a new one.
     */
    public void clear() {
        mLayoutInflaterCache.clear();
    }
    
}
