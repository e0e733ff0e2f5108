/*
 * Sends a crash report over HTTP. The text of the throwable becomes a report title,
 * AppReportManager wraps it into a JSON body, and the body is posted to the configured URL with
 * the shared OkHttp client on the network executor. The calling thread, usually the crashing one,
 * waits at most 500 ms for the outcome and only logs it.
 */
package com.draletro.core.exception;

import android.util.Log;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datareport.appreport.AppReportManager;
import com.draletro.play.config.NetApiConfig;
import com.draletro.play.utils.AppExecutors;
import com.draletro.play.utils.HttpClientHolder;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ExceptionReporter {

    private static ExceptionReporter instance;

    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    private ExceptionReporter() {
    }

    public static ExceptionReporter getInstance() {
        if (instance == null) {
            synchronized (ExceptionReporter.class) {
                if (instance == null) {
                    instance = new ExceptionReporter();
                }
            }
        }
        return instance;
    }

    /**
     * The request runs on the network executor because Android forbids network calls on the main
     * thread, and the crash may happen there. If the wait times out, the task keeps running, but
     * its result is dropped.
     */
    public void reportException(Thread thread, Throwable throwable) {
        Callable<String> reportTask = new Callable<String>() {
            @Override
            public String call() throws IOException {
                // The same number is placed at the start of the title and passed as the first
                // argument to buildSimpleReport. The title reads "1900999-exception-report="
                // followed by the printed throwable.
                final int pidStart = 1900999;
                StringBuilder sbTitle = new StringBuilder();
                sbTitle.append(pidStart).append("-exception-report=");
                sbTitle.append(VIULogger.toPrintText(throwable));
                final String title = sbTitle.toString();
                AppReportManager appReportManager = AppReportManager.getInstance();
                String postText = appReportManager.buildSimpleReport(pidStart, title, 0, "");
                String reportUrl = NetApiConfig.getInstance().getWaterUrl();
                Request request = new Request.Builder()
                        .url(reportUrl)
                        .post(RequestBody.create(JSON_MEDIA_TYPE, postText))
                        .build();
                HttpClientHolder httpClient = HttpClientHolder.getInstance();
                Response response = httpClient.getClient().newCall(request).execute();
                // The result is "true" only for a 2xx status. A network failure makes execute
                // throw IOException, which future.get wraps in an ExecutionException that the
                // catch below logs.
                String ret = (response != null && response.isSuccessful()) ? String.valueOf(true) : String.valueOf(false);
                // Closing the response frees its connection back to the client.
                if (response != null) {
                    response.close();
                }
                return ret;
            }
        };
        FutureTask<String> future = new FutureTask<String>(reportTask);
        AppExecutors.networkIO().execute(future);
        try {
            String result = future.get(500, TimeUnit.MILLISECONDS);
            Log.d("ExceptionReport", "Exception Report: " + result);
        } catch (Exception e) {
            VIULogger.water(VIULogger.WATER,"ExceptionReport", "FutureTask Exception: " + e.getMessage());
        }
    }

    public static void release() {
        synchronized (ExceptionReporter.class) {
            instance = null;
        }
    }
}
