package com.privilin.hmcp.cloud.video.strategy;

import com.privilin.hmcp.cloud.video.bean.DownloadConfig;

/**
 * Retry schedule for a download, from DownloadConfig.downloadRetryIntervals.
 */
public class DownloadRetryStrategy extends IntervalStrategy {

    public DownloadRetryStrategy(DownloadConfig config) {
        super(config.downloadRetryIntervals);
    }
}
