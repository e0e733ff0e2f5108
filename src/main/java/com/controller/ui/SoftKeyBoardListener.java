package com.controller.ui;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches the visible height of the activity window to tell when the soft keyboard shows or
 * hides.
 */
public class SoftKeyBoardListener {
    /**
     * All state is static, so one window is watched at a time; clear() resets it for the next
     * setListener.
     */
    private static View rootView;
    private static ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    private static OnSoftKeyBoardChangeListener listener;
    private static int screenHeight;
    private static int visibleHeight;
    private static boolean disableCallback;

    public interface OnSoftKeyBoardChangeListener {
        void keyBoardShow(int height);

        void keyBoardHide(int height);
    }

    public static void setListener(Activity activity, int height, OnSoftKeyBoardChangeListener changeListener) {
        listener = changeListener;
        screenHeight = height;
        rootView = activity.getWindow().getDecorView();
        // Zero means no baseline yet: the first layout only records the height and reports
        // nothing.
        visibleHeight = 0;
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                refreshHeight();
            }
        };
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    /**
     * Compares the visible height with the last one: a drop of more than a fifth of the screen is
     * the keyboard showing, a rise of as much is it hiding.
     */
    public static void refreshHeight() {
        if (rootView == null) {
            return;
        }
        Rect rect = new Rect();
        rootView.getWindowVisibleDisplayFrame(rect);
        int height = rect.height();
        if (visibleHeight == 0) {
            visibleHeight = height;
            return;
        }
        // Example: screenHeight 2000 gives a threshold of 400; a visible height dropping from 2000
        // to 1200 reports keyBoardShow(800).
        int threshold = screenHeight / 5;
        if (visibleHeight - height > threshold) {
            // With callbacks disabled the baseline still moves, so re-enabling does not report the
            // change that was missed.
            if (listener != null && !disableCallback) {
                listener.keyBoardShow(visibleHeight - height);
            }
            // The baseline moves only on a change past the threshold, so smaller changes are
            // measured against the old height.
            visibleHeight = height;
        } else if (height - visibleHeight > threshold) {
            if (listener != null && !disableCallback) {
                listener.keyBoardHide(height - visibleHeight);
            }
            visibleHeight = height;
        }
    }

    public static void setDisableCallback(boolean disable) {
        disableCallback = disable;
    }

    /**
     * disableCallback is not reset here and stays as last set.
     */
    public static void clear() {
        if (rootView != null && layoutListener != null) {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
        rootView = null;
        layoutListener = null;
        listener = null;
        visibleHeight = 0;
    }
}
