package com.privilin.hmcp.utils;

/**
 * Times (ms since epoch) of the steps of a stream start, for the first-frame log.
 */
public class TimeUtil {
    public static long StreamUrl;
    public static long MediaCodecCreate;
    public static long FirstFrameArrival;

    /**
     * The steps and the time each took after the stream URL arrived.
     */
    public static String logString() {
        return "timeframe: streamUrl=" + StreamUrl + ", mediaCodecCreate=" + MediaCodecCreate
                + " (+" + (MediaCodecCreate - StreamUrl) + "ms), firstFrameArrival=" + FirstFrameArrival
                + " (+" + (FirstFrameArrival - StreamUrl) + "ms)";
    }
}
