/*
 * A plain View with no touch handling of its own; it logs its size each time it draws and can
 * switch between a translucent red background, which shows where it sits, and a transparent one.
 */
package com.controller.manager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.draletro.core.common.log.VIULogger;

public class TouchCaptureView extends View {
    private static String TAG = "GamePadManager.TouchCaptureView";

    public TouchCaptureView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        VIULogger.water(VIULogger.DEBUG, TAG, "onDraw touchView  w: " + getWidth() + " H: " + getHeight());
    }

    public void showTouchView(boolean isShow) {
        // An alpha of 50 out of 255 is roughly 20% opacity, so content underneath stays visible.
        if (isShow)
            this.setBackgroundColor(Color.argb(50, 255, 0, 0));
        else
            this.setBackgroundColor(Color.TRANSPARENT);
    }
}
