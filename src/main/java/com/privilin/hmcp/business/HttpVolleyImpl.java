/*
 * Implements IHttp on a Volley request queue. GET and form-style POST go out as string requests,
 * POST with JSONObject params goes out as a JSON request that may be routed through the wrapper's
 * request policy, and downloads go out as a download request. Every request carries the same tag,
 * so clear cancels all of them at once and also empties the tag map that request policies receive.
 * Errors from the GET and POST paths pass through parseError, which turns a Volley error into a
 * status code, an error code and a message for the listener.
 */
package com.privilin.hmcp.business;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.privilin.hmcp.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLSocketFactory;

import org.json.JSONObject;

public class HttpVolleyImpl implements IHttp {

    private static final String REQUEST_TAG = "VolleyManager";

    /**
     * The queue and the tag map are shared with request policies, which receive both in
     * onPostRequest and onGetResponse.
     */
    private final RequestQueue mRequestQueue;
    // 任务的tag标签
    private final ConcurrentHashMap<String, CharsetJsonRequest> mRequestTagMap;
    /**
     * Codes passed to download listeners; download failures report ERROR_CODE_NETWORK.
     */
    public static final int ERROR_CODE_IO = 1003;
    public static final int ERROR_CODE_NETWORK = 1004;
    public static final int ERROR_CODE_OTHER = 1006;

    /**
     * Codes chosen by parseError as the errorCode argument of OnResponseListener.onError.
     */
    public static final int ERROR_JSON_CODE = -1000;
    public static final int ERROR_DATA_EMPTY_CODE = -1001;
    public static final int ERROR_NETWORK_UNAVAILABLE_CODE = -1002;
    public static final int ERROR_TIMEOUT_CODE = -1003;
    public static final int ERROR_SERVER_CODE = -1004;


    public HttpVolleyImpl(Context context, int maxPoolSize, SSLSocketFactory sslSocketFactory) {
        // 配置请求参数
        HurlStack httpStack = new HurlStack(null, sslSocketFactory);
        // HurlStack gets no URL rewriter and the given socket factory, which is null from the
        // two-argument constructor. The application context keeps the queue from holding a
        // shorter-lived context.
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext(), httpStack, maxPoolSize);
        mRequestTagMap = new ConcurrentHashMap<>();
    }

    public HttpVolleyImpl(Context context, int maxPoolSize) {
        this(context, maxPoolSize, null);
    }

    @Override
    public void get(final RequestWrapper requestWrapper, final OnResponseListener responseListener) {
        // An empty or null URL drops the request without calling the listener.
        if (TextUtils.isEmpty(requestWrapper.getUrl())) {
            return;
        }
        // method 0: GET
        StringRequest request = new StringRequest(Request.Method.GET, requestWrapper.getUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                responseListener.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                parseError(responseListener, error);
            }
        });
        // The shared tag lets clear cancel this request.
        request.setTag(REQUEST_TAG);
        if (mRequestQueue != null) {
            mRequestQueue.add(request);
        }
    }

    @Override
    public void post(RequestWrapper requestWrapper, final OnResponseListener responseListener) {
        // A null wrapper, null params or an empty URL drops the request silently. A JSONObject in
        // params selects the JSON path, and anything else goes to the string path.
        if (requestWrapper != null && requestWrapper.getParams() != null && !TextUtils.isEmpty(requestWrapper.getUrl())) {
            if (requestWrapper.getParams() instanceof JSONObject) {
                callJsonRequest(requestWrapper, requestWrapper.getUrl(), responseListener);
            } else {
                callStringRequest(requestWrapper, requestWrapper.getUrl(), responseListener);
            }
        }
    }

    private void callJsonRequest(RequestWrapper requestWrapper, String url, final OnResponseListener responseListener) {
        // method 1: POST
        CharsetJsonRequest request = new CharsetJsonRequest(Request.Method.POST, url, (JSONObject) requestWrapper.getParams(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The request policy is told on both success and error, before the
                        // listener, using the tag this wrapper carries.
                        if (requestWrapper.getRequestPolicy() != null) {
                            requestWrapper.getRequestPolicy().onGetResponse(mRequestTagMap, mRequestQueue, requestWrapper.getRequestTag());
                        }
                        responseListener.onSuccess(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (requestWrapper.getRequestPolicy() != null) {
                    requestWrapper.getRequestPolicy().onGetResponse(mRequestTagMap, mRequestQueue, requestWrapper.getRequestTag());
                }
                parseError(responseListener, error);
            }
        }) {
            // Fixed headers for every JSON POST, replacing whatever the base request would supply.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Charset", "UTF-8");
                params.put("Accept", "application/json");
                params.put("Content-Type", "text/plain");
                return params;
            }
        };
        request.setTag(REQUEST_TAG);
        // The wrapper's retry policy is cast to Volley's RetryPolicy, so it must also implement
        // that interface or this line throws ClassCastException.
        if (requestWrapper.getRetryPolicy() != null) {
            request.setRetryPolicy((RetryPolicy) requestWrapper.getRetryPolicy());
        }
        // With a request policy, enqueuing is left to onPostRequest, which gets the tag map, the
        // queue and the request. Without one, the request is added directly.
        if (requestWrapper.getRequestPolicy() != null) {
            requestWrapper.getRequestPolicy().onPostRequest(mRequestTagMap, mRequestQueue, request, requestWrapper.getRequestTag());
        } else {
            if (mRequestQueue != null) {
                mRequestQueue.add(request);
            }
        }
    }

    /**
     * params is handed unchanged to CustomStringRequest; unlike the JSON path, no retry or request
     * policy is applied.
     */
    private void callStringRequest(RequestWrapper<String> requestWrapper, String url, final OnResponseListener responseListener) {
        // method 1: POST
        CustomStringRequest stringRequest = new CustomStringRequest(Request.Method.POST,
                url, requestWrapper.getParams(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                responseListener.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                parseError(responseListener, error);
            }
        }
        );
        stringRequest.setTag(REQUEST_TAG);
        if (mRequestQueue != null) {
            mRequestQueue.add(stringRequest);
        }
    }

    /**
     * Maps a volley error to the HTTP status code and one of the ERROR_*_CODE values.
     */
    private void parseError(OnResponseListener responseListener, VolleyError volleyError) {
        // Nothing is reported when either argument is null.
        if (responseListener == null || volleyError == null) {
            return;
        }
        // responseCode stays -1 when no network response arrived.
        int responseCode = -1;
        int errorCode = ERROR_TIMEOUT_CODE;
        NetworkResponse networkResponse = volleyError.networkResponse;
        String errorMsg = volleyError.toString();
        if (networkResponse != null) {
            responseCode = networkResponse.statusCode;
        }
        // Any positive HTTP status takes precedence over the error type. For example, a 404 gives
        // responseCode 404, ERROR_SERVER_CODE and the message suffix " responseCode = 404".
        if (responseCode > 0) {
            errorCode = ERROR_SERVER_CODE;
            errorMsg += " responseCode = " + responseCode;
        } else {
            if (volleyError instanceof ParseError) {
                errorCode = ERROR_JSON_CODE;
            } else if (volleyError instanceof TimeoutError) {
                errorCode = ERROR_TIMEOUT_CODE;
            } else if (volleyError instanceof ServerError) {
                errorCode = ERROR_SERVER_CODE;
            } else {
                // Errors that have no status and none of the three types are classified by the
                // text of toString. For example, text containing UnknownHostException gives -1 and
                // ERROR_NETWORK_UNAVAILABLE_CODE, while unmatched text falls back to
                // ERROR_SERVER_CODE.
                if (errorMsg.contains("UnknownHostException") || errorMsg.contains("SSLHandshakeException")) {
                    errorCode = ERROR_NETWORK_UNAVAILABLE_CODE;
                } else if (errorMsg.contains("ServerError")) {
                    errorCode = ERROR_SERVER_CODE;
                } else if (errorMsg.contains("TimeoutError")) {
                    errorCode = ERROR_TIMEOUT_CODE;
                } else {
                    errorCode = ERROR_SERVER_CODE;
                }
            }
        }
        responseListener.onError(responseCode, errorCode, errorMsg);
    }

    @Override
    public void download(DownloadFileInfo fileInfo, final DownloadResponseListener responseListener) {
        if (fileInfo == null || TextUtils.isEmpty(fileInfo.getUrl())
                || responseListener == null) {
            return;
        }
        // Download failures bypass parseError and report ERROR_CODE_NETWORK together with the
        // Volley message.
        DownloadRequest request = new DownloadRequest(fileInfo, fileInfo.getUrl(), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                responseListener.onError(ERROR_CODE_NETWORK, volleyError.getMessage(), "volley error:" + volleyError.getMessage());
            }
        });
        request.setListener(responseListener);
        request.setConfig(fileInfo.getContentTypeList());
        request.setTag(REQUEST_TAG);
        // Caching is switched off, so a download is neither served from nor stored in Volley's
        // cache.
        request.setShouldCache(false);
        if (mRequestQueue != null) {
            mRequestQueue.add(request);
        }
    }

    @Override
    public void clear() {
        // Cancels every request this instance tagged, after which Volley delivers no callbacks for
        // them. Clearing the map also drops whatever entries request policies kept in it.
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(REQUEST_TAG);
        }
        if (mRequestTagMap != null) {
            mRequestTagMap.clear();
        }
    }
}
