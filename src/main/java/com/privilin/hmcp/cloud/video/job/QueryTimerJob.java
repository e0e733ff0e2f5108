package com.privilin.hmcp.cloud.video.job;

import com.privilin.hmcp.listeners.InnerDownloadCallback;

/**
 * Reports a query that got no answer in time, unless cancelled first.
 */
public class QueryTimerJob implements Runnable {

    private InnerDownloadCallback mTask;
    private boolean cancel;

    public QueryTimerJob(InnerDownloadCallback task) {
        mTask = task;
    }

    @Override
    public void run() {
        // A cancel() before the delay passes makes run() do nothing, so a stale timer never
        // reports a timeout.
        if (cancel) {
            return;
        }
        // Local copy, so a concurrent cancel() cannot null the task between the check and the
        // call.
        InnerDownloadCallback task = mTask;
        if (task != null) {
            task.onQueryTimeOut();
        }
    }

    public void cancel() {
        cancel = true;
        mTask = null;
    }
}
