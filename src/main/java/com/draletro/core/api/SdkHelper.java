/*
 * Decides whether the lite SDK path is used. configure reads stored preference flags and a UUID
 * pattern into a shared volatile switch, then lets a debug preference override it. isAvailable
 * checks that switch and only then initializes DexContext. Since the switch starts false,
 * isAvailable returns false until configure has enabled it.
 */
package com.draletro.core.api;

import android.content.Context;
import android.text.TextUtils;

import com.draletro.core.helper.PreferenceHelper;
import com.draletro.lite.play.dex.DexContext;
import com.draletro.lite.play.util.LiteLogger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class SdkHelper {
    private static volatile boolean enabled = false;

    public static void configure(Context context, String uuid) {
        String enable = PreferenceHelper.getString(context, "ACCESSKEY_PLUGIN_ENABLE");
        String uuidPattern = PreferenceHelper.getString(context, "ACCESSKEY_UUID_PATTERN");
        LiteLogger.debug("SdkHelper", "isEnable: " + enable + ", uuidPattern: " + uuidPattern + ", uuid: " + uuid);
        // Only the exact value "1" enables; "0", null or anything else disables. Then "ALL"
        // matches every UUID, any other pattern is searched for within the UUID, and an invalid
        // pattern disables.
        if (TextUtils.equals("0", enable) || !TextUtils.equals("1", enable)) {
            enabled = false;
        } else if (TextUtils.equals("ALL", uuidPattern)) {
            enabled = true;
        } else if (uuidPattern == null) {
            enabled = false;
        } else {
            try {
                Pattern p = Pattern.compile(uuidPattern);
                Matcher m = p.matcher(uuid);
                enabled = m.find();
            } catch (PatternSyntaxException e) {
                enabled = false;
            }
        }

        // A debug value of "0" or "1" overrides the result; any other value keeps it.
        String forceSdk = PreferenceHelper.getString(context, "DEBUG_FORCE_HOT");
        LiteLogger.debug("SdkHelper", "switch: " + forceSdk);
        if (TextUtils.equals(forceSdk, "0")) {
            enabled = false;
        } else if (TextUtils.equals(forceSdk, "1")) {
            enabled = true;
        }
        LiteLogger.debug("SdkHelper", "mIntentEnable: " + enabled);
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean isAvailable(Context context) {
        if (context == null) {
            return false;
        }
        if (!enabled) {
            return false;
        }

        return DexContext.getInstance().init(context);
    }

}
