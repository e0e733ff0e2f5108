/*
 * Receives pipe-separated stream-quality messages through the HmDCSimple.Observer callback and
 * feeds them into one HmStatsCollector. The collector is built once in the constructor from a
 * fixed list of sixteen long-typed fields, each defaulting to "-1". onReceiveMessage logs the text
 * and hands it to handleMessage, which splits it and passes the parts on only when there are
 * enough of them. getStatCollector gives other classes in the package the same collector instance,
 * so they read whatever the latest accepted message set.
 */
package org.webrtc.privilin;

import java.util.ArrayList;
import java.util.List;

import org.webrtc.Logging;

public class HmDCObserverVQA implements HmDCSimple.Observer {
    private static final String TAG = "vqa_chn";
    private final HmStatsCollector mStats;

    /**
     * The order of this list is the order the collector is built with, and its size sets the
     * minimum part count that handleMessage accepts.
     */
    private final List<HmStatsCollector.FieldInfo> mFieldInfoList = new ArrayList<>();

    public HmDCObserverVQA() {
        mFieldInfoList.add(new HmStatsCollector.FieldInfo(HmStatsCollector.FieldType.kLong, "Streamer_utcTimeMs", "-1"));
        mFieldInfoList.add(new HmStatsCollector.FieldInfo(HmStatsCollector.FieldType.kLong, "Streamer_captureSJankDurationMs", "-1"));
        mFieldInfoList.add(new HmStatsCollector.FieldInfo(HmStatsCollector.FieldType.kLong, "Streamer_captureJankDurationMs", "-1"));
        mFieldInfoList.add(new HmStatsCollector.FieldInfo(HmStatsCollector.FieldType.kLong, "Streamer_captureBJankDurationMs", "-1"));
        mFieldInfoList.add(new HmStatsCollector.FieldInfo(HmStatsCollector.FieldType.kLong, "Streamer_encodeSJankDurationMs", "-1"));
        mFieldInfoList.add(new HmStatsCollector.FieldInfo(HmStatsCollector.FieldType.kLong, "Streamer_encodeJankDurationMs", "-1"));
        mFieldInfoList.add(new HmStatsCollector.FieldInfo(HmStatsCollector.FieldType.kLong, "Streamer_encodeBJankDurationMs", "-1"));
        mFieldInfoList.add(new HmStatsCollector.FieldInfo(HmStatsCollector.FieldType.kLong, "Streamer_sentSJankDurationMs", "-1"));
        mFieldInfoList.add(new HmStatsCollector.FieldInfo(HmStatsCollector.FieldType.kLong, "Streamer_sentJankDurationMs", "-1"));
        mFieldInfoList.add(new HmStatsCollector.FieldInfo(HmStatsCollector.FieldType.kLong, "Streamer_sentBJankDurationMs", "-1"));
        mFieldInfoList.add(new HmStatsCollector.FieldInfo(HmStatsCollector.FieldType.kLong, "Streamer_rtpSJankDurationMs", "-1"));
        mFieldInfoList.add(new HmStatsCollector.FieldInfo(HmStatsCollector.FieldType.kLong, "Streamer_rtpJankDurationMs", "-1"));
        mFieldInfoList.add(new HmStatsCollector.FieldInfo(HmStatsCollector.FieldType.kLong, "Streamer_rtpBJankDurationMs", "-1"));
        mFieldInfoList.add(new HmStatsCollector.FieldInfo(HmStatsCollector.FieldType.kLong, "Streamer_realSJankDurationMs", "-1"));
        mFieldInfoList.add(new HmStatsCollector.FieldInfo(HmStatsCollector.FieldType.kLong, "Streamer_realJankDurationMs", "-1"));
        mFieldInfoList.add(new HmStatsCollector.FieldInfo(HmStatsCollector.FieldType.kLong, "Streamer_realBJankDurationMs", "-1"));

        // The array comes from the same list, so the collector and the length check in
        // handleMessage always agree on the sixteen fields.
        HmStatsCollector.FieldInfo[] infoArray = mFieldInfoList.toArray(new HmStatsCollector.FieldInfo[mFieldInfoList.size()]);

        mStats = new HmStatsCollector(infoArray);
    }

    @Override
    public void onReceiveMessage(Object source, final String msg) {
        Logging.v(TAG, msg);

        handleMessage(msg);
    }

    private void handleMessage(final String msg) {
        if (msg == null) {
            return;
        }

        Logging.v(TAG, msg);

        // The bar is escaped because split takes a regular expression and a bare | would match the
        // empty string. split also drops trailing empty parts, so a message ending in empty fields
        // counts fewer parts.
        final String[] msgParts = msg.split("\\|");
        // Check amount of values when the received message has updated.
        if (msgParts.length < 1) {
            return;
        }

        // Update source values when the received message has updated.
        if (msgParts.length >= (mFieldInfoList.size() + 1)) {
            mStats.setValues(1, msgParts);
        }
    }

    /**
     * Get the stats collector from DataChannel's listener class
     * The stats collector is used to operate the data collected from DataChannel
     */
    HmStatsCollector getStatCollector() {
        return mStats;
    }
}
