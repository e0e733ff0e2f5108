package com.privilin.hmcp.cloud.video.observer;

import com.alibaba.fastjson.JSON;
import com.privilin.hmcp.beans.CloudFile;
import com.privilin.hmcp.listeners.InnerDownloadCallback;
import com.privilin.hmcp.listeners.WebSocketObserver;
import com.privilin.hmcp.utils.LogUtils;

import org.json.JSONObject;

import java.util.List;

/**
 * Takes the answer to the "download_file_list" order from the instance websocket:
 * {"type":"download_file","event":"download_file_list","errorCode":0,"errorMsg":"","data":[CloudFile...]}.
 */
public class QueryObserver implements WebSocketObserver {

    private final static String TAG = QueryObserver.class.getSimpleName();

    private InnerDownloadCallback mTask;

    public QueryObserver(InnerDownloadCallback task) {
        mTask = task;
    }

    @Override
    public void onOpen() {
    }

    @Override
    public void onClose(int code, String reason) {
    }

    @Override
    public void onMessage(String message) {
        InnerDownloadCallback task = mTask;
        if (task == null) {
            return;
        }
        try {
            JSONObject object = new JSONObject(message);
            // Other types and events on this websocket are not query answers, so they are ignored.
            if (!"download_file".equals(object.optString("type"))
                    || !"download_file_list".equals(object.optString("event"))) {
                return;
            }
            // A missing errorCode counts as success.
            int errorCode = object.optInt("errorCode", 0);
            if (errorCode != 0) {
                task.onQueryFail(errorCode, object.optString("errorMsg"));
                return;
            }
            // data is turned back into text and parsed by fastjson into CloudFile objects. A
            // missing data field gives an empty list.
            List<CloudFile> files = JSON.parseArray(object.optString("data", "[]"), CloudFile.class);
            task.onQuerySuccess(files);
        } catch (Exception e) {
            LogUtils.e(TAG, "download-file: query answer error: " + e);
            task.onQueryFail(1003, "Query response error");
        }
    }

    public void release() {
        mTask = null;
    }
}
