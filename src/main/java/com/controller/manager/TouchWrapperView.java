/*
 * A RelativeLayout that logs its width and height after each measure, layout and draw pass, and
 * can switch its background between opaque blue and transparent so its bounds can be seen. Each
 * override calls the superclass first, so its layout behaviour matches a plain RelativeLayout.
 * getWidth and getHeight report the size from the last layout, so the measure log shows the
 * previous bounds, not the size just measured.
 */
package com.controller.manager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.RelativeLayout;

import com.draletro.core.common.log.VIULogger;

public class TouchWrapperView extends RelativeLayout {
    private static String TAG = "GamePadManager.TouchWrapperView";

    public TouchWrapperView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        VIULogger.water(VIULogger.DEBUG, TAG, "onMeasure RelativeLayout  w: " + getWidth() + " H: " + getHeight());

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        VIULogger.water(VIULogger.DEBUG, TAG, "onLayout RelativeLayout  w: " + getWidth() + " H: " + getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        VIULogger.water(VIULogger.DEBUG, TAG, "onDraw RelativeLayout  w: " + getWidth() + " H: " + getHeight());
    }

    public void showTouchWrapperView(boolean isShow) {
        // Unlike TouchCaptureView, the blue is fully opaque and hides any content drawn behind
        // this layout.
        if (isShow)
            this.setBackgroundColor(Color.rgb(0, 0, 255));
        else
            this.setBackgroundColor(Color.TRANSPARENT);
    }
}
