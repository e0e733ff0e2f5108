package com.draletro.play.utils;

import android.view.MotionEvent;
import android.view.View;

import com.draletro.core.common.log.VIULogger;

public class TouchTracker {

    public static void track(View view, MotionEvent event) {
        // Only the first finger down and the final up are logged. The action prints as its int
        // code, and x, y are relative to the view.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN || event.getActionMasked() == MotionEvent.ACTION_UP) {
            VIULogger.water(VIULogger.DEBUG, "TouchTracker", "touch " + event.getActionMasked() + " (" + event.getX() + "," + event.getY()
                    + ") on " + view.getWidth() + "x" + view.getHeight());
        }
    }
}
