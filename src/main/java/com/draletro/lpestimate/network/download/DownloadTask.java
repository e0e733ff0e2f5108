package com.draletro.lpestimate.network.download;

/**
 * One file download; listener calls arrive on the main thread.
 */
public interface DownloadTask {

    interface DownloadListener {
        void onStart();

        /**
         * @param progress percent of the file on disk
         */
        void onProgress(int progress);

        /**
         * @param rtSpeed speed over the last second in kB/s
         */
        void onRTSpeed(int rtSpeed);

        /**
         * @param speed average speed of this download in kB/s
         */
        void onSuccess(int speed);

        void onFailed(String msg);

        void onPaused();

        /**
         * Empty by default, so listeners that never cancel need not implement it.
         */
        default void onCancelled() {
        }
    }

    void start();

    void cancel();

    /**
     * A timed-out task stops reading and reports the speed reached so far.
     */
    void setTimedOut(boolean timedOut);

    void addListener(DownloadListener listener);

    void removeListener(DownloadListener listener);
}
