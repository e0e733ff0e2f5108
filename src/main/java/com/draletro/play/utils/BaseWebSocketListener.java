/*
 * Builds a running text log of one WebSocket connection's lifecycle and reports it when the
 * connection ends. The constructor seeds the log with a tag, and onOpen starts the step clock.
 * onClosing, onClosed and onFailure each append a timed line, and the last two of these send the
 * whole log to the water logger and to AppReportDispatcher under the given ReportCode. Subclasses
 * inherit this bookkeeping.
 */
package com.draletro.play.utils;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datareport.appreport.AppReportDispatcher;
import com.draletro.core.datareport.appreport.ReportCode;
import com.draletro.core.network.http.WsEvent;
import com.draletro.core.utils.SystemUtils;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public abstract class BaseWebSocketListener extends WebSocketListener {

    private String logTag = "OKWssEvents";

    /**
     * Grows across the listener's life and is never cleared, so a second report repeats every
     * earlier step.
     */
    private String stepLog = "";
    private ReportCode reportType;
    public BaseWebSocketListener(String tag, ReportCode type) {
        stepLog = tag + "\n";
        this.reportType = type;
    }

    /**
     * Stays zero until onOpen sets it, so a step logged before onOpen shows the raw elapsed clock
     * value as its duration.
     */
    private long lastStepTime;

    /**
     * Returns one line holding the milliseconds since the previous step, then moves lastStepTime
     * to now; for example, steps at 1000 and 1250 report 250.
     */
    private String formatStep(String step, String info) {
        long now = SystemUtils.getElapsedMillis();
        long during = now - lastStepTime;

        String str = String.format("step %s, last step use time in ms %s: %s\n",
                step, during, info);

        lastStepTime = now;
        return str;


    }

    private void report() {
        VIULogger.water(VIULogger.WATER, logTag, stepLog);
        AppReportDispatcher.getInstance().postReport(reportType, stepLog);
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        stepLog = stepLog + formatStep(WsEvent.onClosed.toString(), " code : " + code + ", reason: " + reason);
        report();
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        stepLog = stepLog + formatStep(WsEvent.onClosing.toString(), " code : " + code + ", reason: " + reason);
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append("Throwable: [t = ").append(t.getMessage()).append("]");

        if (response != null) {
            stringBuilder.append(", response: [code = ").append(response.code()).append(", msg = ").append(response.message()).append("]");
        } else {
            stringBuilder.append(", response is NULL");
        }

        stepLog = stepLog + formatStep(WsEvent.onClosed.toString(), stringBuilder.toString());
        report();
    }


    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        lastStepTime = SystemUtils.getElapsedMillis();
        stepLog = stepLog + "step onOpen" + ", webSocket: " + webSocket + " response: " + response + "\n";

    }


}
