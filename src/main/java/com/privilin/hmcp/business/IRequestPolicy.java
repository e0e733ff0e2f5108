package com.privilin.hmcp.business;

import com.android.volley.RequestQueue;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Decides how a tagged request joins the queue, and what happens to the tag when its answer comes.
 */
public interface IRequestPolicy {

    void onPostRequest(ConcurrentHashMap<String, CharsetJsonRequest> mRequestTagMap, RequestQueue mRequestQueue, CharsetJsonRequest request, String requestTag);

    /**
     * Gets only the tag, so the policy finds the answered request, if any, through the map.
     */
    void onGetResponse(ConcurrentHashMap<String, CharsetJsonRequest> mRequestTagMap, RequestQueue mRequestQueue, String requestTag);
}
