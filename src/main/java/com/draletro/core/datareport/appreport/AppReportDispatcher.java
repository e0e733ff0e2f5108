/*
 * Routes report codes to AppReportManager and the app listeners. Each public post method first
 * checks the code, then sets or clears the mutable fields on the ReportCode object and calls
 * dispatchReport. dispatchReport may swap an exit code for a no-network or background-error code,
 * logs the report, and either sends it at once or sends it on TaskExecutor, after GameFlowManager
 * accepts any exit code. Every code that passes the check is then added to reportedList, which
 * containsReport, removeReport and clearReports work on. addPendingReport holds codes, one per
 * reportCode, until flushPendingReports posts them all.
 */
package com.draletro.core.datareport.appreport;

import android.text.TextUtils;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.gameFlow.GameFlowManager;
import com.draletro.core.helper.APPListenerHelper;
import com.draletro.play.utils.NetWorkUtils;
import com.draletro.play.utils.TaskExecutor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class AppReportDispatcher {
    /**
     * Plain list, unlike reportedList; it holds deferred codes with no duplicate reportCode
     * values.
     */
    private List<ReportCode> pendingList;
    private static volatile AppReportDispatcher instance = null;
    /**
     * Gets the code that was passed to a post method, even when dispatchReport swapped it or
     * cancelled it; the same code can appear more than once.
     */
    private final List<ReportCode> reportedList =  Collections.synchronizedList(new ArrayList<ReportCode>());

    private AppReportDispatcher(){
        pendingList = new ArrayList<>();
    }

    /**
     * Double-checked locking; the volatile instance makes sure other threads see a fully built
     * dispatcher.
     */
    public static AppReportDispatcher getInstance() {
        if (instance==null) {
            synchronized (AppReportDispatcher.class) {
                if (instance==null) {
                    instance = new AppReportDispatcher();
                }
            }
        }
        return instance;
    }

    /**
     * When quickReport is true the report goes straight to reportNow, with no exit-state check and
     * no listener notification. Otherwise an exit report is sent only while a game flow runs, and
     * the send runs on TaskExecutor.
     */
    private void dispatchReport(final ReportCode code, final String codeMsg, boolean quickReport){
        if (code == null) {
            return;
        }
        String message;
        // A non-null result replaces the code for logging, sending and listeners, but reportedList
        // still gets the original code.
        ReportCode newCode = resolveStatusReport(code);
        ReportCode report = code;
        if (newCode != null) {
            report = newCode;
            // The swapped message leaves out codeMsg, because resolveStatusReport already put the
            // old code's message into the debug text.
            message = "post report[new]:" + report.reportCodeMsg();
        }else{
            message = "post report:" + code.reportCodeMsg(codeMsg);
        }
        VIULogger.water(VIULogger.WATER, AppReportManager.reportWaterTag, report.errCode(), message);
        if (quickReport) {
            AppReportManager.getInstance().reportEvent(report.reportCode(), report.reportCodeMsg(codeMsg), report.errCode(), report.mReportCodeParams);
            return;
        }
        // Non-exit codes skip startRelease. An exit code is sent only if startRelease returns
        // true; otherwise it is just logged as cancelled.
        if (!report.bExitApp() || GameFlowManager.getInstance().startRelease(report)){
            // Effectively final copy for the Runnable, because report is reassigned above.
            final ReportCode copy  = report;
            TaskExecutor.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    AppReportManager.getInstance().reportEvent(copy.reportCode(),copy.reportCodeMsg(codeMsg),copy.errCode(),copy.mReportCodeParams);
                }
            });
            // Only non-exit codes with a non-zero errCode reach listeners from here, so on this
            // path the release branch of notifyListeners is never taken.
            if (!report.bExitApp() && report.errCode() != 0) {
                notifyListeners(APPListenerHelper.getInstance(), report);
            }
        } else {
            VIULogger.water(VIULogger.ERROR, AppReportManager.reportWaterTag, "[CANCEL] " + message);
        }
    }

    /**
     * Only exit codes are swapped. No network wins first; otherwise a background connection plus
     * an error code gives the stop-error code. The old message is written onto the returned static
     * code object, so every later use of that object sees it.
     */
    private ReportCode resolveStatusReport(ReportCode code){
        //如果网路异常 修改上报的code
        if (!NetWorkUtils.isNetworkAvailable() && code.bExitApp()){
            ReportCode reportCode =  ReportCode.CODE_STREAM_END_NO_NETWORK;
            reportCode.mReportCodeDebugMsg = "oldEvent:" +  code.reportCodeMsg();
            return reportCode;
        }

        if( DataCenter.getInstance().getConnectionInfo().isOnBack() && code.bExitApp() && code.isInError()) {
            ReportCode reportCode =  ReportCode.CODE_APP_STATUS_ON_STOP_ERROR;
            reportCode.mReportCodeDebugMsg = "oldEvent:" +  code.reportCodeMsg();
            return reportCode;
        }

        return null;
    }

    public void clearReports(){
        reportedList.clear();
        VIULogger.water(VIULogger.DEBUG, AppReportManager.reportWaterTag, "clear");
    }
    /**
     * Matching is by reportCode value. On a match the incoming object is dropped and only its
     * debug message is copied onto each stored match.
     */
    public void addPendingReport(ReportCode code){
        if(pendingList == null){
            pendingList = new ArrayList<>();
        }

        boolean hasSameReport = false;
        for (int i = 0; i < pendingList.size(); i++) {
            ReportCode oldCode = pendingList.get(i);
            if (oldCode.reportCode() == code.reportCode()){
                hasSameReport = true;
                oldCode.setCodeDebugMsg(code.mReportCodeDebugMsg);
            }
        }
        if (!hasSameReport) {
            pendingList.add(code);
        }
    }

    public void postReport(ReportCode code,String codeMsg){
        postReportWithValues(code, codeMsg,0,0,"",0);
    }

    /**
     * Every per-report field is overwritten, so values from an earlier post of the same reused
     * code object don't carry over. A null code or a reportCode of 0 is logged and dropped.
     */
    public void postReportWithValues(ReportCode code,String codeMsg,int appValue1,int appValue2, String reportCodeMsg, long startTime){
        if (code == null || code.reportCode() == 0){
            VIULogger.water(VIULogger.ERROR, AppReportManager.reportWaterTag, "post report:code is null or reportcode is 0,debugMsg:" + codeMsg);
            return;
        }

        code.mAppExParams = null;
        code.mAppValue1 = appValue1;
        code.mAppValue2 = appValue2;
        code.mReportCodeDebugMsg = codeMsg;
        code.mReportCodeParams = reportCodeMsg;
        code.mStartTimeMS = startTime;
        dispatchReport(code,codeMsg,false);

        reportedList.add(code);
    }

    /**
     * Only the extra params and the debug message are set; the values, params and start time keep
     * whatever the last post of this object left. Non-empty exParams make notifyListeners use the
     * string status callback.
     */
    public void postReportWithExParams(ReportCode code,String codeMsg,String exParams){
        if (code == null || code.reportCode() == 0){
            VIULogger.water(VIULogger.ERROR, AppReportManager.reportWaterTag, "post report:code is null or reportcode is 0,debugMsg:" + codeMsg);
            return;
        }

        code.mAppExParams = exParams;
        code.mReportCodeDebugMsg = codeMsg;
        dispatchReport(code,codeMsg,false);

        reportedList.add(code);
    }

    /**
     * flag becomes quickReport, so true sends synchronously and skips the exit check and the
     * listeners; all fields are cleared first.
     */
    public void postReportWithFlag(ReportCode code,boolean flag){
        if (code == null || code.reportCode() == 0){
            VIULogger.water(VIULogger.ERROR, AppReportManager.reportWaterTag, "post report:code is null or reportcode is 0,debugMsg:");
            return;
        }

        code.mAppExParams = null;
        code.mAppValue1 = 0;
        code.mAppValue2 = 0;
        code.mReportCodeDebugMsg = "";
        code.mReportCodeParams = "";
        code.mStartTimeMS = 0;
        dispatchReport(code,"",flag);

        reportedList.add(code);
    }

    public void notifyListeners(APPListenerHelper eventListener, ReportCode code) {
        if (code == null || code.errCode() == 0 || eventListener == null) {
            return;
        }

        // Error takes priority over status. For an exit code the release callback fires as well as
        // one of these.
        if (code.isInError()){
            eventListener.dispatchOnPlayErrorListener(code.errCode(),code.reportCode(),code.errCodeMsg());
        } else if (code.isInStatus()){
            if(!TextUtils.isEmpty(code.mAppExParams)){
                eventListener.dispatchOnPlayStatusListener(code.errCode(),code.reportCode(),code.mAppExParams);
            }else{
                eventListener.dispatchOnPlayStatusListener(code.errCode(), code.mAppValue1, code.mAppValue2, code.reportCode(), code.errCodeMsg());
            }
        }

        if (code.bExitApp()){
            eventListener.dispatchOnPlayReleasedListener(code.errCode(),code.reportCode(),code.isInError(),code.errCodeMsg());
        }
    }

    /**
     * Matches by reportCode value. Any exception during the scan is printed and the method returns
     * false.
     */
    public boolean containsReport(ReportCode code){
        if (reportedList.size() == 0 || code == null)
            return false;

        try {
            for(int k = 0; k < reportedList.size(); k++) {
                ReportCode item = reportedList.get(k);
                if(item.reportCode() == code.reportCode()){
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void flushPendingReports(){
        if (pendingList == null || pendingList.size() == 0){
            return;
        }

        for (int i = 0; i < pendingList.size(); i++) {
            ReportCode code = pendingList.get(i);
            if (code != null){
                // postReport overwrites the stored values and also adds each code to reportedList.
                postReport(code,code.mReportCodeDebugMsg);
            }
        }

        pendingList.clear();
    }

    public void postReportDefault(ReportCode code){
        postReportWithValues(code,"",0,0,"",0);
    }

    /**
     * Sends two reports, each picked from two flags: for example, GSM ready but BE not gives
     * CODE_READY_RENDER_GSM, and neither gives the NONE code.
     */
    public void postRenderAndStreamStatus(){
        boolean rendered_Gamepad_Stimulate = DataCenter.getInstance().getLsSession().isReadyRenderGsm();
        boolean rendered_Browser = DataCenter.getInstance().getLsSession().isReadyRenderBe();

        ReportCode msg = ReportCode.CODE_READY_RENDER_NONE;
        if (rendered_Gamepad_Stimulate && rendered_Browser) {
            msg = ReportCode.CODE_READY_RENDER_GSM_BE;
        } else if (rendered_Gamepad_Stimulate) {
            msg = ReportCode.CODE_READY_RENDER_GSM;
        } else if (rendered_Browser) {
            msg = ReportCode.CODE_READY_RENDER_BE;
        }
        postReportDefault(msg);

        boolean end_gamepad_stimulate = DataCenter.getInstance().getLsSession().isEndStreamGsm();
        boolean end_Browser = DataCenter.getInstance().getLsSession().isEndStreamBe();
        msg = ReportCode.CODE_END_STREAM_NONE;
        if (end_gamepad_stimulate && end_Browser) {
            msg = ReportCode.CODE_END_STREAM_GSM_BE;
        } else if (end_gamepad_stimulate) {
            msg = ReportCode.CODE_END_STREAM_GSM;
        } else if (end_Browser) {
            msg = ReportCode.CODE_END_STREAM_BE;
        }
        postReportDefault(msg);
    }

    public void removeReport(ReportCode code){
        if (reportedList.size() == 0 || code == null)
            return;

        Iterator<ReportCode> it = reportedList.iterator();
        while (it.hasNext()){
            ReportCode temp = it.next();
            // Removes only the first match; other entries with the same reportCode stay.
            if(temp.reportCode() == code.reportCode()){
                it.remove();
                break;
            }
        }
    }

    /**
     * Stops the report sending threads of the session; queued reports stay cached for the next
     * start.
     */
    public void stop() {
        AppReportManager.getInstance().interruptReportThreads();
    }
}
