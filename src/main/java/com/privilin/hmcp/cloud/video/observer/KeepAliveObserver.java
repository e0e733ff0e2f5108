package com.privilin.hmcp.cloud.video.observer;

import com.privilin.hmcp.listeners.InnerDownloadCallback;
import com.privilin.hmcp.listeners.WebSocketObserver;
import com.privilin.hmcp.utils.LogUtils;

import org.json.JSONObject;

/**
 * Takes the access websocket's answers to the download keep-alive orders: a message of type 2
 * whose payload has operation 41 (start) or 43 (stop); errorCode 0 means success.
 */
public class KeepAliveObserver implements WebSocketObserver {

    private final static String TAG = KeepAliveObserver.class.getSimpleName();
    private static final int OPERATION_START_KEEP_ALIVE = 41;
    private static final int OPERATION_STOP_KEEP_ALIVE = 43;

    private InnerDownloadCallback mTask;

    public KeepAliveObserver(InnerDownloadCallback task) {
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
            // Other message types share this websocket, so they are ignored.
            if (object.optInt("type") != 2) {
                return;
            }
            // payload is a JSON string nested in the message and is parsed a second time. A
            // missing payload becomes {}, its operation reads as 0, and it is ignored.
            JSONObject payload = new JSONObject(object.optString("payload", "{}"));
            // A missing errorCode counts as success.
            boolean success = payload.optInt("errorCode", 0) == 0;
            switch (payload.optInt("operation")) {
                case OPERATION_START_KEEP_ALIVE:
                    task.onStartKeepAlive(success);
                    break;
                case OPERATION_STOP_KEEP_ALIVE:
                    task.onStopKeepAlive(success);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "download-file: keep alive answer error: " + e);
        }
    }

    public void release() {
        // After release, new messages are dropped. A message already in onMessage keeps its local
        // copy of the task.
        mTask = null;
    }
}
