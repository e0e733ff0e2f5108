package com.privilin.hmcp.cloud.video.job;

/**
 * Reports a websocket that did not open in time, unless cancelled first.
 */
public class WebSocketOpenTimerJob implements Runnable {

    private WebSocketOpenTimerCallback mCallback;
    private boolean cancel;

    public WebSocketOpenTimerJob(WebSocketOpenTimerCallback callback) {
        mCallback = callback;
    }

    @Override
    public void run() {
        // A cancelled timer does nothing. cancel() also drops the callback, so the job no longer
        // holds it.
        if (cancel) {
            return;
        }
        // Local copy, so a concurrent cancel() cannot null the callback between the check and the
        // call.
        WebSocketOpenTimerCallback callback = mCallback;
        if (callback != null) {
            callback.onTimeOut();
        }
    }

    public void cancel() {
        cancel = true;
        mCallback = null;
    }

    public interface WebSocketOpenTimerCallback {
        void onTimeOut();
    }
}
