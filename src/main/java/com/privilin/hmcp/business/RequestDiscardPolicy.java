/*
 * Request policy that keeps at most one request per tag in flight. onPostRequest drops a new
 * request whose tag is already in the map. onGetResponse removes the tag so the next post with
 * that tag is sent. The caller owns the map and the queue and passes them in on each call.
 */
package com.privilin.hmcp.business;

import com.privilin.hmcp.utils.LogUtil;
import com.android.volley.RequestQueue;

import java.util.concurrent.ConcurrentHashMap;

public class RequestDiscardPolicy implements IRequestPolicy {

    private static final String TAG = RequestDiscardPolicy.class.getSimpleName();

    @Override
    public void onPostRequest(ConcurrentHashMap<String, CharsetJsonRequest> mRequestTagMap, RequestQueue mRequestQueue, CharsetJsonRequest request, String requestTag) {
        if (mRequestQueue == null || mRequestTagMap == null || request == null) {
            LogUtil.i(TAG, "requestTag==mRequestTagMap=" + mRequestTagMap + "=mRequestQueue=" + mRequestQueue + "==request=" + request);
            return;
        }
        // A duplicate tag is dropped, not queued. A null requestTag makes
        // ConcurrentHashMap.containsKey throw NullPointerException.
        if (mRequestTagMap.containsKey(requestTag)) {
            LogUtil.i(TAG, "requestTag==mRequestTagMap already has requestTag==" + requestTag);
        } else {
            LogUtil.i(TAG, "requestTag==mRequestTagMap and mRequestQueue add requestTag==" + requestTag);
            mRequestTagMap.put(requestTag, request);
            mRequestQueue.add(request);
        }
    }

    @Override
    public void onGetResponse(ConcurrentHashMap<String, CharsetJsonRequest> mRequestTagMap, RequestQueue mRequestQueue, String requestTag) {
        if (mRequestTagMap != null && mRequestTagMap.containsKey(requestTag)) {
            LogUtil.i(TAG, "requestTag==mRequestTagMap remove requestTag==" + requestTag);
            mRequestTagMap.remove(requestTag);
        }
    }
}
