package com.privilin.hmcp.cloud.video.bean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Download settings. The interval arrays are the retry schedules in ms: each retry takes the next
 * value, and when they run out the strategy reports -1.
 */
public class DownloadConfig {
    public List<String> contentTypeList = new ArrayList<>(Arrays.asList("application/octet-stream", "image/jpeg"));
    /**
     * 30 * 60 * 1000L = 1,800,000 ms, which is 30 minutes. The L keeps the product a long.
     */
    public long keepAliveDefaultTime = 30 * 60 * 1000L;
    public long progressCheckInterval = 5000L;
    public int progressFreezeCounts = 6;
    /**
     * The default gives three retries, after 1 s, 2 s and 4 s, and then -1.
     */
    public long[] downloadRetryIntervals = {1000L, 2000L, 4000L};
    public long[] keepAliveRetryIntervals = {1000L, 2000L, 3000L};
    public long[] keepAliveWaitIntervals = {5000L, 5000L, 5000L};
}
