package com.draletro.core.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values the SDK keeps between starts (start-over timeout, IPTV address cache), in the same
 * preference file as PreferenceHelper.
 */
public class ConfigReader {

    private static SharedPreferences prefs(Context ctx) {
        // The file name must match PreferenceHelper's, or the two would read different stores.
        return ctx.getSharedPreferences("vrviu_attribute", Context.MODE_PRIVATE);
    }

    public static String getString(Context ctx, String key) {
        // A null context reads the same as a missing key: an empty string, or 0 in getInt. Writes
        // with a null context are dropped.
        if (ctx == null) {
            return "";
        }
        return prefs(ctx).getString(key, "");
    }

    public static void putString(Context ctx, String key, String value) {
        if (ctx == null) {
            return;
        }
        // apply() writes to disk in the background, but a read right after already sees the new
        // value.
        prefs(ctx).edit().putString(key, value).apply();
    }

    public static int getInt(Context ctx, String key) {
        if (ctx == null) {
            return 0;
        }
        return prefs(ctx).getInt(key, 0);
    }

    public static void putInt(Context ctx, String key, int value) {
        if (ctx == null) {
            return;
        }
        prefs(ctx).edit().putInt(key, value).apply();
    }
}
