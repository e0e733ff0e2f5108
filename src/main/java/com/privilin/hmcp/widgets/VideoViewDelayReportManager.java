package com.privilin.hmcp.widgets;

import com.privilin.hmcp.beans.VideoDelayInfo;

/**
 * Keeps the last delay figures reported for the stream.
 */
public class VideoViewDelayReportManager {
    private VideoDelayInfo mReportDelayInfo;

    /**
     * Each report replaces the one before; no history is kept, and null clears it.
     */
    public void report(VideoDelayInfo info) {
        mReportDelayInfo = info;
    }

    public VideoDelayInfo getReportDelayInfo() {
        return mReportDelayInfo;
    }
}
