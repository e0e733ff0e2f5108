/*
 * Records the timestamps of one video frame's path: RTP and renderer timestamps, capture time,
 * receive start and finish, and decode start and end. The constructor fixes every value except
 * decodeEndMs, which setDecodeEndMs can update afterwards.
 */
package io.welvilio;

import java.util.concurrent.TimeUnit;

public class VideoFrameTiming {
    private long rtpTimestamp;
    private long rendererTimestamp;
    private long captureTimeMs;
    private long captureTimeNs;
    private long receiveStartMs;
    private long receiveFinishMs;
    private long decodeStartMs;
    /**
     * The constructor, the only one, always overwrites this 0 initializer.
     */
    private long decodeEndMs = 0;

    /**
     * This is the only mutable field, so any holder of a shared instance, such as
     * VideoDecodeFrameInfo, sees the new value.
     */
    public void setDecodeEndMs(long decodeEndMs) {
        this.decodeEndMs = decodeEndMs;
    }

    public VideoFrameTiming(long rtpTimestamp, long rendererTimestamp, long captureTimeNs,
                            long receiveStartMs, long receiveFinishMs, long decodeStartMs, long decodeEndMs) {
        this.rtpTimestamp = rtpTimestamp;
        this.rendererTimestamp = rendererTimestamp;
        // TimeUnit truncates when converting, so 1,999,999 ns becomes 1 ms; both capture fields
        // are kept so the nanosecond precision is not lost.
        this.captureTimeMs = TimeUnit.NANOSECONDS.toMillis(captureTimeNs);
        this.captureTimeNs = captureTimeNs;
        this.receiveStartMs = receiveStartMs;
        this.receiveFinishMs = receiveFinishMs;
        this.decodeStartMs = decodeStartMs;
        this.decodeEndMs = decodeEndMs;
    }

    public long getRtpTimestamp() {
        return rtpTimestamp;
    }

    public long getRendererTimestamp() {
        return rendererTimestamp;
    }

    public long getCaptureTimeMs() {
        return captureTimeMs;
    }

    public long getCaptureTimeNs() {
        return captureTimeNs;
    }

    public long getReceiveStartMs() {
        return receiveStartMs;
    }

    public long getReceiveFinishMs() {
        return receiveFinishMs;
    }

    public long getDecodeStartMs() {
        return decodeStartMs;
    }

    public long getDecodeEndMs() {
        return decodeEndMs;
    }
}
