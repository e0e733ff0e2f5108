package com.draletro.lpestimate.util;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Blocking GET for small text resources; call it off the main thread.
 */
public class HttpUtil {
    /**
     * One shared client, so connections and threads are reused across calls; connect and read each
     * time out after 6 s.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(6000, TimeUnit.MILLISECONDS)
            .readTimeout(6000, TimeUnit.MILLISECONDS)
            .build();

    /**
     * @return the body text, or null when the request fails or is not successful
     */
    public static String get(String url) {
        // A malformed url throws IllegalArgumentException here; it is caught below and the call
        // returns null.
        Request request = new Request.Builder().get().url(url).build();
        // try-with-resources closes the response and frees its connection on every path.
        try (Response response = client.newCall(request).execute()) {
            // A non-2xx status returns null without a log line.
            if (response.isSuccessful() && response.body() != null) {
                // Reads the whole body into memory, which suits only small bodies.
                return response.body().string();
            }
        } catch (IOException | IllegalArgumentException e) {
            Logger.error("HttpUtil", "get " + url + " failed: " + e.getMessage());
        }
        return null;
    }
}
