package com.privilin.hmcp.utils;

import android.content.Context;

import com.privilin.hmcp.widgets.CountDownTimer;

import java.util.HashMap;
import java.util.Map;

/**
 * Named count-down timers of a session (e.g. "cidCacheTimer"), so any part can stop one by name.
 */
public class CountDownUtil {
    private static final String TAG = "CountDownUtil";
    /**
     * Shared by the whole process. Every access happens inside a synchronized static method,
     * because HashMap itself is not thread-safe.
     */
    private static final Map<String, CountDownTimer> TIMERS = new HashMap<>();

    public static synchronized void cancel(String name) {
        // The timer is removed before it is cancelled, so the name is free again. An unknown name
        // does nothing.
        CountDownTimer timer = TIMERS.remove(name);
        if (timer != null) {
            timer.cancel();
            LogUtils.d(TAG, "cancel " + name);
        }
    }

    /**
     * Stops the timer when the host (context) is stopping.
     */
    public static void cancel(String name, Context context) {
        // The context only appears in the log; the timer is stopped the same way as without it.
        LogUtils.d(TAG, "cancel " + name + " for " + context);
        cancel(name);
    }

    public static synchronized void cancelAll() {
        for (CountDownTimer timer : TIMERS.values()) {
            timer.cancel();
        }
        TIMERS.clear();
    }
}
