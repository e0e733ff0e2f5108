/*
 * Connects the Java and native crash catchers to a reporter and to an optional observer supplied
 * by the caller. init stores the application context and starts the Java catcher only when its
 * options enable it. It always starts the native catcher and then creates the reporter.
 * refreshReportConfig has to run before anything is actually sent, because the reporter skips
 * sending while its URL or flow id is empty.
 */
package com.velrinix.exception.impl;

import android.content.Context;
import android.util.Log;

import com.velrinix.exception.ExceptionObserver;
import com.velrinix.exception.JavaOptions;
import com.velrinix.exception.NativeOptions;

public class ExceptionHandlerImpl {

    private ExceptionObserver mExceptionObserver;

    private JavaExceptionCatcher mJavaExc;
    private NativeExceptionCatcher mNativeExc;
    private ExceptionReporter mExcReporter;

    /**
     * Both catchers receive this internal observer. For each crash it logs the message, posts it
     * through the reporter, and then forwards it to the caller's observer if one was set. report
     * blocks on the HTTP call, so the caller is notified only after the post finishes.
     */
    private final ExceptionObserver mExcObserver = new ExceptionObserver() {
        @Override
        public void onSignalReceived(int sig, String excMsg) {
            Log.d("NativeException", "onSignalReceived:" + sig + ", excMsg=\n" + excMsg);
            mExcReporter.report(true, excMsg);
            if(mExceptionObserver != null)
                mExceptionObserver.onSignalReceived(sig, excMsg);
        }

        @Override
        public void onExceptionReceived(String excMsg) {
            Log.d("JavaException", "onExcReceived:\n" + excMsg);
            mExcReporter.report(false, excMsg);
            if(mExceptionObserver != null)
                mExceptionObserver.onExceptionReceived(excMsg);
        }
    };

    public void init(Context context, NativeOptions nativeOptions, JavaOptions javaOptions, ExceptionObserver excObs)
    {
        GlobalData.setContext(context);

        mExceptionObserver = excObs;

        if (javaOptions != null && javaOptions.isEnable()) {
            mJavaExc = new JavaExceptionCatcher();
            mJavaExc.init(javaOptions, mExcObserver);
        }

        // Unlike the Java catcher, this one is created even when nativeOptions is null or
        // disabled, and the options go to native code unchanged.
        mNativeExc = new NativeExceptionCatcher();
        mNativeExc.init(nativeOptions, mExcObserver);

        mExcReporter = new ExceptionReporter();
    }

    /**
     * Does nothing before init, because the reporter stays null until then.
     */
    public void refreshReportConfig(String appId, String uuid, String flowId, String reportUrl, String sdkVer, int gid) {
        if(mExcReporter != null)
            mExcReporter.refreshReportConfig(appId, uuid, flowId, reportUrl, sdkVer, gid);
    }

    /**
     * Only the catchers are released; the reporter and its config remain.
     */
    public void release()
    {
        if(mJavaExc != null)
            mJavaExc.release();
        if(mNativeExc != null)
            mNativeExc.release();
    }
}
