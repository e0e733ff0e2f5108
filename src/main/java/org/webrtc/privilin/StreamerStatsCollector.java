/*
 * Receives pipe-separated text statistics over a data channel and keeps the latest values as four
 * named report entries. The constructor seeds the entries with defaults and registers itself as
 * the channel's observer. Each text message is decoded as UTF-8 and handed to parseStats, which
 * replaces entries while holding the array's lock. getStats gives callers a copy taken under the
 * same lock, and release unregisters the observer.
 */
package org.webrtc.privilin;

import java.nio.charset.Charset;

import org.webrtc.DataChannel;
import org.webrtc.Logging;
import org.webrtc.StatsReport;

class StreamerStatsCollector implements DataChannel.Observer {
    private static final int MAX_STAT_COUNT = 4;

    /**
     * Slot order is fixed: 0 is input fps, 1 is send fps, 2 is send kbps and 3 is available
     * bandwidth. The array also serves as the lock for every read and write of the entries.
     */
    private StatsReport.Value[] mReportArray = new StatsReport.Value[MAX_STAT_COUNT];

    private static final String kAvailableBandWidth_kbps = "available_bw_kbps";

    private DataChannel mStatsDataChannel;

    @Override
    public void onBufferedAmountChange(long previousAmount) {
    }

    @Override
    public void onStateChange() {
    }

    @Override
    public void onMessage(DataChannel.Buffer buffer) {
        // Binary or empty messages are dropped, and the previous values stay in place.
        if (buffer.binary || buffer.data == null || buffer.data.capacity() == 0) {
            Logging.e("stats_chn:", "DataChannel data is null!");
            return;
        }
        byte[] bytes = new byte[buffer.data.capacity()];
        buffer.data.get(bytes);
        String statsStr;
        statsStr = new String(bytes, Charset.forName("UTF-8"));
        parseStats(statsStr);
    }

    public StreamerStatsCollector(DataChannel channel) {
        mReportArray[0] = new StatsReport.Value("inputFps", "0");
        mReportArray[1] = new StatsReport.Value("sendFps", "0");
        mReportArray[2] = new StatsReport.Value("sendKbps", "0");
        // Available bandwidth starts at -1 rather than 0. It keeps that value until a message with
        // at least five fields arrives.
        mReportArray[3] = new StatsReport.Value(kAvailableBandWidth_kbps, "-1");

        mStatsDataChannel = channel;
        if (mStatsDataChannel != null) {
            mStatsDataChannel.registerObserver(this);
        }
    }

    public StatsReport.Value[] getStats() {
        synchronized(mReportArray) {
            // Returns a copy of the array, so later parses that swap entries in the internal array
            // do not change what the caller holds. The Value objects themselves are shared.
            return mReportArray.clone();
        }
    }

    /**
     * Returns the larger of the reported kbps and the total byte count divided by 1000, using
     * integer division. For example, "300" with a total of "450000" gives "450", while "500" with
     * "450000" keeps "500". If either string fails to parse, the reported kbps is returned
     * unchanged.
     */
    private String getSendKbps(String strSendKbps, String strSendTotalBytes) {
        String result = strSendKbps;
        if (strSendTotalBytes != null) {
            try {
                long totalBytes = Long.parseLong(strSendTotalBytes);
                long sendKbps = Long.parseLong(strSendKbps);
                if (totalBytes / 1000 > sendKbps) {
                    result = "" + totalBytes / 1000;
                }
            } catch (Exception e) {
            }
        }
        return result;
    }
    private void parseStats(String statsStr) {
        if(statsStr == null) {
            return;
        }
        Logging.e("stats_chn", statsStr);
        // Fields are split on a literal pipe. A message with fewer than three fields leaves every
        // entry unchanged. Values are stored as raw strings with no numeric check.
        String[] stats = statsStr.split("\\|");
        if (stats == null || stats.length < 3) {
            return;
        }

        synchronized(mReportArray) {
            mReportArray[0] = new StatsReport.Value("inputFps", stats[0]);
            mReportArray[1] = new StatsReport.Value("sendFps", stats[1]);
            // A fourth field is passed to getSendKbps as the total byte count and can raise the
            // kbps figure. Only a fifth field updates bandwidth; otherwise slot 3 keeps its
            // previous value.
            if (stats.length > 3) {
                mReportArray[2] = new StatsReport.Value("sendKbps", getSendKbps(stats[2], stats[3]));
            } else {
                mReportArray[2] = new StatsReport.Value("sendKbps", stats[2]);
            }
            if (stats.length > 4) {
                mReportArray[3] = new StatsReport.Value(kAvailableBandWidth_kbps, stats[4]);
            }
        }
    }
    public void release() {
        if (mStatsDataChannel != null) {
            mStatsDataChannel.unregisterObserver();
        }
    }
}
