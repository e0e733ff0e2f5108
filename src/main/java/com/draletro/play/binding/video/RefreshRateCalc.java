package com.draletro.play.binding.video;

import android.app.Activity;
import android.view.Display;

public class RefreshRateCalc {

    /**
     * The display refresh rate in Hz, or 60 when no activity is attached.
     */
    public static float getRefreshRate(Activity activity) {
        if (activity == null) {
            return 60.0f;
        }
        Display display = activity.getWindowManager().getDefaultDisplay();
        return display.getRefreshRate();
    }
}
