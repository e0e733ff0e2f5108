package com.privilin.hmcp.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

public class DialogUtils {

    /**
     * Whether a dialog may be shown on this context: its activity, if any, is not finishing or
     * destroyed.
     */
    public static boolean isContextValid(Context context) {
        // Unwraps wrappers until an Activity or a non-wrapper is reached, e.g. a themed wrapper
        // around an activity.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        // A context with no activity behind it counts as valid; only null is rejected.
        return context != null;
    }
}
