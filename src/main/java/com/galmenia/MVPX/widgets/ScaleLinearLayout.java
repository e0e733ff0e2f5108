package com.galmenia.MVPX.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 获得焦点时放大的 LinearLayout（按钮、菜单项）
 */
public class ScaleLinearLayout extends LinearLayout {

    private static final float FOCUS_SCALE = 1.1f;

    public ScaleLinearLayout(Context context) {
        super(context);
    }

    public ScaleLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        float scale = gainFocus ? FOCUS_SCALE : 1f;
        // At 1.1, a 100px-tall row draws 110px, 5px over each neighbour, and its layout bounds
        // stay the same. animate() reuses one animator, so focus changes cancel each other.
        animate().scaleX(scale).scaleY(scale).setDuration(200).start();
    }
}
