package com.velrinix.exception;

import android.content.Context;

import com.velrinix.exception.impl.ExceptionHandlerImpl;

/**
 * Static facade over one shared ExceptionHandlerImpl, so every caller in the process shares the
 * same catchers, observer and report settings.
 */
public class ExceptionHandler {
    private static final ExceptionHandlerImpl sInstance = new ExceptionHandlerImpl();

    /**
     *
     * @param context application context
     * @param nativeOptions native exception catcher options
     * @param javaOptions java exception catcher options
     * @param excObs exception observer
     */
    public static void init(Context context, NativeOptions nativeOptions, JavaOptions javaOptions, final ExceptionObserver excObs)
    {
        sInstance.init(context, nativeOptions, javaOptions, excObs);
    }

    /**
     * Has no effect until init has run, because the reporter is only created there.
     */
    public static void refreshReportConfig(String appId, String uuid, String flowId, String reportUrl, String sdkVer, int gid)
    {
        sInstance.refreshReportConfig(appId, uuid, flowId, reportUrl, sdkVer, gid);
    }

    public static void release()
    {
        sInstance.release();
    }

}
