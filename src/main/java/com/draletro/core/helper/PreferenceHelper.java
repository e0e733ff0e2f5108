/*
 * Stores and reads string and long values in the private shared-preferences file
 * "vrviu_attribute". Writes go through apply, so later reads see them at once while the disk write
 * finishes in the background.
 */
package com.draletro.core.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper {

    public static void putString(Context ctx, String key, String value) {
        // A null context is ignored on writes, and on reads gives the same defaults as a missing
        // key ("" or 0), so callers cannot tell the two cases apart.
        if (ctx == null)
            return;
        SharedPreferences preference = ctx.getSharedPreferences("vrviu_attribute", ctx.MODE_PRIVATE);
        SharedPreferences.Editor edit = preference.edit();
        edit.putString(key, value);
        edit.apply();
    }

    public static String getString(Context ctx, String key) {
        if (ctx == null)
            return "";
        SharedPreferences preference = ctx.getSharedPreferences("vrviu_attribute", ctx.MODE_PRIVATE);
        return preference.getString(key, "");
    }

    public static void putLong(Context ctx, String key, long value) {
        if (ctx == null)
            return;
        SharedPreferences preference = ctx.getSharedPreferences("vrviu_attribute", ctx.MODE_PRIVATE);
        SharedPreferences.Editor edit = preference.edit();
        edit.putLong(key, value);
        edit.apply();
    }

    public static long getLong(Context ctx, String key) {
        if (ctx == null)
            return 0;
        SharedPreferences preference = ctx.getSharedPreferences("vrviu_attribute", ctx.MODE_PRIVATE);
        return preference.getLong(key, 0);
    }
}
