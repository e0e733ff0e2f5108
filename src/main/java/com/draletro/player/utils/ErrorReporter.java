/*
 * Classifies a streaming start-up error message into a report code and posts it through
 * AppReportDispatcher. The single instance is created lazily by getInstance and reused afterwards.
 * reportError appends the error code and the current LS session host IP and port segment from
 * DataCenter to the message. It then matches the combined text against a fixed list of substrings.
 * The first match decides the code, and anything unmatched falls back to the HTTPS failure code.
 */
package com.draletro.player.utils;

import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.datareport.appreport.AppReportDispatcher;
import com.draletro.core.datareport.appreport.ReportCode;

public class ErrorReporter {
    /**
     * Assigned only by getInstance, on its first call.
     */
    private static ErrorReporter instance;

    public static ErrorReporter getInstance() {
        if (instance == null) {
            instance = new ErrorReporter();
        }
        return instance;
    }

    /**
     * 上报错误
     */
    public void reportError(String msg, long errCode) {
        // A null msg becomes the text "null" through string concatenation, so the method still
        // reports. Example: msg "Server is currently busy" with errCode 503 starts the report as
        // "Server is currently busy, errcode:503".
        String reportMsg = msg + ", errcode:" + errCode;
        // Both lookups call methods on the result of getLsSession() directly, so DataCenter must
        // already hold a session when this runs. The appended host IP and port segment become part
        // of the text matched below.
        reportMsg += ", ip:" + DataCenter.getInstance().getLsSession().getLsHostIp() + " portSeg:" + DataCenter.getInstance().getLsSession().getPortSeg();
        if (reportMsg == null) {
            return;
        }

        // Checks run top to bottom and stop at the first hit, so order matters: a message
        // mentioning both a stream establishment and an initialization failure is reported with
        // the establishment code. Matching is case-sensitive and runs on the whole combined text,
        // including the appended IP and port segment.
        if (reportMsg.contains("control stream establishment")) {
            AppReportDispatcher.getInstance().postReport(ReportCode.CODE_START_STREAM_CONTROL_ESTBLISH_FAILED, reportMsg);
        } else if (reportMsg.contains("audio stream establishment")) {
            AppReportDispatcher.getInstance().postReport(ReportCode.CODE_START_STREAM_AUDIO_ESTBLISH_FAILED, reportMsg);
        } else if (reportMsg.contains("video stream establishment")) {
            AppReportDispatcher.getInstance().postReport(ReportCode.CODE_START_STREAM_VIDEO_ESTBLISH_FAILED, reportMsg);
        } else if (reportMsg.contains("input stream establishment")) {
            AppReportDispatcher.getInstance().postReport(ReportCode.CODE_START_STREAM_INPUT_ESTBLISH_FAILED, reportMsg);
        } else if (reportMsg.contains("Cannot configure streamer")) {
            AppReportDispatcher.getInstance().postReport(ReportCode.CODE_START_STREAM_CANNOT_CONFIGUE_STREAMER_FAILED, reportMsg);
        } else if (reportMsg.contains("Nvstreamer initialization failed")) {
            AppReportDispatcher.getInstance().postReport(ReportCode.CODE_START_STREAM_NVSTREAMER_INIT_FAILED, reportMsg);
        } else if (reportMsg.contains("control stream initialization")) {
            AppReportDispatcher.getInstance().postReport(ReportCode.CODE_START_STREAM_CONTORL_INIT_FAILED, reportMsg);
        } else if (reportMsg.contains("video stream initialization")) {
            AppReportDispatcher.getInstance().postReport(ReportCode.CODE_START_STREAM_VIDEO_INIT_FAILED, reportMsg);
        } else if (reportMsg.contains("audio stream initialization")) {
            AppReportDispatcher.getInstance().postReport(ReportCode.CODE_START_STREAM_AUDIO_INIT_FAILED, reportMsg);
        } else if (reportMsg.contains("input stream initialization")) {
            AppReportDispatcher.getInstance().postReport(ReportCode.CODE_START_STREAM_INPUT_INIT_FAILED, reportMsg);
        } else if (reportMsg.contains("platform initialization")) {
            AppReportDispatcher.getInstance().postReport(ReportCode.CODE_START_STREAM_PLATFORM_INIT_FAILED, reportMsg);
        } else if (reportMsg.contains("name resolution")) {
            AppReportDispatcher.getInstance().postReport(ReportCode.CODE_START_STREAM_NAME_RESOLUTION_FAILED, reportMsg);
        } else if (reportMsg.contains("RTSP handshake")) {
            AppReportDispatcher.getInstance().postReport(ReportCode.CODE_START_STREAM_RTSP_HANDSHEKE_FAILED, reportMsg);
        } else if (reportMsg.contains("start app failed")) {
            AppReportDispatcher.getInstance().postReport(ReportCode.CODE_START_STREAM_START_APP_FAILED, reportMsg);
        } else if (reportMsg.contains("Cannot launch the game as it's been started locally")) {
            AppReportDispatcher.getInstance().postReport(ReportCode.CODE_START_STREAM_START_LOCALLY_FAILED, reportMsg);
        } else if (reportMsg.contains("Streamer could not be initialized.")) {
            AppReportDispatcher.getInstance().postReport(ReportCode.CODE_START_STREAM_STREAMER_FAILED, reportMsg);
        } else if (reportMsg.contains("SSL handshake timed out")) {
            AppReportDispatcher.getInstance().postReport(ReportCode.CODE_START_STREAM_SSL_HANDSHAKE_TIMEOUT, reportMsg);
        } else if (reportMsg.contains("failed to connect to") || reportMsg.contains("connect timed out")) {
            AppReportDispatcher.getInstance().postReport(ReportCode.CODE_START_STREAM_CONNECT_FAILED, reportMsg);
        } else if (reportMsg.contains("Server is currently busy")) {
            AppReportDispatcher.getInstance().postReport(ReportCode.CODE_START_STREAM_SERVER_BUSY_FAILED, reportMsg);
        } else if (reportMsg.contains("Cannot find the requested game")) {
            AppReportDispatcher.getInstance().postReport(ReportCode.CODE_START_STREAM_CANNOT_FIND_GAME_FAILED, reportMsg);
        } else if (reportMsg.contains("URISyntaxException")) {
            AppReportDispatcher.getInstance().postReport(ReportCode.CODE_START_STREAM_URI_EXCEPTION, reportMsg);
        } else if (reportMsg.contains("Connection closed by peer")) {
            AppReportDispatcher.getInstance().postReport(ReportCode.CODE_START_STREAM_CONNECTION_CLOSE_BY_PEER, reportMsg);
        } else if (reportMsg.contains("launch http execute exception,")) {
            AppReportDispatcher.getInstance().postReport(ReportCode.CODE_START_STREAM_LAUNCH_IO_FAILED, reportMsg);
        } else {
            AppReportDispatcher.getInstance().postReport(ReportCode.CODE_START_STREAM_HTTPS_FAILED, reportMsg);
        }
    }
}
