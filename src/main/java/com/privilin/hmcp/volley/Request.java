package com.privilin.hmcp.volley;

import com.android.volley.Response;
import com.privilin.hmcp.volley.toolbox.NetworkUtility;
import com.android.volley.ServerError;
import com.android.volley.toolbox.ByteArrayPool;
import com.android.volley.toolbox.HttpResponse;

import java.io.IOException;

/**
 * Volley request with the SDK's download hooks: a request that answers isDownloadRequest() gets the
 * raw HttpResponse through handleResponse (see toolbox.BasicNetwork) instead of a buffered body.
 */
public abstract class Request<T> extends com.android.volley.Request<T> {

    public Request(int method, String url, Response.ErrorListener listener) {
        super(method, url, listener);
    }

    public boolean isDownloadRequest() {
        return false;
    }

    public byte[] handleResponse(HttpResponse response, ByteArrayPool pool) throws IOException, ServerError {
        return NetworkUtility.responseToBytes(response, pool);
    }
}
