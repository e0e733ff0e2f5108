package io.welvilio.perf;

/**
 * Static entry points through which the MediaCodec decoders feed decode and release times into
 * FrameTracker; all times are turned into microseconds. Does nothing while tracking is off.
 */
public class PerfMonitor {

    public static void onDecodeFinished(long ptsUs, long nowMs, long decodeStartMs) {
        if (!FrameTracker.ENABLE) {
            return;
        }
        // Start and finish are both recorded only once decoding has ended; milliseconds become
        // microseconds, so 12 ms is 12000.
        FrameTracker.getInstance().onStartDecode(ptsUs, decodeStartMs * 1000);
        FrameTracker.getInstance().onFinishDecode(ptsUs, nowMs * 1000);
    }

    /**
     * Only rendered buffers are recorded; a dropped buffer carries no timestamps.
     */
    public static void releaseOutputBuffer(boolean render, long ptsNs, long nowNs) {
        if (!FrameTracker.ENABLE || !render) {
            return;
        }
        // Nanoseconds to microseconds by integer division, so sub-microsecond parts are dropped.
        FrameTracker.getInstance().onReleaseOutput(ptsNs / 1000, nowNs / 1000);
    }

    public static void onDecodedFrameCallback(long timestampNs) {
        if (!FrameTracker.ENABLE) {
            return;
        }
        FrameTracker.getInstance().onStartRender(timestampNs / 1000, System.nanoTime() / 1000);
    }
}
