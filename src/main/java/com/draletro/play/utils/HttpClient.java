/*
 * Wraps OkHttp for GET and JSON POST requests with optional retries, in blocking and callback
 * forms. Each request first builds a Call: the URL prefix picks an HTTP or HTTPS base client from
 * HttpClientHolder. That client is then copied with this instance's timeouts, event listener,
 * optional dispatcher executor and DNS. The blocking get and getWithRetry run the Call on the
 * caller's thread, while postAsync and getAsync enqueue it and answer through HttpCallback. All
 * request methods share one retryCount field and retry by calling themselves again.
 */
package com.draletro.play.utils;

import android.text.TextUtils;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datareport.appreport.AppReportManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dispatcher;
import okhttp3.Dns;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class HttpClient<T> {

    private static String logTag = "NetWorkRetryUtils";
    /**
     * Total attempts a request may make, counting the first; 0 (the builder default) and 1 both
     * mean no retry.
     */
    private int maxRetries;
    /**
     * Shared by every request method on this instance and reset to 0 when a request gives up, so
     * overlapping requests count against the same budget.
     */
    private int retryCount;
    public int defaultReadTimeout = 6;
    /**
     * Given in seconds; it is the connect timeout for every call and also the read timeout for GET
     * calls.
     */
    private int connectTimeout;
    public static ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * When set, each built call gets a new Dispatcher on this executor, so enqueued calls and
     * their callbacks run on its threads.
     */
    private ExecutorService dispatchExecutor;
    private Dns dns;
    private Interceptor appInterceptor;
    private Interceptor networkInterceptor;
    private int requestCounter;
    /**
     * Overwritten by every buildPostCall and buildGetCall with the base client for that URL's
     * scheme.
     */
    private OkHttpClient client;
    private boolean allowInsecure;

    /**
     * Keyed by the postAsync callback object. The entry is removed on response or on failure.
     */
    private final ConcurrentHashMap<Callback, CallRecord> pendingCalls = new
            ConcurrentHashMap<>();

    /**
     * Bookkeeping for one in-flight postAsync call: a tag of the form http_post_N and the
     * wall-clock start time in milliseconds.
     */
    private class CallRecord {
        public String tag;
        public long startTime;

        CallRecord(String tag, long startTime) {
            this.tag = tag;
            this.startTime = startTime;
        }
    }


    public HttpClient(HttpRequestBuilder builder) {
        this.maxRetries = builder.maxRetries;
        this.connectTimeout = builder.connectTimeout;
        this.dispatchExecutor = builder.executor;
        this.dns = builder.dns;
        this.appInterceptor = builder.appInterceptor;
        this.networkInterceptor = builder.networkInterceptor;
        this.allowInsecure = builder.allowInsecure;
    }

    /**
     * Blocking GET that returns the response body. It returns an empty string for an empty
     * address, a non-2xx status, or a failure that remains after retries.
     */
    public String get(String address, Map<String, String> params) {

        if (TextUtils.isEmpty(address)) {
            VIULogger.water(VIULogger.ERROR, logTag, "address null , request error");
            return "";
        }

        HttpEventListener listener = null;

        try {
            // The listener is still null here, so buildGetCall attaches its default non-verbose
            // listener.
            Call call = buildGetCall(address, params, listener);
            Response response = call.execute();
            if (response == null || !response.isSuccessful()) {
                if (response != null) {
                    response.close();
                }
                return "";
            }
            // string() reads the whole body and closes it, so this path needs no explicit close.
            String responseData = response.body().string();
            return responseData;
        } catch (IOException exception) {
            exception.printStackTrace();
            // Retries while retryCount < maxRetries - 1. With maxRetries 3, counts 0 and 1 retry,
            // so there are 3 attempts at most. The default of 0 never retries. The retry calls
            // get again and returns its result.
            if (retryCount < maxRetries - 1) {
                retryCount++;
                return get(address, params);
            } else {
                // Resetting here lets the next request start with a full retry budget.
                retryCount = 0;
                String errorLog = "Report onError:" + exception.toString();
                VIULogger.water(VIULogger.SERVER, logTag, errorLog);
            }
        }
        return "";
    }

    /**
     * Returns an unsent POST Call carrying postContent as a JSON body, or null for an empty url.
     * Read and write timeouts are fixed at 6 seconds, while the connect timeout comes from the
     * builder.
     */
    public Call buildPostCall(String url, String postContent, HttpEventListener listener) {
        if (TextUtils.isEmpty(url)) {
            VIULogger.water(VIULogger.ERROR, logTag, "address null , request error");
            return null;
        }

        // Only a lowercase https prefix selects the HTTPS client; anything else, including plain
        // http, gets the HTTP client.
        if (url.startsWith("https")) {
            client = HttpClientHolder.getInstance().getHttpsClient(appInterceptor, networkInterceptor,
                    null);
        } else {
            client = HttpClientHolder.getInstance().getHttpClient(appInterceptor, networkInterceptor,
                    null);
        }

        // The default listener is named default and has verbose off, so it logs nothing per step
        // but still posts DNS results.
        if (listener == null) {
            listener = new HttpEventListener("default",
                    false) {
            };
        }


        // newBuilder shares the base client's pool and interceptors, so the per-call settings
        // below leave the base client unchanged.
        OkHttpClient.Builder clientBuilder = client.newBuilder().eventListener(listener).readTimeout(6,
                TimeUnit.SECONDS).writeTimeout(6, TimeUnit.SECONDS).connectTimeout(connectTimeout, TimeUnit.SECONDS);
        if (dispatchExecutor != null) {
            Dispatcher dispatcher = new Dispatcher(dispatchExecutor);
            clientBuilder.dispatcher(dispatcher);
        }
        if (dns != null) {
            clientBuilder.dns(dns);
        }

        OkHttpClient postClient = clientBuilder.build();


        RequestBody body = RequestBody.create(AppReportManager.jsonMediaType, postContent);
        Request request = new Request.Builder().url(url).post(body).build();

        Call call = postClient.newCall(request);

        return call;
    }


    /**
     * Returns an unsent GET Call for address plus an encoded query string. The address must not be
     * null. Read and connect timeouts both use connectTimeout.
     */
    public Call buildGetCall(String address, Map<String, String> params,
                             HttpEventListener listener) {


        if (address.startsWith("https")) {
            client = HttpClientHolder.getInstance().getHttpsClient(appInterceptor, networkInterceptor,
                    null);
        } else {
            client = HttpClientHolder.getInstance().getHttpClient(appInterceptor, networkInterceptor,
                    null);
        }


        // Joins params as key=value pairs separated by &, URL-encoding only the values as UTF-8,
        // in the map's iteration order. For an ordered map {q: "a b", n: "1"}, this gives
        // q=a+b&n=1.
        StringBuilder post = new StringBuilder();
        if (params != null) {
            int i = 0;
            Set<String> keys = params.keySet();
            Iterator<String> iterator = keys.iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                if (i > 0) {
                    post.append("&");
                }
                try {
                    post.append(String.format("%s=%s", key, URLEncoder.encode(params.get(key),
                            "utf-8")));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                i++;
            }
        }


        // The ? is always added, so null or empty params give a URL ending in ?.
        String fullUrl = String.format("%s?%s", address, post.toString());
        VIULogger.water(VIULogger.WATER, logTag, "request url :" + fullUrl);

        if (listener == null) {
            listener = new HttpEventListener("default",
                    false) {
            };
        }

        OkHttpClient.Builder clientBuilder =
                client.newBuilder().eventListener(listener).readTimeout(connectTimeout,
                        TimeUnit.SECONDS).connectTimeout(connectTimeout, TimeUnit.SECONDS);
        if (dispatchExecutor != null) {
            Dispatcher dispatcher = new Dispatcher(dispatchExecutor);
            clientBuilder.dispatcher(dispatcher);
        }

        if (dns != null) {
            clientBuilder.dns(dns);
        }
        OkHttpClient getClient = clientBuilder.build();


        Request request = new Request.Builder().url(fullUrl).build();
        Call call = getClient.newCall(request);
        return call;
    }

    /**
     * Enqueues a JSON POST and reports to listener on the dispatcher's thread, retrying a failed
     * call by starting a fresh postAsync. Each attempt registers its callback in pendingCalls with
     * a start time before enqueuing.
     */
    public void postAsync(final String url, final String postContent, final HttpCallback listener) {
        final HttpClient<T> instance = this;
        final Callback cb = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Removed first, so a failed attempt leaves no entry whether or not it retries.
                pendingCalls.remove(this);
                // Once the count already reaches maxRetries, a caller with a listener gets the
                // failure at once, skipping the retry bookkeeping.
                if (retryCount >= maxRetries) {
                    if (listener != null) {
                        listener.onFailure(0, e.getMessage());
                        return;
                    }
                }
                // A retry starts a new postAsync with a new callback. retryCount is reset once
                // retries are used up.
                boolean retry;
                // The check and update happen together under the instance lock, because callbacks
                // of different calls can fail on different threads. With maxRetries 3, counts 0
                // and 1 retry and count 2 gives up, so there are 3 attempts in all.
                synchronized (instance) {
                    retry = retryCount + 1 < maxRetries;
                    retryCount = retry ? retryCount + 1 : 0;
                }
                if (retry) {
                    instance.postAsync(url,
                            postContent, listener);
                } else {
                    if (listener != null) {
                        listener.onFailure(0, e.getMessage());
                    }
                    String errorLog = "Report onError:" + e.toString();
                    VIULogger.water(VIULogger.SERVER, logTag, errorLog);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                String resp = "";
                CallRecord record = pendingCalls.get(this);
                // This is a wall-clock start time and goes to onSuccess unchanged, whereas
                // getAsync and getWithRetry pass an elapsed duration.
                long startTime = record.startTime;
                pendingCalls.remove(this);
                // A failed body read leaves resp empty; the status check below still decides
                // success.
                try {
                    resp = response.body().string();
                } catch (IOException e) {

                }
                // For a non-2xx status, the listener gets the HTTP code and whatever body text was
                // read.
                if (response.isSuccessful()) {
                    if (listener != null) {
                        listener.onSuccess(resp, startTime);
                    }
                } else {
                    if (listener != null) {
                        listener.onFailure(response.code(), resp);
                    }
                }
            }
        };

        try {
            // The listener's own event listener, if any, replaces the default one on the built
            // client.
            HttpEventListener eventListener = null;
            if (listener != null) {
                eventListener = listener.getEventListener();
            }
            Call call = buildPostCall(url, postContent, eventListener);
            // Numbers tags per instance, so the first post is http_post_1.
            requestCounter++;

            String tag = "http_post_" + requestCounter;
            // Registered before enqueue so the record exists whenever a callback for this call
            // runs.
            pendingCalls.put(cb, new CallRecord(tag, System.currentTimeMillis()));
            call.enqueue(cb);
        } catch (Exception ex) {
            AppExecutors.mainThread().execute(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onFailure(0, ex.getMessage());
                    }
                    String errorLog = "Report onError:" + ex.toString();
                    VIULogger.water(VIULogger.SERVER, logTag, errorLog);

                }
            }, 500);
        }
    }

    /**
     * Async POST of the params as one JSON object.
     */
    public void postParams(String url, Map<String, String> params, HttpCallback listener) {
        // Each entry becomes a string property of one JSON object; for example, {a=1} is sent as
        // {"a":"1"}.
        postAsync(url, new JSONObject(params).toString(), listener);
    }

    /**
     * Enqueues a GET and reports to listener on the dispatcher's thread. An empty address returns
     * without calling the listener.
     */
    public void getAsync(final String address, final Map<String, String> params,
                         final HttpCallback listener) {

        if (TextUtils.isEmpty(address)) {
            VIULogger.water(VIULogger.ERROR, logTag, "address null , request error");
            return;
        }

        HttpEventListener eventListener = null;
        if (listener != null) {
            eventListener = listener.getEventListener();
        }

        // Taken before the call is built, so spendTime includes build time; each retry enters
        // getAsync again and takes a new start time.
        long startTime = System.currentTimeMillis();

        Call call = buildGetCall(address, params, eventListener);
        call.enqueue(
                new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        boolean retry;
                        // Uses the same test as get, so the retry counts worked through there hold
                        // here too; the lock keeps check and increment together across callback
                        // threads.
                        synchronized (HttpClient.this) {
                            retry = retryCount < maxRetries - 1;
                            retryCount = retry ? retryCount + 1 : 0;
                        }
                        if (retry) {
                            getAsync(address, params, listener);
                        } else {
                            if (listener != null) {
                                listener.onFailure(0, e.getMessage());
                            }
                            String errorLog = "Report onError:" + e.toString();
                            VIULogger.water(VIULogger.SERVER, logTag, errorLog);
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        String resp = "";
                        try {
                            resp = response.body().string();
                        } catch (IOException e) {
                        }
                        boolean success = response.isSuccessful();
                        // Elapsed milliseconds for this attempt only, without earlier retried
                        // attempts.
                        long spendTime = System.currentTimeMillis() - startTime;
                        if (success) {
                            if (listener != null) {
                                listener.onSuccess(resp, spendTime);
                            }
                        } else {
                            if (listener != null) {
                                listener.onFailure(response.code(), resp);
                            }
                        }

                        if (response != null) {
                            response.close();
                        }
                    }
                });
    }


    /**
     * Blocking GET that hands its result to listener on the caller's thread instead of returning
     * it.
     */
    public void getWithRetry(final String address, final Map<String, String> params,
                             final HttpCallback listener) {
        if (TextUtils.isEmpty(address)) {
            VIULogger.water(VIULogger.ERROR, logTag, "address null , request error");
            return;
        }

        Response response = null;
        try {
            long spendTime;
            long startTime = System.currentTimeMillis();

            HttpEventListener eventListener = null;
            if (listener != null) {
                eventListener = listener.getEventListener();
            }

            Call call = buildGetCall(address, params, eventListener);
            response = call.execute();
            // Non-2xx responses are reported with their status code and are not retried.
            if (response == null || !response.isSuccessful()) {
                if (listener != null) {
                    listener.onFailure(response.code(), "rsp code error");
                }
                if (response != null) {
                    response.close();
                }
                return;
            }

            // The body is read only when a listener exists to receive it.
            if (listener != null) {
                String responseData = response.body().string();

                spendTime = System.currentTimeMillis() - startTime;

                listener.onSuccess(responseData, spendTime);
            }
            response.close();
        } catch (IllegalArgumentException exception) {
            exception.printStackTrace();
            if (listener != null) {
                listener.onFailure(0, exception.getMessage());
            }
            retryCount = 0;
            String errorLog = "Report onError:" + exception.toString();
            VIULogger.water(VIULogger.SERVER, logTag, errorLog);
        } catch (IOException exception) {
            exception.printStackTrace();
            // Same retry test and counts as get; the retry recurses on this thread, so the caller
            // blocks through every attempt.
            if (retryCount < maxRetries - 1) {
                retryCount++;

                getWithRetry(address, params, listener);
            } else {
                if (listener != null) {
                    listener.onFailure(0, exception.getMessage());
                }
                retryCount = 0;
                String errorLog = "Report onError:" + exception.toString();
                VIULogger.water(VIULogger.SERVER, logTag, errorLog);
            }
        }
    }

    /**
     * Collects HttpClient settings. Unset fields keep these defaults: no retries, a 5 second
     * connect timeout, and the base client's dispatcher and DNS.
     */
    public static class HttpRequestBuilder {
        private int maxRetries = 0;
        private int connectTimeout = 5;
        private ExecutorService executor;
        private Dns dns;
        private Interceptor appInterceptor = null;
        private Interceptor networkInterceptor = null;
        private boolean allowInsecure = false;

        public HttpRequestBuilder setMaxRetries(int maxRetries) {
            this.maxRetries = maxRetries;
            return this;
        }

        public HttpRequestBuilder setExecutor(ExecutorService executorService) {
            this.executor = executorService;
            return this;
        }


        public HttpRequestBuilder setDns(Dns dns) {
            this.dns = dns;
            return this;
        }

        public HttpRequestBuilder setAppInterceptor(Interceptor interceptor) {
            this.appInterceptor = interceptor;
            return this;
        }

        public HttpRequestBuilder setNetworkInterceptor(Interceptor interceptor) {
            this.networkInterceptor = interceptor;
            return this;
        }

        public HttpRequestBuilder setConnectTimeout(int timeout) {
            this.connectTimeout = timeout;
            return this;
        }

        public HttpRequestBuilder setAllowInsecure(boolean allowInsecure) {
            this.allowInsecure = allowInsecure;
            return this;
        }

        public HttpClient build() {
            return new HttpClient(this);
        }
    }


}
