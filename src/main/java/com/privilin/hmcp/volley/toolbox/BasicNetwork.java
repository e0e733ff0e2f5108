package com.privilin.hmcp.volley.toolbox;

import android.os.SystemClock;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.ByteArrayPool;
import com.android.volley.toolbox.HttpResponse;
import com.privilin.hmcp.volley.Request;

import java.io.IOException;
import java.util.HashMap;

/**
 * BasicNetwork that hands the raw response of a download request to Request.handleResponse.
 */
public class BasicNetwork extends com.android.volley.toolbox.BasicNetwork {

    private final BaseHttpStack mStack;

    private final ByteArrayPool mBytePool;

    public BasicNetwork(BaseHttpStack httpStack, ByteArrayPool pool) {
        super(httpStack, pool);
        mStack = httpStack;
        mBytePool = pool;
    }

    @Override
    public NetworkResponse performRequest(com.android.volley.Request<?> request) throws VolleyError {
        if (!(request instanceof Request) || !((Request<?>) request).isDownloadRequest()) {
            return super.performRequest(request);
        }
        long start = SystemClock.elapsedRealtime();
        try {
            HttpResponse response = mStack.executeRequest(request, new HashMap<>(request.getHeaders()));
            byte[] data = ((Request<?>) request).handleResponse(response, mBytePool);
            return new NetworkResponse(response.getStatusCode(), data, false,
                    SystemClock.elapsedRealtime() - start, response.getHeaders());
        } catch (AuthFailureError e) {
            throw e;
        } catch (IOException e) {
            throw new NetworkError(e);
        } catch (ServerError e) {
            throw e;
        }
    }
}
