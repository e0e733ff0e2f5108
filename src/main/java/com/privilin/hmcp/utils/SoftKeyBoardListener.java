package com.privilin.hmcp.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches an activity's visible height to tell when the soft keyboard shows, hides, or floats
 * (a keyboard that takes only a small strip of the window).
 */
public class SoftKeyBoardListener {
    private static final int FLOAT_KEYBOARD_MAX_HEIGHT = 200;

    private static View sRootView;
    private static ViewTreeObserver.OnGlobalLayoutListener sLayoutListener;

    public interface OnSoftKeyBoardChangeListener {
        void keyBoardShowHeight(int height);

        void keyBoardFlowMode();

        void keyBoardHide();
    }

    /**
     * Replaces the listener; null stops watching.
     */
    public static void setListener(Activity activity, final OnSoftKeyBoardChangeListener listener) {
        if (sRootView != null && sLayoutListener != null) {
            sRootView.getViewTreeObserver().removeOnGlobalLayoutListener(sLayoutListener);
        }
        sRootView = null;
        sLayoutListener = null;
        if (activity == null || listener == null) {
            return;
        }
        final View rootView = activity.getWindow().getDecorView();
        sLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            private int mKeyboardHeight;

            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                rootView.getWindowVisibleDisplayFrame(rect);
                int keyboardHeight = Math.max(0, rootView.getHeight() - rect.bottom);
                if (keyboardHeight == mKeyboardHeight) {
                    return;
                }
                mKeyboardHeight = keyboardHeight;
                if (keyboardHeight == 0) {
                    listener.keyBoardHide();
                } else if (keyboardHeight < FLOAT_KEYBOARD_MAX_HEIGHT) {
                    listener.keyBoardFlowMode();
                } else {
                    listener.keyBoardShowHeight(keyboardHeight);
                }
            }
        };
        sRootView = rootView;
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(sLayoutListener);
    }
}
