package com.draletro.core.network.http;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datareport.appreport.AppReportDispatcher;
import com.draletro.core.datareport.appreport.ReportCode;
import com.draletro.play.utils.ReportUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Application interceptors that report the steps of one HTTP call (start, reply, failure) under
 * the caller's report code.
 */
public class NetworkInterceptors {
    /**
     * As an application interceptor it runs once per call, however many attempts OkHttp makes
     * underneath.
     */
    public static Interceptor create(final String tag, final ReportCode code) {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                long startTime = System.currentTimeMillis();
                VIULogger.water(VIULogger.WATER, tag, "callStart " + request.url());
                AppReportDispatcher.getInstance().postReport(code, ReportUtils.buildReport(",url:" + request.url(), "callStart"));
                try {
                    Response response = chain.proceed(request);
                    // spend ends when the response headers arrive; reading the body is not
                    // counted.
                    AppReportDispatcher.getInstance().postReport(code, ReportUtils.buildReport(",code:" + response.code()
                            + ",spend:" + (System.currentTimeMillis() - startTime) + "ms", "callEnd"));
                    return response;
                } catch (IOException e) {
                    VIULogger.water(VIULogger.ERROR, tag, "callFailed " + e);
                    AppReportDispatcher.getInstance().postReport(code, ReportUtils.buildReport(",exception:" + e, "callFailed"));
                    // Rethrown so the caller still sees the failure; only IOExceptions are
                    // reported as callFailed.
                    throw e;
                }
            }
        };
    }
}
