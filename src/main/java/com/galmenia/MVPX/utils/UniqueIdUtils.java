package com.galmenia.MVPX.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * 设备唯一标识：ANDROID_ID，取不到时生成一次并保存
 */
public class UniqueIdUtils {

    private static final String PREFS = "unique_id";
    private static final String KEY_DEVICE_ID = "device_id";

    /**
     * Synchronized so that concurrent first calls store a single generated id.
     */
    public static synchronized String getDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        // The stored id is used only while ANDROID_ID is empty.
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = sp.getString(KEY_DEVICE_ID, null);
        if (id == null) {
            // 32 hex characters. apply updates memory at once and writes to disk later.
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(KEY_DEVICE_ID, id).apply();
        }
        return id;
    }
}
