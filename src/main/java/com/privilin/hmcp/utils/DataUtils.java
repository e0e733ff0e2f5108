package com.privilin.hmcp.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's key-value store (one SharedPreferences file).
 */
public class DataUtils {
    private static final String PREFERENCES_NAME = "hmcp_sdk_data";
    private static volatile DataUtils sInstance;

    private final SharedPreferences mPreferences;

    private DataUtils(Context context) {
        // Only the application context is kept, so the singleton never holds an activity.
        mPreferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Double-checked locking; the volatile field makes the finished instance visible to other
     * threads. Only the first call's context is used.
     */
    public static DataUtils getSharedInstance(Context context) {
        if (sInstance == null) {
            synchronized (DataUtils.class) {
                if (sInstance == null) {
                    sInstance = new DataUtils(context);
                }
            }
        }
        return sInstance;
    }

    public void putPreferences(String key, String value) {
        // apply writes to disk in the background, but getPreferences sees the new value at once.
        mPreferences.edit().putString(key, value).apply();
    }

    public String getPreferences(String key, String defaultValue) {
        return mPreferences.getString(key, defaultValue);
    }
}
