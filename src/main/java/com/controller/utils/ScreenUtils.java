package com.controller.utils;

import android.content.Context;
import android.content.res.Resources;

public class ScreenUtils {

    public static int dp2px(int dp) {
        // Adding 0.5 rounds to nearest for positive values: 3 dp at density 1.5 gives 5 px. System
        // resources ignore any app-level override.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(int dp, Context context) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
