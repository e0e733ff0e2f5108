package com.controller.utils;

import android.content.Context;

public class SPUtils {
    private static final String NAME = "lp_gamepad";

    public static void saveInputData(Context context, String key, int value) {
        // apply writes to disk in the background.
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }

    public static int getInputData(Context context, String key) {
        // A missing key reads as 0, the same as a stored 0.
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getInt(key, 0);
    }
}
