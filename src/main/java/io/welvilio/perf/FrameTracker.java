/*
 * Records per-frame timestamps, keyed by presentation time in microseconds, as each frame moves
 * from arrival through decode, paced release, texture update and render. onFrameRev creates the
 * record and queues its key, and only that call does so. The other on* hooks fill one field, and
 * only when a record for that pts already exists. logOpenGlTrackInfo(pts) then flushes the older
 * queued records in arrival order, then the record for pts, and prunes the map. The map, queue and
 * dumper exist only after init(), so init() must run before any hook.
 */
package io.welvilio.perf;

import android.util.Log;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Shared through getInstance(); the hooks of every caller write to the single map and queue it
 * holds.
 */
public class FrameTracker {

    public static FrameTracker sInstance;

    /**
     * Double-checked locking: the unlocked null test skips the monitor once the instance exists,
     * and the second test inside the lock stops two racing callers from each building one.
     */
    public static FrameTracker getInstance() {
        if (sInstance == null) {
            synchronized (FrameTracker.class) {
                if (sInstance == null) {
                    sInstance = new FrameTracker();
                }
            }
        }
        return sInstance;
    }

    /**
     * Gates whether flushed records are written out; PacingHandler also reads it once in its
     * constructor to decide whether to report to the tracker at all.
     */
    public static boolean ENABLE = false;
    public static boolean logcat_enable = false;

    /**
     * A concurrent map, so a hook can put or update while logOpenGlTrackInfo removes entries.
     */
    private volatile ConcurrentHashMap<Long, TrackerInfo> mFrameBuffer;
    /**
     * Arrival order of keys with a capacity of 100; offer() returns false when it is full, and
     * such a key can then leave the map only through the size sweep at the end of
     * logOpenGlTrackInfo.
     */
    private LinkedBlockingQueue<Long> mQueue;
    /**
     * Value 2 makes logOpenGlTrackInfo pass the record object to the dumper; any other value
     * passes the formatted string instead.
     */
    private int mDumpType = 2;
    private long mLastPts;
    private TrackInfoDumper mTrackInfoDumper;

    private FrameTracker() {
    }

    /**
     * Calling it again replaces the map, queue and dumper, which discards any records still
     * pending.
     */
    public void init() {
        mFrameBuffer = new ConcurrentHashMap<>();
        mQueue = new LinkedBlockingQueue<>(100);
        mTrackInfoDumper = new TrackInfoDumper();
        mTrackInfoDumper.init(mDumpType);
    }

    public void release() {
        if (mTrackInfoDumper != null) {
            mTrackInfoDumper.release();
        }
    }


    private OnRenderEventListener onRenderEventListener;

    public void setOnRenderEventListener(OnRenderEventListener onRenderEventListener) {
        this.onRenderEventListener = onRenderEventListener;
    }

    /**
     * A repeated pts replaces the earlier record, so its stamps are lost, and queues the key a
     * second time.
     */
    public void onFrameRev(long pts, long rev) {
        TrackerInfo info = new TrackerInfo(pts);
        info.revUs = rev;
        mFrameBuffer.put(pts, info);
        mQueue.offer(pts);
    }

    /**
     * Like the other per-stage hooks, this one ignores a pts with no record, for example one
     * already flushed or never received.
     */
    public void onCodecDeque(long pts, long dequeueTs) {
        TrackerInfo trackerInfo = mFrameBuffer.get(pts);
        if (trackerInfo != null) {
            trackerInfo.dequeueUs = dequeueTs;
        }
    }

    public void onStartDecode(long pts, long startDecodeTs) {
        TrackerInfo trackerInfo = mFrameBuffer.get(pts);
        if (trackerInfo != null) {
            trackerInfo.startDecodeUs = startDecodeTs;
        }
    }

    /**
     * Reports decode time as finish minus start; if startDecodeUs was never set it stays 0, so a
     * finish of 5,000,000 is reported as 5,000,000.
     */
    public void onFinishDecode(long pts, long finishDecodeTs) {
        TrackerInfo trackerInfo = mFrameBuffer.get(pts);
        if (trackerInfo != null) {
            trackerInfo.finishDecodeUs = finishDecodeTs;
            if (onRenderEventListener != null) {
                onRenderEventListener.onDecodeEnd(trackerInfo.finishDecodeUs - trackerInfo.startDecodeUs);
            }
        }
    }

    public void onPacingRelease(long pts, long pacingRelease) {
        TrackerInfo trackerInfo = mFrameBuffer.get(pts);
        if (trackerInfo != null) {
            trackerInfo.pacingReleaseUs = pacingRelease;
        }
    }

    /**
     * A value of 0 is logged as a drop with the pts in milliseconds, and is still stored, so
     * toOpenGlTrackMs prints it as NA.
     */
    public void onReleaseOutput(long pts, long pacingRelease) {
        if (pacingRelease == 0) {
            Log.d("OpenGLFrameMs", "ReleaseOutput Drop=" + (pts / 1000));
        }
        TrackerInfo trackerInfo = mFrameBuffer.get(pts);
        if (trackerInfo != null) {
            trackerInfo.releaseOutputUs = pacingRelease;
        }
    }

    /**
     * mLastPts is updated even when no record exists for this pts.
     */
    public void onTextureFrame(long pts, long textureUs) {
        TrackerInfo trackerInfo = mFrameBuffer.get(pts);
        if (trackerInfo != null) {
            trackerInfo.textureFrameUs = textureUs;
        }
        mLastPts = pts;
    }

    public void onStartRender(long pts, long startRenderUs) {
        TrackerInfo trackerInfo = mFrameBuffer.get(pts);
        if (trackerInfo != null) {
            trackerInfo.startRenderUs = startRenderUs;
        }
    }

    /**
     * The span reported runs from decode start to render finish, not from render start.
     */
    public void onFinishRender(long pts, long finishRenderUs) {
        TrackerInfo trackerInfo = mFrameBuffer.get(pts);
        if (trackerInfo != null) {
            trackerInfo.finishRenderUs = finishRenderUs;
            if (onRenderEventListener != null) {
                onRenderEventListener.onRenderEnd(trackerInfo.finishRenderUs - trackerInfo.startDecodeUs);
            }
        }
    }

    public long lastPtsUs() {
        return mLastPts;
    }

    /**
     * Flushes every queued key below pts, then the record for pts itself; each flushed entry is
     * removed from the map even when ENABLE is off and nothing is written.
     */
    public void logOpenGlTrackInfo(long pts) {
        Long key;
        do {
            key = mQueue.poll();
            // The loop stops at the first key that is null or not below pts; that key has already
            // been polled, so it leaves the queue without being flushed here.
            if (key != null && key < pts) {
                TrackerInfo trackerInfo = mFrameBuffer.get(key);
                if (trackerInfo != null && FrameTracker.ENABLE) {
                    StringBuilder builder = new StringBuilder();
                    builder.append("#");
                    builder.append(trackerInfo.toOpenGlTrackMs());
                    // Records for older frames get a leading "#" in the string form, so they can
                    // be told apart from the current frame in the log.
                    if (mDumpType == 2) {
                        mTrackInfoDumper.write(trackerInfo);
                    } else {
                        mTrackInfoDumper.write(builder.toString());
                    }
                    if (logcat_enable) {
                        Log.d("OpenGLFrameMs", builder.toString());
                    }
                }
                // 清理掉旧的
                mFrameBuffer.remove(key);
            } else {
                break;
            }
        } while (true);

        // The current frame is written without the "#" prefix and then removed.
        TrackerInfo trackerInfo = mFrameBuffer.get(pts);
        if (trackerInfo != null && FrameTracker.ENABLE) {
            StringBuilder builder = new StringBuilder();
            builder.append(trackerInfo.toOpenGlTrackMs());
            if (mDumpType == 2) {
                mTrackInfoDumper.write(trackerInfo);
            } else {
                mTrackInfoDumper.write(builder.toString());
            }
            if (logcat_enable) {
                Log.d("OpenGLFrameMs", builder.toString());
            }
        }
        mFrameBuffer.remove(pts);

        // Past 32 entries, every key below pts is dropped unwritten; with pts 5,000,000, keys
        // 4,900,000 and 4,950,000 go and 5,050,000 stays.
        if (mFrameBuffer.size() > 32) {
            Set<Map.Entry<Long, TrackerInfo>> entrySet = mFrameBuffer.entrySet();
            Iterator<Map.Entry<Long, TrackerInfo>> iterator = entrySet.iterator();
            while (iterator.hasNext()) {
                Map.Entry<Long, TrackerInfo> next = iterator.next();
                Long ptsKey = next.getKey();
                if (ptsKey < pts) {
                    iterator.remove();
                }
            }
            Log.d("FrameBuffer", "FrameBuffer.size" + mFrameBuffer.size());
        }
    }

    /**
     * Mutable holder for one frame; a field left at 0 means that stage was never recorded.
     */
    public static class TrackerInfo {

        public final long ptsUs;
        public long revUs;
        public long dequeueUs;
        public long startDecodeUs;
        public long finishDecodeUs;
        public long pacingReleaseUs;
        public long releaseOutputUs;
        public long textureFrameUs;
        public long startRenderUs;
        public long finishRenderUs;


        public TrackerInfo(long ptsUs) {
            this.ptsUs = ptsUs;
        }

        @Override
        public String toString() {
            return "TrackerInfo{" + "ptsUs=" + ptsUs + ", revUs=" + revUs + ", dequeueUs=" + dequeueUs + ", startDecodeUs=" + startDecodeUs + ", finishDecodeUs=" + finishDecodeUs + ", releaseOutputUs=" + releaseOutputUs + ", textureFrameUs=" + textureFrameUs + ", startRenderUs=" + startRenderUs + ", finishRenderUs=" + finishRenderUs + '}';
        }


        /**
         * Most figures are milliseconds relative to revUs, using integer division, so revUs
         * 1,000,000 and startDecodeUs 1,004,500 print as 4.
         */
        public String toOpenGlTrackMs() {
            StringBuilder builder = new StringBuilder();
            builder.append("ptsMs=").append(ptsUs / 1000);
            builder.append(", ReceiveMs=").append(revUs / 1000);
            // These two figures have no NA case, so an unset value prints as -revUs/1000.
            builder.append(", dequeueMs=").append((dequeueUs - revUs) / 1000);
            builder.append(", startDecodeMs=").append((startDecodeUs - revUs) / 1000);
            if (finishDecodeUs == 0) {
                builder.append(", finishDecodeMs=").append("NA");
            } else {
                builder.append(", finishDecodeMs=").append((finishDecodeUs - revUs) / 1000);
            }
            if (pacingReleaseUs == 0) {
                builder.append(", pacingReleaseMs=").append("NA");
            } else {
                builder.append(", pacingReleaseMs=").append((pacingReleaseUs - revUs) / 1000);
                // After the slash comes the absolute time in milliseconds.
                builder.append("/").append((pacingReleaseUs) / 1000);
            }
            if (releaseOutputUs == 0) {
                builder.append(", releaseOutputMs=").append("NA");
            } else {
                builder.append(", releaseOutputMs=").append((releaseOutputUs - revUs) / 1000);
                builder.append("/").append((releaseOutputUs) / 1000);
            }
            if (textureFrameUs == 0) {
                builder.append(", textureFrameMs=").append("NA");
            } else {
                builder.append(", textureFrameMs=").append((textureFrameUs - revUs) / 1000);
                // The second figure is the gap from output release to texture arrival.
                builder.append("/").append((textureFrameUs - releaseOutputUs) / 1000);
            }
            if (startRenderUs == 0) {
                builder.append(", startRenderMs=").append("NA");
            } else {
                builder.append(", startRenderMs=").append((startRenderUs - revUs) / 1000);
                // This gap is printed as a float so fractions are kept: 2,500 microseconds prints
                // as 2.5.
                builder.append("/").append((float) (startRenderUs - textureFrameUs) / 1000f);
                builder.append("/").append((startRenderUs) / 1000);
            }
            if (finishRenderUs == 0) {
                builder.append(", finishRenderMs=").append("NA");
            } else {
                builder.append(", finishRenderMs=").append((finishRenderUs - revUs) / 1000);
            }
            return builder.toString();
        }
    }

}
