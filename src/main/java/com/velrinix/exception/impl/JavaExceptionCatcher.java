package com.velrinix.exception.impl;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

import com.velrinix.exception.ExceptionObserver;
import com.velrinix.exception.JavaOptions;

/**
 * Installs an uncaught-exception handler. An exception whose stack trace names one of the target
 * packages (any exception when none is set) goes to the observer; it is then handed on to the
 * previous handler when the options say to deliver it.
 */
public class JavaExceptionCatcher implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "JavaException";

    private JavaOptions mOptions;
    private ExceptionObserver mExcObserver;
    private Thread.UncaughtExceptionHandler mPreviousHandler;

    public void init(JavaOptions options, ExceptionObserver excObs) {
        mOptions = options;
        mExcObserver = excObs;
        // The previous handler is kept so release can restore it and exceptions can still be
        // handed on to it.
        mPreviousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public void release() {
        // Restores only while this is still the default, so a handler installed later is not
        // overwritten.
        if (Thread.getDefaultUncaughtExceptionHandler() == this) {
            Thread.setDefaultUncaughtExceptionHandler(mPreviousHandler);
        }
        mExcObserver = null;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        String excMsg = getStackTrace(throwable);
        // Read once into a local so a concurrent release cannot null it between the check and the
        // call.
        ExceptionObserver observer = mExcObserver;
        if (observer != null && isTargetException(excMsg)) {
            // An observer failure is only logged, so it cannot keep the exception from the
            // previous handler.
            try {
                observer.onExceptionReceived(excMsg);
            } catch (Exception e) {
                Log.e(TAG, "report exception failed: " + e);
            }
        }
        if (mOptions != null && mOptions.isDeliverException() && mPreviousHandler != null) {
            mPreviousHandler.uncaughtException(thread, throwable);
        }
    }

    private boolean isTargetException(String excMsg) {
        String[] targets = mOptions == null ? null : mOptions.getTargetPackage();
        // No target packages means every exception is reported.
        if (targets == null || targets.length == 0) {
            return true;
        }
        for (String target : targets) {
            // A substring match on the whole trace, so a package named in any frame or message
            // matches.
            if (target != null && excMsg.contains(target)) {
                return true;
            }
        }
        return false;
    }

    private static String getStackTrace(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
