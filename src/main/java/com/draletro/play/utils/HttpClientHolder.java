package com.draletro.play.utils;

import java.util.concurrent.TimeUnit;

import okhttp3.EventListener;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public class HttpClientHolder {
    /**
     * Volatile so that the double-checked lock in getInstance publishes a fully built holder.
     */
    private static volatile HttpClientHolder instance;
    private final OkHttpClient defaultClient;

    private HttpClientHolder() {
        // Connect, read and write each time out after 10 seconds.
        defaultClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .build();
    }

    public static HttpClientHolder getInstance() {
        if (instance == null) {
            synchronized (HttpClientHolder.class) {
                if (instance == null) {
                    instance = new HttpClientHolder();
                }
            }
        }
        return instance;
    }

    /**
     * Both branches return the shared default client, so the scheme changes no setting.
     */
    public static OkHttpClient getClient(String url) {
        return url != null && url.startsWith("https") ? getInstance().getHttpsClient() : getInstance().getHttpClient();
    }

    /**
     * All the no-argument getters return the same default client.
     */
    public OkHttpClient getClient() {
        return defaultClient;
    }

    public OkHttpClient getDefaultClient() {
        return defaultClient;
    }

    public OkHttpClient getSecureClient() {
        return defaultClient;
    }

    public OkHttpClient getHttpClient() {
        return defaultClient;
    }

    public OkHttpClient getHttpsClient() {
        return defaultClient;
    }

    public OkHttpClient getDefaultHttpClient() {
        return defaultClient;
    }

    public OkHttpClient getDefaultHttpsClient() {
        return defaultClient;
    }

    public OkHttpClient getHttpClient(Interceptor interceptor, Interceptor networkInterceptor, EventListener eventListener) {
        return createClient(interceptor, networkInterceptor, eventListener);
    }

    public OkHttpClient getHttpsClient(Interceptor interceptor, Interceptor networkInterceptor, EventListener eventListener) {
        return createClient(interceptor, networkInterceptor, eventListener);
    }

    public OkHttpClient createClient(Interceptor interceptor, Interceptor networkInterceptor, EventListener eventListener) {
        // newBuilder shares the default client's connection pool and dispatcher, and each call
        // builds a new client. Null arguments are skipped.
        OkHttpClient.Builder builder = defaultClient.newBuilder();
        if (interceptor != null) {
            builder.addInterceptor(interceptor);
        }
        if (networkInterceptor != null) {
            builder.addNetworkInterceptor(networkInterceptor);
        }
        if (eventListener != null) {
            builder.eventListener(eventListener);
        }
        return builder.build();
    }
}
