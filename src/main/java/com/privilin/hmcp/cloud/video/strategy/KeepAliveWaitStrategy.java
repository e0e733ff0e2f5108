package com.privilin.hmcp.cloud.video.strategy;

import com.privilin.hmcp.cloud.video.bean.DownloadConfig;

/**
 * Wait schedule for keep-alive, from DownloadConfig.keepAliveWaitIntervals.
 */
public class KeepAliveWaitStrategy extends IntervalStrategy {

    public KeepAliveWaitStrategy(DownloadConfig config) {
        super(config.keepAliveWaitIntervals);
    }
}
