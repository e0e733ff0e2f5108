package com.privilin.hmcp.cloud.video.strategy;

import com.privilin.hmcp.cloud.video.bean.DownloadConfig;

/**
 * Retry schedule for keep-alive, from DownloadConfig.keepAliveRetryIntervals.
 */
public class KeepAliveRetryStrategy extends IntervalStrategy {

    public KeepAliveRetryStrategy(DownloadConfig config) {
        super(config.keepAliveRetryIntervals);
    }
}
