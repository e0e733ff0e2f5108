package com.privilin.hmcp.utils;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Looper;
import android.util.Log;

import com.privilin.hmcp.business.WebSocketInstanceType;
import com.privilin.hmcp.countly.CountlyUtil;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.regex.Pattern;

public class Utils {
    private static final String TAG = "Utils";
    private static final String COUNTLY_MESSAGE_PREFIX = "countly:";
    private static final Pattern IPV4 = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");

    /**
     * A statistics message from the instance ("countly:" + event text) is recorded and consumed;
     * returns whether the message was one.
     */
    public static boolean countlyMessage(WebSocketInstanceType type, String message) {
        if (message == null || !message.startsWith(COUNTLY_MESSAGE_PREFIX)) {
            return false;
        }
        CountlyUtil.recordEvent(String.valueOf(type), message.substring(COUNTLY_MESSAGE_PREFIX.length()));
        return true;
    }

    public static String exceptionStackTrace(Exception e) {
        return Log.getStackTraceString(e);
    }

    /**
     * The resumed activity of this process, or null when there is none.
     */
    public static Activity getTopActOrNull() {
        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
            Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            Map<?, ?> activities = (Map<?, ?>) activitiesField.get(activityThread);
            if (activities == null) {
                return null;
            }
            for (Object record : activities.values()) {
                Class<?> recordClass = record.getClass();
                Field pausedField = recordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                if (!pausedField.getBoolean(record)) {
                    Field activityField = recordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    return (Activity) activityField.get(record);
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "getTopActOrNull: " + e);
        }
        return null;
    }

    public static boolean isInMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static boolean isIpv4Address(String address) {
        return address != null && IPV4.matcher(address).matches();
    }

    public static boolean isTV() {
        int uiMode = Resources.getSystem().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK;
        return uiMode == Configuration.UI_MODE_TYPE_TELEVISION;
    }
}
