package com.privilin.hmcp.beans;

import java.util.List;

/**
 * Which SaaS error codes of which action are retried, how often and after how many seconds; set from
 * the configuration.
 */
public class RetryErrorcodeConfig {
    /**
     * Static and shared across sessions. currentRetryTimes is a mutable counter inside each entry.
     */
    public static List<RetryErrorcodeBean> requestRetryConfigList;

    public static class RetryErrorcodeBean {
        public int actionId;
        public String errorCode;
        public int retryMaxTimes;
        public int currentRetryTimes;
        public long retryDelayTime;
    }
}
