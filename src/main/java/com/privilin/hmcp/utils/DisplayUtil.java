/*
 * Converts density-independent and scaled sizes to pixels using the shared ResourceManager's
 * resources, and reads the current screen rotation.
 */
package com.privilin.hmcp.utils;

import android.content.Context;
import android.content.res.Resources;
import android.view.WindowManager;

import com.privilin.hmcp.business.ResourceManager;

public class DisplayUtil {
    public static int getSystemDisplayRotation(Context context) {
        if (context == null) {
            // -1 marks a missing context; otherwise the result is one of the Surface rotation
            // constants.
            return -1;
        }
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return manager.getDefaultDisplay().getRotation();
    }

    /**
     * dp 2 px
     */
    public static int dp2px(Context context, int dp) {
        Resources resources = ResourceManager.getInstance().getResources();
        float density = resources.getDisplayMetrics().density;
        // The context argument is not used; for example, dp 16 at density 2.75 gives round(44.0) =
        // 44.
        return Math.round(dp * density);
    }

    /**
     * sp to px
     */
    public static int sp2px(Context context, int spValue) {
        Resources resources = ResourceManager.getInstance().getResources();
        float scaledDensity = resources.getDisplayMetrics().scaledDensity;
        // scaledDensity includes the user's font scale, so the same sp value yields more pixels
        // with larger system text.
        return Math.round(spValue * scaledDensity);
    }

}
