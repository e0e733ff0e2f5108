/*
 * Request policy that keeps one request per tag in flight and holds back the newest extra request
 * for that tag until the running one answers. onPostRequest either sends the request, parks it in
 * tempMap, or replaces the parked one. onGetResponse clears the finished tag and sends every
 * parked request whose tag is no longer running. tempMap is static, so all instances share the
 * parked requests.
 */
package com.privilin.hmcp.business;

import com.privilin.hmcp.utils.LogUtil;
import com.android.volley.RequestQueue;

import java.util.concurrent.ConcurrentHashMap;

public class RequestWaitPolicy implements IRequestPolicy {

    private static final String TAG = RequestWaitPolicy.class.getSimpleName();

    /**
     * Created on the first valid post. Holds the latest waiting request for each tag.
     */
    private static ConcurrentHashMap<String, CharsetJsonRequest> tempMap;

    @Override
    public void onPostRequest(ConcurrentHashMap<String, CharsetJsonRequest> mRequestTagMap, RequestQueue mRequestQueue, CharsetJsonRequest request, String requestTag) {
        if (mRequestQueue == null || mRequestTagMap == null || request == null) {
            LogUtil.i(TAG, "requestTag==mRequestTagMap=" + mRequestTagMap + "=mRequestQueue=" + mRequestQueue + "==request=" + request);
            return;
        }
        if (tempMap == null) {
            tempMap = new ConcurrentHashMap<>();
        }
        // Example: post A with tag x is sent; post B with tag x is parked; post C with tag x
        // replaces B. When x answers, C is sent and tracked, and B is never sent.
        if (tempMap.containsKey(requestTag)) {
            LogUtil.i(TAG, "requestTag==tempMap already has requestTag then replace it=" + requestTag);
            tempMap.replace(requestTag, request);//表示数据过时，要替换数据
        } else if (mRequestTagMap.containsKey(requestTag)) {//表示数据已经在运行了，所以要先等着
            LogUtil.i(TAG, "requestTag==mRequestTagMap already has requestTag then put it in tempMap=" + requestTag);
            tempMap.put(requestTag, request);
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

        //如果mRequestTagMap不为空，那么找tempMap，如果存在不在mRequestTagMap集合中的，加到mRequestQueue
        if (tempMap != null && !tempMap.isEmpty() && mRequestTagMap != null) {
            // ConcurrentHashMap's key set view allows removing entries while iterating. Each moved
            // request is both queued and recorded as running, so a second response pass will not
            // send it again.
            for (String key : tempMap.keySet()) {
                if (!mRequestTagMap.containsKey(key)) {
                    LogUtil.i(TAG, "requestTag==add reqeust to mRequestQueue from tempMap==key is" + key);
                    mRequestQueue.add(tempMap.get(key));
                    mRequestTagMap.put(key, tempMap.get(key));
                    tempMap.remove(key);
                }
            }
        }
    }
}
