package io.welvilio.perf;

/**
 * Receives, per frame, the decode and the receive-to-render durations measured by FrameTracker.
 */
public interface OnRenderEventListener {
    /**
     * Both arguments are durations in nanoseconds for one frame.
     */
    void onDecodeEnd(long endTimeNs);

    void onRenderEnd(long renderTimeNs);
}
