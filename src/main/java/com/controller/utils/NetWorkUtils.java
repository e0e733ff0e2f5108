package com.controller.utils;

import com.draletro.play.utils.AppExecutors;
import com.draletro.play.utils.HttpClientHolder;

import okhttp3.Request;
import okhttp3.Response;

/**
 * GET with a number of retries; the result comes back on the main thread.
 */
public class NetWorkUtils {
    private final int maxRetryTime;

    private NetWorkUtils(Builder builder) {
        this.maxRetryTime = builder.maxRetryTime;
    }

    public static class Builder {
        private int maxRetryTime;

        public Builder setMaxReTryTime(int maxRetryTime) {
            this.maxRetryTime = maxRetryTime;
            return this;
        }

        public NetWorkUtils build() {
            return new NetWorkUtils(this);
        }
    }

    /**
     * Each call ends in exactly one of onSuccess or onRetryError, always posted to the main
     * thread.
     */
    public void httpGetAysnc(final String url, final OnNetCallBack callBack) {
        AppExecutors.networkIO().execute(new Runnable() {
            @Override
            public void run() {
                String error = "";
                // maxRetryTime counts retries after the first try: 0 gives one attempt, 2 gives
                // three. There is no pause between attempts.
                for (int i = 0; i <= maxRetryTime; i++) {
                    try (Response response = HttpClientHolder.getClient(url).newCall(new Request.Builder().url(url).get().build()).execute()) {
                        if (response.isSuccessful() && response.body() != null) {
                            // The body is read here on the worker thread, because the response
                            // closes when the try block ends.
                            final String body = response.body().string();
                            AppExecutors.mainThread().execute(new Runnable() {
                                @Override
                                public void run() {
                                    callBack.onSuccess(body);
                                }
                            });
                            return;
                        }
                        // A non-success response is retried; only the error of the last attempt
                        // reaches the callback.
                        error = "http " + response.code();
                    } catch (Exception e) {
                        // getMessage can be null; String.valueOf turns it into the text "null".
                        error = String.valueOf(e.getMessage());
                    }
                }
                final String finalError = error;
                AppExecutors.mainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onRetryError(finalError);
                    }
                });
            }
        });
    }
}
