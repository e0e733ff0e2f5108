/*
 * Turns the JSON array of a WebRTC getStats() report into a StatsSnapshot, keeping the raw
 * counters of each call in a private StatSnapshot so the next call can derive rates from the
 * differences. parseStats scans inbound-rtp, track and candidate-pair entries, then computes
 * bitrate, loss, frame rates and decode time against lastSnapshot before replacing it. countFrame
 * and addDecodeTime feed local counters that, once any frame is counted, replace the reported
 * decode counts. setDefaultSize supplies the frame size used when none is reported, and reset
 * drops the previous snapshot and rebuilds the windows that describe prints.
 */
package com.draletro.adapter.xrtc.base.stat;

import java.util.Iterator;

import com.draletro.adapter.xrtc.base.util.NumberUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parse audio/video stats from WebRTC getStats() result.
 */
public class WebRtcStatsParser {
    /**
     * Counters of the previous parseStats call; null until the first call and after reset, and
     * while null no rates are computed. Volatile so a read from another thread sees the latest
     * reference.
     */
    private volatile StatSnapshot lastSnapshot;
    /**
     * Printed by describe; reset replaces it with a new window of size 5.
     */
    private SlidingWindow<Integer> receiveWindow = new SlidingWindow<>(5);
    /**
     * Printed by describe; it starts with size 20, while reset replaces it with a window of size
     * 10.
     */
    private SlidingWindow<Integer> decodeWindow = new SlidingWindow<>(20);
    private int defaultWidth;
    private int defaultHeight;
    /**
     * Frames counted by countFrame; nothing here clears it, so once positive it keeps overriding
     * the reported framesDecoded, also after reset.
     */
    private int frameCount;
    /**
     * Sum of the values passed to addDecodeTime; divided by 1000 when copied into totalDecodeTime.
     */
    private int decodeTimeAccum;

    /**
     * Raw cumulative counters from one report; the rate helpers take the newer one as snap1 and
     * the older one as snap2.
     */
    private static class StatSnapshot {
        long videoBytesReceived;
        int videoPacketsLost;
        int videoPacketsReceived;
        long audioBytesReceived;
        int audioPacketsLost;
        int audioPacketsReceived;
        int framesReceived;
        int framesDecoded;
        float totalDecodeTime;
        double timestamp;
    }

    /**
     * Throws JSONException when statsJson is not a JSON array or an element is not an object.
     * Later entries of the same kind overwrite earlier ones, so with several video inbound-rtp
     * entries the last one wins.
     */
    public StatsSnapshot parseStats(String statsJson) throws JSONException {
        StatsSnapshot xStats = new StatsSnapshot();
        StatSnapshot snapshot = new StatSnapshot();
        JSONArray array = new JSONArray(statsJson);
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            String type = item.optString("type", "");
            if (type.equals("inbound-rtp")) {
                String mediaType = item.optString("mediaType", "");
                if (mediaType.equals("video")) {
                    snapshot.videoBytesReceived = NumberUtils.toLong(item.optLong("bytesReceived"));
                    snapshot.videoPacketsLost = NumberUtils.toInt(item.optInt("packetsLost"));
                    snapshot.videoPacketsReceived = NumberUtils.toInt(item.optInt("packetsReceived"));
                    // Locally counted frames and decode time take precedence over the reported values.
                    if (frameCount > 0) {
                        snapshot.framesDecoded = frameCount;
                        snapshot.totalDecodeTime = decodeTimeAccum / 1000.f;
                    } else {
                        snapshot.framesDecoded = NumberUtils.toInt(item.optInt("framesDecoded"));
                        snapshot.totalDecodeTime = NumberUtils.toFloat(item.optDouble("totalDecodeTime"));
                    }
                    // The timestamp comes only from the video inbound-rtp entry, so the audio
                    // rates are timed by it too; a report without that entry leaves it 0.
                    snapshot.timestamp = NumberUtils.toLong(item.optLong("timestamp"));
                } else if (mediaType.equals("audio")) {
                    snapshot.audioBytesReceived = NumberUtils.toLong(item.optLong("bytesReceived"));
                    snapshot.audioPacketsLost = NumberUtils.toInt(item.optInt("packetsLost"));
                    snapshot.audioPacketsReceived = NumberUtils.toInt(item.optInt("packetsReceived"));
                }
            } else if (type.equals("track")) {
                String kind = item.optString("kind", "");
                if (!kind.equals("video")) {
                    continue;
                }

                // Frame size is taken only from video track entries that report framesReceived.
                if (item.has("framesReceived")) {
                    snapshot.framesReceived = NumberUtils.toInt(item.optInt("framesReceived"));
                    xStats.frameWidth = NumberUtils.toInt(item.optInt("frameWidth"));
                    xStats.frameHeight = NumberUtils.toInt(item.optInt("frameHeight"));
                }
            } else if (type.equals("candidate-pair")) {
                boolean nominated = item.optBoolean("nominated");
                if (nominated) {
                    // Round-trip times arrive in seconds and are scaled to milliseconds, e.g.
                    // 0.045 gives 45; only the nominated pair is used.
                    xStats.totalRttMs = (int) (item.optDouble("totalRoundTripTime") * 1000.0f);
                    xStats.currentRttMs = (int) (item.optDouble("currentRoundTripTime") * 1000.0f);
                }
            }
        }

        // The volatile field is read once so every rate uses the same previous snapshot; on the
        // first call the rate fields of xStats stay unset.
        StatSnapshot previous = lastSnapshot;
        if (previous != null) {
            xStats.videoBitrate = calcVideoBitrate(snapshot, previous);
            xStats.videoLossRate = videoPacketLossRate(snapshot, previous);
            xStats.decodeFps = decodeFrameRate(snapshot, previous);
            xStats.receiveFps = receiveFrameRate(snapshot, previous);
            xStats.decodeTimeMs = avgDecodeTime(snapshot, previous);
            xStats.audioBitrate = calcAudioBitrate(snapshot, previous);
            xStats.audioLossRate = audioPacketLossRate(snapshot, previous);
        }

        lastSnapshot = snapshot;
        // Fall back to the configured size when no frame size was reported
        if (xStats.frameWidth == 0) {
            xStats.frameWidth = defaultWidth;
        }
        if (xStats.frameHeight == 0) {
            xStats.frameHeight = defaultHeight;
        }
        return xStats;
    }

    public String describe() {
        StringBuilder sb = new StringBuilder();
        sb.append("CodecBlock");

        sb.append(" receiveWnd=");
        sb.append(formatWindow(receiveWindow));

        sb.append(", decodeWnd=");
        sb.append(formatWindow(decodeWindow));
        return sb.toString();
    }

    /**
     * Accumulates per-frame decode time; parseStats divides the total by 1000 and uses it only
     * while frameCount is positive.
     */
    public void addDecodeTime(int decodeTime) {
        this.decodeTimeAccum += decodeTime;
    }

    /**
     * Size that parseStats reports when no track entry gives a nonzero width or height; reset sets
     * both back to 0.
     */
    public void setDefaultSize(int width, int height) {
        defaultWidth = width;
        defaultHeight = height;
    }

    /**
     * Clears the previous snapshot so the next parseStats computes no rates; frameCount and
     * decodeTimeAccum are not touched.
     */
    public void reset() {
        lastSnapshot = null;
        receiveWindow = new SlidingWindow<>(5);
        decodeWindow = new SlidingWindow<>(10);
        defaultHeight = 0;
        defaultWidth = 0;
    }

    private static int calcVideoBitrate(StatSnapshot snap1, StatSnapshot snap2) {
        long deltaBytes = snap1.videoBytesReceived - snap2.videoBytesReceived;
        double deltaTime = snap1.timestamp - snap2.timestamp;
        // The long math runs before the division by deltaTime: 128000 bytes over a delta of
        // 1000000 gives 128000*1000000/1024 = 125000000, then /1000000 = 125.0, then *8 = 1000.
        // Equal timestamps make the divisor zero, and the double then casts to an int extreme or
        // 0.
        double kilobitsPerSecond = deltaBytes * 1000L * 1000L / 1024L / deltaTime * 8;
        return (int) kilobitsPerSecond;
    }

    /**
     * Returns loss in units of 1/10000 of the packets counted; snap1 is the newer snapshot.
     */
    public static int videoPacketLossRate(StatSnapshot snap1, StatSnapshot snap2) {
        int dReceived = snap1.videoPacketsReceived - snap2.videoPacketsReceived;
        int dLost = snap1.videoPacketsLost - snap2.videoPacketsLost;
        int totalPackets = dReceived + dLost;
        int actualLoss = snap1.videoPacketsLost - snap2.videoPacketsLost;
        int totalYetPackets = snap1.videoPacketsLost + snap1.videoPacketsReceived
                + snap2.videoPacketsLost + snap2.videoPacketsReceived;
        int totalLostPackets = snap1.videoPacketsLost + snap2.videoPacketsLost;
        int rate;
        // The interval is used when it saw packets and the lost count did not fall: 10 lost of
        // 1000 total gives 10*10000/1000 = 100. Otherwise the rate falls back to the lost share of
        // both snapshots' cumulative totals, taken only when some loss exists and it is below that
        // total.
        if ((totalPackets > 0) && (actualLoss >= 0)) {
            rate = actualLoss * 10000 / totalPackets;
        } else if ((totalYetPackets > 0)
                && (totalLostPackets > 0)
                && (totalLostPackets < totalYetPackets)) {
            rate = totalLostPackets * 10000 / totalYetPackets;
        } else {
            rate = -1;
        }
        return Math.abs(rate);
    }

    public static int audioPacketLossRate(StatSnapshot snap1, StatSnapshot snap2) {
        int dReceived = snap1.audioPacketsReceived - snap2.audioPacketsReceived;
        int dLost = snap1.audioPacketsLost - snap2.audioPacketsLost;
        int totalPackets = dReceived + dLost;
        int actualLoss = snap1.audioPacketsLost - snap2.audioPacketsLost;
        int rate;
        // An interval with no packets counts as full loss, 10000; there is no cumulative fallback
        // here, and a drop in the lost counter gives a negative rate.
        if (totalPackets > 0) {
            rate = actualLoss * 10000 / totalPackets;
        } else {
            rate = 10000;
        }
        return rate;
    }

    public static int decodeFrameRate(StatSnapshot snap1, StatSnapshot snap2) {
        double duration = snap1.timestamp - snap2.timestamp;
        int frames = snap1.framesDecoded - snap2.framesDecoded;
        // frames*1000*1000 is int math before the double division: 30 frames over a timestamp
        // delta of 1000000 gives 30, the same time scale the bitrate helpers use.
        int framesPerSecond = (int) (frames * 1000 * 1000 / duration);
        return framesPerSecond;
    }

    public static int receiveFrameRate(StatSnapshot snap1, StatSnapshot snap2) {
        double duration = snap1.timestamp - snap2.timestamp;
        int frames = snap1.framesReceived - snap2.framesReceived;
        // Same formula as decodeFrameRate, applied to the framesReceived taken from track entries.
        int framesPerSecond = (int) (frames * 1000 * 1000 / duration);
        return framesPerSecond;
    }

    public static int avgDecodeTime(StatSnapshot snap1, StatSnapshot snap2) {
        int frameChanges = snap1.framesDecoded - snap2.framesDecoded;
        float timeChanges = snap1.totalDecodeTime - snap2.totalDecodeTime;
        // The decode-time delta is scaled by 1000 before dividing by the frame count: 0.5 over 25
        // frames gives 500/25 = 20. With no new frames the float division gives infinity or NaN,
        // which the cast turns into an int extreme or 0.
        int avg = (int) (timeChanges * 1000 / frameChanges);
        return avg;
    }

    private static String formatWindow(SlidingWindow<Integer> wnd) {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        Iterator<Integer> iterator = wnd.iterator();
        while (iterator.hasNext()) {
            Integer i = iterator.next();
            // Length 1 means only the brace is present, so commas go only between elements, giving
            // e.g. {3,4,5}.
            if (sb.length() != 1) {
                sb.append(",");
            }
            sb.append(i);
        }
        sb.append("}");

        return sb.toString();
    }

    /**
     * Counts one frame locally; from the first call on, parseStats reports this count as
     * framesDecoded.
     */
    public void countFrame() {
        frameCount++;
    }

    private static int calcAudioBitrate(StatSnapshot snap1, StatSnapshot snap2) {
        long deltaBytes = snap1.audioBytesReceived - snap2.audioBytesReceived;
        double deltaTime = snap1.timestamp - snap2.timestamp;
        // Same arithmetic as calcVideoBitrate on the audio byte counter, timed by the video
        // entry's timestamp.
        double kilobitsPerSecond = deltaBytes * 1000L * 1000L / 1024L / deltaTime * 8;
        return (int) kilobitsPerSecond;
    }
}
