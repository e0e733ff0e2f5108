/*
 * Watchdog that a scheduler runs again and again to see whether a file download still advances.
 * Each run() asks the callback for the current byte count and compares it with the count from the
 * previous run. Runs without growth add to a counter, and any growth resets it. When the counter
 * reaches the configured limit, onProgressFreeze() fires and counting starts again. A reported
 * progress of -1, or a call to cancel(), ends all further work.
 */
package com.privilin.hmcp.cloud.video.job;

import com.privilin.hmcp.cloud.video.bean.DownloadConfig;
import com.privilin.hmcp.listeners.InnerDownloadCallback;
import com.privilin.hmcp.utils.LogUtils;

public class CheckDownloadProgressJob implements Runnable {

    private final static String TAG = CheckDownloadProgressJob.class.getSimpleName();
    private boolean cancel = false;
    private long mCheckedProgress;
    private int mProgressFreezeCount;
    private InnerDownloadCallback mCallback;
    private int mFreezeCountMax;

    public CheckDownloadProgressJob(DownloadConfig config, InnerDownloadCallback callback) {
        mCallback = callback;
        if(null != config){
            // A limit of zero or less never triggers onProgressFreeze, because the check in run()
            // also needs the count to be above zero.
            mFreezeCountMax = config.progressFreezeCounts;
        }else{
            mFreezeCountMax = 10;
        }
    }

    @Override
    public void run() {
        // Reads the field once into a local, so a cancel() that nulls mCallback after the check
        // cannot leave a null reference in use.
        InnerDownloadCallback callback = mCallback;
        if (cancel || callback == null) {
            LogUtils.d(TAG, "download-file: file download progress checker is canceled when running");
            return;
        }

        long currentProgress = callback.onProgressCheck();
        if(currentProgress == -1){
            LogUtils.d(TAG, "download-file: file download progress checker error: progress == -1");
            cancel();
            return;
        }

        // mCheckedProgress starts at 0, so a first check that reports 0 already counts as one
        // frozen run. With a limit of 10, ten runs in a row without growth fire the freeze
        // callback.
        if (currentProgress > mCheckedProgress) {
            mProgressFreezeCount = 0;
        } else {
            mProgressFreezeCount++;
        }

        LogUtils.d(TAG, "download-file: file download progress checker: lastProgress=" + mCheckedProgress + ", currentProgress=" + currentProgress
                + ", progressFreezeCount=" + mProgressFreezeCount);

        mCheckedProgress = currentProgress;

        if (mProgressFreezeCount > 0 && mProgressFreezeCount == mFreezeCountMax) {
            InnerDownloadCallback freezeCallback = mCallback;
            if (freezeCallback != null) {
                freezeCallback.onProgressFreeze();
            }
            // Resetting lets a download that stays stalled fire again after another full run of
            // the limit.
            mProgressFreezeCount = 0;
        }
    }

    public void cancel() {
        LogUtils.d(TAG, "download-file: file download progress checker canceled");
        cancel = true;
        mProgressFreezeCount = 0;
        mCallback = null;
    }
}
