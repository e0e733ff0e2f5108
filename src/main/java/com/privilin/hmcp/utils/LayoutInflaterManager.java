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
        // Keyed by AssetManager, so contexts sharing the same assets reuse the first inflater and
        // its first context; the map is not synchronized.
        LayoutInflater layoutInflater = mLayoutInflaterCache.get(context.getAssets());
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(context).cloneInContext(context);
            layoutInflater.setFactory2(new LayoutInflateFactory());
            mLayoutInflaterCache.put(context.getAssets(), layoutInflater);
        }
        return layoutInflater;
    }

    /**
     * Drops all cached inflaters; the next call builds a new one.
     */
    public void clear() {
        mLayoutInflaterCache.clear();
    }
    
}
