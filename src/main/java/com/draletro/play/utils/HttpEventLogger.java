package com.draletro.play.utils;

import com.draletro.core.datareport.appreport.AppReportDispatcher;
import com.draletro.core.datareport.appreport.ReportCode;

import java.io.IOException;

import okhttp3.Call;

public class HttpEventLogger extends HttpEventListener {
    private final ReportCode reportCode;

    /**
     * Always verbose. On failure it also posts the given report code with the name and error text.
     */
    public HttpEventLogger(String name, ReportCode reportCode) {
        super(name, true);
        this.reportCode = reportCode;
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        super.callFailed(call, ioe);
        AppReportDispatcher.getInstance().postReport(reportCode, name + " callFailed:" + ioe.getMessage());
    }
}
