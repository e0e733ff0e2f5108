package com.privilin.hmcp.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.listeners.HmcpInputConnectionListener;

import java.lang.reflect.InvocationTargetException;

/**
 * Wraps the editor's input connection so key events can be intercepted by a listener and a soft
 * keyboard hide can be reported once per show.
 */
public class HmcpInputConnection extends InputConnectionWrapper {
    private static final String TAG = HmcpInputConnection.class.getSimpleName();
    private final Handler handler = new Handler();
    private HmcpInputConnectionListener listener;
    private HmIMEManager.HmKeyBoardListener mListener;
    private boolean isFinish;
    /**
     * Runs 300 ms after composing finishes; reports a hide only when the visible frame is back
     * near full screen, otherwise clears isFinish so a later finishComposingText can check again.
     */
    private final Runnable hideKeyboardRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (isNotCoverRootView()) {
                    uploadLog();
                    mListener.onKeyBoardHide();
                    // Cleared after one report, so later finishComposingText calls never post the
                    // check again and the hide fires at most once per listener.
                    mListener = null;
                } else {
                    isFinish = false;
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "isRealHide() Exception:" + e);
            }
        }
    };
    private final float initRootViewVisibleHeight;
    private Activity mActivity;
    private float currentRootViewVisibleHeight;

    /**
     * Constructs a new InputConnectionWrapper that delegates all calls
     * to <var>target</var>.
     *
     * @param target The target InputConnection to which all calls are delegated;
     *               this must not be `null`.
     * @param mutable Set to `true` if the wrapper should operate on a mutable
     *                copy of <var>target</var>, or `false` if <var>target</var>
     *                is known to be immutable.
     */
    public HmcpInputConnection(InputConnection target, boolean mutable, HmIMEManager.HmKeyBoardListener listener, Activity activity) {
        super(target, mutable);
        this.mListener = listener;
        this.mActivity = activity;
        // Captured once at construction; if mActivity is null here the baseline stays 0.
        initRootViewVisibleHeight = getRootViewVisibleHeight();
        LogUtils.i(TAG, "HmcpInputConnection：" + initRootViewVisibleHeight);
    }

    @Override
    public boolean finishComposingText() {
        LogUtils.i(TAG, "finishComposingText");
        boolean finishComposingText = super.finishComposingText();
        // isFinish keeps more than one delayed check from being queued while one is pending.
        if (!isFinish && mListener != null) {
            isFinish = true;
            handler.postDelayed(hideKeyboardRunnable, 300);
        }
        return finishComposingText;
    }

    @Override
    public boolean sendKeyEvent(KeyEvent event) {
        // A listener that returns true consumes the event; only false lets it reach the wrapped
        // connection.
        if (listener != null) {
            boolean result = listener.onSendKeyEvent(event);
            if (!result) {
                result = super.sendKeyEvent(event);
            }
            return result;
        } else {
            return super.sendKeyEvent(event);
        }
    }

    /**
     * To delete characters to be left of the current cursor
     */
    @Override
    public boolean deleteSurroundingText(int beforeLength, int afterLength) {
        // Any call with beforeLength 1, beforeLength 0 or afterLength 0 is turned into one DEL key
        // press and release per character before the cursor and one FORWARD_DEL per character
        // after it, instead of a text delete, so the receiver sees keys rather than an edit.
        if (beforeLength != 1 && afterLength != 0 && beforeLength != 0) {
            return super.deleteSurroundingText(beforeLength, afterLength);
        }
        for (int i = 0; i < beforeLength; i++) {
            sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        }
        for (int i = 0; i < afterLength; i++) {
            sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_FORWARD_DEL));
            sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_FORWARD_DEL));
        }
        return true;
    }

    public void setListener(HmcpInputConnectionListener listener) {
        this.listener = listener;
    }

    /**
     * Judging whether InputMethodService is covered by non-Input Panel
     */
    private boolean isNotCoverRootView() throws NoSuchFieldException, ClassNotFoundException,
            InvocationTargetException, IllegalAccessException, NoSuchMethodException {
        if (mActivity != null) {
            int height = mActivity.getWindowManager().getDefaultDisplay().getHeight();
            float currentRootViewVisibleHeight = getRootViewVisibleHeight();
            // Fraction of the display height not covered by the visible frame; for example, on a
            // 1920 px display a 1500 px frame gives 420 / 1920 ≈ 0.22, so the panel still counts
            // as covering.
            float coveredFraction = Math.abs(currentRootViewVisibleHeight - height) / height;
            LogUtils.i(TAG, currentRootViewVisibleHeight + "：isCoverRootView：" + coveredFraction);
            return coveredFraction < 0.2f;
        }
        // With no activity there is nothing to measure, so the panel is treated as hidden.
        return true;
    }

    /**
     * Cancels any pending hide check and drops the activity reference; after this the hide is
     * never reported.
     */
    public void clearHmKeyBoardListener() {
        handler.removeCallbacks(hideKeyboardRunnable);
        mListener = null;
        mActivity = null;
    }

    /**
     * Judging rootViewVisibleHeight change that means InputMethodService is closed
     */
    private boolean isRootViewVisibleHeightNotChange() {
        currentRootViewVisibleHeight = getRootViewVisibleHeight();
        LogUtils.i(TAG, "initRootViewVisibleHeight：" + initRootViewVisibleHeight + "---currentRootViewVisibleHeight：" + currentRootViewVisibleHeight);
        return initRootViewVisibleHeight == currentRootViewVisibleHeight;
    }

    /**
     * Returns 0 when there is no activity or the frame lookup throws.
     */
    private float getRootViewVisibleHeight() {
        float height = 0;
        try {
            if (mActivity != null) {
                View view = mActivity.getWindow().getDecorView();
                Rect rect = new Rect();
                view.getWindowVisibleDisplayFrame(rect);
                height = rect.height();
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "getRootViewVisibleHeight：" + e);
        }
        return height;
    }

    private void uploadLog() {
        String log = "initRootViewVisibleHeight：" +
                initRootViewVisibleHeight +
                "  currentRootViewVisibleHeight：" +
                currentRootViewVisibleHeight;
        CountlyUtil.recordEvent("12703", "finishComposingText：hide  log==" + log);
    }

}
