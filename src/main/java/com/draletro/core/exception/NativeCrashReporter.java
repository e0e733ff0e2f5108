/*
 * Sets up native crash capture through the velrinix ExceptionHandler, limited to one named shared
 * library, and then applies a report configuration. updateReportConfig replaces that configuration
 * later with caller-supplied values, and release shuts the handler down.
 */
package com.draletro.core.exception;

import android.content.Context;
import android.util.Log;

import com.velrinix.exception.ExceptionHandler;
import com.velrinix.exception.NativeOptions;
import com.draletro.play.config.NetApiConfig;

public class NativeCrashReporter {

    private static NativeCrashReporter instance;

    private NativeCrashReporter() {
    }

    public static NativeCrashReporter getInstance() {
        if (instance == null) {
            synchronized (TouchEventMonitor.class) {
                if (instance == null) {
                    instance = new NativeCrashReporter();
                }
            }
        }
        return instance;
    }

    public void init(Context appContext) {
        NativeOptions options = NativeOptions.create()
                .setEnable(true)
                .setDeliverException(true)
                .setTargetLibs(new String[]{"libxrtc_router.so"});
        // init must run before refreshReportConfig, so the handler exists when the configuration
        // is applied.
        ExceptionHandler.init(appContext, options, null, null);
        try {
            // A rejected configuration is only printed, so init still completes with capture
            // enabled.
            ExceptionHandler.refreshReportConfig("YOUR_APP_ID", "YOUR_UUID", "YOUR_FLOW_ID",
                        NetApiConfig.fixedHost("http://report.example:18094/v1/client/report"), "v1.0", 60);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * All parameters are logged at warn level before they are applied. Failures are printed and
     * not rethrown, so a caller never sees an error.
     */
    public void updateReportConfig(String appid, String uuid, String flowId, String reportUrl, String sdkVer, int gid) {
        Log.w("LightChecker", "refreshReportConfig: appid:" + appid + ",uuid:" + uuid + ",flow_id:"
                 + flowId + ",reportUrl:" + reportUrl +",sdkVersion:" + sdkVer +",gid:" + gid);
        try {
            ExceptionHandler.refreshReportConfig(appid, uuid, flowId, reportUrl, sdkVer, gid);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void release(){
        ExceptionHandler.release();
    }
}
