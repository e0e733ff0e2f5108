package com.draletro.ui.util;

import android.app.Activity;

public class ActivityChecker {

    public static boolean isValid(Activity activity) {
        // Null, finishing and destroyed activities are all invalid.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
