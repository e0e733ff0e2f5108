/*
 * Runnable timer that, when it fires without having been cancelled, reports a keep-alive timeout
 * for its file together with the wait strategy attached to it. The strategy is set separately
 * through setStrategy() and is passed on as null if it was never set. cancel() clears the flag's
 * targets, the callback, the file and the strategy, so afterwards the getters return null and
 * run() has no effect.
 */
package com.privilin.hmcp.cloud.video.job;

import com.privilin.hmcp.cloud.video.bean.InnerCloudFile;
import com.privilin.hmcp.cloud.video.strategy.KeepAliveWaitStrategy;

public class KeepAliveTimerJob implements Runnable {

    private KeepAliveTimerCallback mKeepAliveTimerCallback;
    private InnerCloudFile mInnerCloudFile;
    private KeepAliveWaitStrategy mWaitStrategy;
    private boolean cancel;

    public KeepAliveTimerJob(InnerCloudFile innerCloudFile, KeepAliveTimerCallback keepAliveTimerCallback) {
        mInnerCloudFile = innerCloudFile;
        mKeepAliveTimerCallback = keepAliveTimerCallback;
    }

    @Override
    public void run() {
        if (cancel) {
            return;
        }

        KeepAliveTimerCallback callback = mKeepAliveTimerCallback;
        if (callback != null) {
            // Sends whatever strategy was most recently set; the receiver gets both the file and
            // the strategy that applied when the timer fired.
            callback.onTimeOut(mInnerCloudFile, mWaitStrategy);
        }
    }

    public void cancel() {
        cancel = true;
        mKeepAliveTimerCallback = null;
        // After cancel, getInnerCloudFile() returns null, so callers that look up jobs by file
        // will not match a cancelled job.
        mInnerCloudFile = null;
        mWaitStrategy = null;
    }

    public InnerCloudFile getInnerCloudFile() {
        return mInnerCloudFile;
    }

    public void setStrategy(KeepAliveWaitStrategy strategy) {
        mWaitStrategy = strategy;
    }

    public KeepAliveWaitStrategy getStrategy() {
        return mWaitStrategy;
    }

    public interface KeepAliveTimerCallback {
        void onTimeOut(InnerCloudFile file, KeepAliveWaitStrategy strategy);
    }
}
