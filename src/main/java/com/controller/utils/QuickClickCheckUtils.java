package com.controller.utils;

import android.view.MotionEvent;
import android.view.View;

/**
 * Notes taps that follow each other within 300 ms on the same view.
 */
public class QuickClickCheckUtils {
    private static final long QUICK_CLICK_MS = 300;
    private static long lastDownTime;
    private static View lastView;
    private static boolean quickClick;

    public static boolean checkQuickClick(View view, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Example: downs at 1000 and 1250 ms on the same view give true. A down on another
            // view gives false.
            quickClick = view == lastView && event.getEventTime() - lastDownTime < QUICK_CLICK_MS;
            lastDownTime = event.getEventTime();
            lastView = view;
        }
        // Moves and ups return the value from the last down, so the whole gesture of a quick tap
        // reads true.
        return quickClick;
    }
}
