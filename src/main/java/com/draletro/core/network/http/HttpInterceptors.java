package com.draletro.core.network.http;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datareport.appreport.AppReportDispatcher;
import com.draletro.core.datareport.appreport.ReportCode;
import com.draletro.play.utils.ReportUtils;

import java.io.IOException;

import okhttp3.Connection;
import okhttp3.Interceptor;

/**
 * Network interceptors that report which address each attempt of an HTTP call connected to.
 */
public class HttpInterceptors {
    public static Interceptor create(final String tag, final ReportCode code) {
        return new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                // Null in an application interceptor. As a network interceptor this runs once per
                // attempt, so retries and redirects report again.
                Connection connection = chain.connection();
                String address = connection == null ? "" : String.valueOf(connection.route().socketAddress());
                VIULogger.water(VIULogger.WATER, tag, "connected " + address);
                // Reported before proceeding, so the address shows even if the attempt then fails.
                AppReportDispatcher.getInstance().postReport(code, ReportUtils.buildReport(",address:" + address, "connectEnd"));
                return chain.proceed(chain.request());
            }
        };
    }
}
