package io.welvilio.perf;

import android.util.Log;

import java.util.concurrent.ConcurrentHashMap;

import io.welvilio.CodecMonitorHelper;

/**
 * Follows each frame of the direct (surface) decoder from receipt to render. Frames are keyed by
 * their receive tag in microseconds; the decoder's presentation time is mapped back to that tag
 * when decoding finishes. The receive-to-render time of every rendered frame goes into the
 * render-latency calculator.
 */
public class CodecFrameTracker {
    private static final String TAG = "CodecFrameTracker";
    private static volatile CodecFrameTracker sInstance;

    public static CodecFrameTracker getInstance() {
        if (sInstance == null) {
            synchronized (CodecFrameTracker.class) {
                if (sInstance == null) {
                    sInstance = new CodecFrameTracker();
                }
            }
        }
        return sInstance;
    }

    /**
     * Records keyed by receive tag; one lives from onFrameRev until logTrackInfo removes it, or
     * until init clears all.
     */
    private final ConcurrentHashMap<Long, long[]> frames = new ConcurrentHashMap<>();
    /**
     * Presentation time to receive tag, held from onStartDecode until onFinishDecode removes it.
     */
    private final ConcurrentHashMap<Long, Long> ptsToTag = new ConcurrentHashMap<>();
    private final CodecMonitorHelper.AverageCalculator renderLatencyMs = new CodecMonitorHelper.AverageCalculator();

    // Slots of a frame record.
    private static final int REV = 0;
    private static final int DEQUEUE = 1;
    private static final int START_DECODE = 2;
    private static final int FINISH_DECODE = 3;
    private static final int RENDER = 4;

    private CodecFrameTracker() {
    }

    /**
     * Clears both maps; the render-latency calculator keeps its running values.
     */
    public void init() {
        frames.clear();
        ptsToTag.clear();
    }

    public CodecMonitorHelper.AverageCalculator getRenderLatencyMs() {
        return renderLatencyMs;
    }

    public void onFrameRev(long tagUs, long revUs) {
        // One slot per stage; a stage that is never reached stays 0.
        long[] record = new long[5];
        record[REV] = revUs;
        frames.put(tagUs, record);
    }

    public void onCodecDeque(long tagUs, long dequeueUs) {
        // Events for a tag with no record are ignored.
        long[] record = frames.get(tagUs);
        if (record != null) {
            record[DEQUEUE] = dequeueUs;
        }
    }

    public void onStartDecode(long ptsUs, long tagUs, long startUs) {
        long[] record = frames.get(tagUs);
        if (record != null) {
            record[START_DECODE] = startUs;
            // The mapping is stored only for a known tag, so onFinishDecode never maps to a
            // missing record.
            ptsToTag.put(ptsUs, tagUs);
        }
    }

    /**
     * @return the receive tag of the frame with this presentation time, or 0 when it is unknown
     */
    public long onFinishDecode(long ptsUs, long finishUs) {
        Long tagUs = ptsToTag.remove(ptsUs);
        if (tagUs == null) {
            // 0 means unknown, so a real tag of 0 cannot be told apart from it.
            return 0;
        }
        long[] record = frames.get(tagUs);
        if (record != null) {
            record[FINISH_DECODE] = finishUs;
        }
        return tagUs;
    }

    public void onRender(long tagUs, long renderUs) {
        long[] record = frames.get(tagUs);
        if (record != null) {
            record[RENDER] = renderUs;
            // Microseconds to milliseconds: received at 1,000,000 and rendered at 1,016,500 gives
            // 16.5.
            renderLatencyMs.add((renderUs - record[REV]) / 1000f);
        }
    }

    /**
     * Drops the frame's record, logging it first while tracking is on.
     */
    public void logTrackInfo(long tagUs) {
        long[] record = frames.remove(tagUs);
        if (record != null && FrameTracker.logcat_enable) {
            // Each figure is a difference of microsecond stamps; a stage never recorded reads 0,
            // so its difference comes out negative.
            Log.d(TAG, "frame " + tagUs + " dequeue=" + (record[DEQUEUE] - record[REV])
                    + "us decode=" + (record[FINISH_DECODE] - record[START_DECODE])
                    + "us render=" + (record[RENDER] - record[REV]) + "us");
        }
    }
}
