package com.galmenia.MVPX.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 获得焦点时放大的 FrameLayout（按钮）
 */
public class ScaleFrameLayout extends FrameLayout {

    private static final float FOCUS_SCALE = 1.1f;

    public ScaleFrameLayout(Context context) {
        super(context);
    }

    public ScaleFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        float scale = gainFocus ? FOCUS_SCALE : 1f;
        // Scales 1.1 around the center: a 200px-wide view draws 220px, 10px past each side, and
        // layout is unchanged. A new call replaces the running animation.
        animate().scaleX(scale).scaleY(scale).setDuration(200).start();
    }
}
