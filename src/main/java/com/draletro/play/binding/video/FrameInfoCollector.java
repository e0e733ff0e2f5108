/*
 * Records per-frame timestamps for stages of the video path, keyed by frame index, and logs the
 * gaps between them when a frame is marked rendered. Each setter looks up or creates the frame's
 * entry in an LRU cache of 300. Frame index 0, or a disabled collector, makes every setter a
 * no-op.
 */
package com.draletro.play.binding.video;

import android.util.Log;
import android.util.LruCache;

public class FrameInfoCollector {
    LruCache<Integer, FrameInfo> frameInfoCache;
    boolean enabled;

    public class FrameInfo {
        int frameIndex;
        int frameType;

        long firstRtp;
        long lastRtp;

        long queuedAt;
        long releasedAt;

        long renderedAt;
    }

    public FrameInfoCollector(boolean enabled) {
        // Only the 300 most recently used frames are kept; an evicted frame that is touched again
        // starts over with zeroed stamps.
        this.frameInfoCache = new LruCache<>(300);
        this.enabled = enabled;
    }

    /**
     * Callers are synchronized on the same object, so this nested call re-enters the lock.
     * Returning null for index 0 or when disabled lets each setter skip with one check.
     */
    synchronized FrameInfo getOrCreateFrame(int frameIndex) {
        if (frameIndex == 0 || !enabled) {
            return null;
        }
        FrameInfo info = frameInfoCache.get(frameIndex);
        if (info == null) {
            info = new FrameInfo();
            info.frameIndex = frameIndex;
            frameInfoCache.put(frameIndex, info);
        }
        return info;
    }


    public synchronized void setFrameType(int frameIndex, int frameType) {
        FrameInfo frame = getOrCreateFrame(frameIndex);
        if (frame != null) {
            frame.frameType = frameType;
        }
    }

    public synchronized void setLastRtp(int frameIndex, long lastRtp) {
        FrameInfo frame = getOrCreateFrame(frameIndex);
        if (frame != null) {
            frame.lastRtp = lastRtp;
        }
    }

    public synchronized void setQueued(int frameIndex, long queuedAt) {
        FrameInfo frame = getOrCreateFrame(frameIndex);
        if (frame != null) {
            frame.queuedAt = queuedAt;
        }
    }

    public synchronized void setFirstRtp(int frameIndex, long firstRtp) {
        FrameInfo frame = getOrCreateFrame(frameIndex);
        if (frame != null) {
            frame.firstRtp = firstRtp;
        }
    }

    public synchronized void setReleased(int frameIndex, long releasedAt) {
        FrameInfo frame = getOrCreateFrame(frameIndex);
        if (frame != null) {
            frame.releasedAt = releasedAt;
        }
    }

    public synchronized void setRendered(int frameIndex, long renderedAt) {
        FrameInfo frame = getOrCreateFrame(frameIndex);
        if (frame != null) {
            frame.renderedAt = renderedAt;

            // Each column after firstRTP is the gap from the previous stage. For example, firstRtp
            // 1000, lastRtp 1012, queuedAt 1015, releasedAt 1030 and renderedAt 1033 log 12, 3, 15
            // and 3. A stage never set is 0 and yields a negative or oversized gap.
            String sb = String.format("[size:%4d,index:%4d] - " +
                    "[firstRTP:%d, lastRTP:%2d, queueDecoder:%2d, releaseOutput:%2d, rendered:%2d]",
                    frameInfoCache.size(),
                    frameIndex,
                    frame.firstRtp,
                    frame.lastRtp - frame.firstRtp,
                    frame.queuedAt - frame.lastRtp,
                    frame.releasedAt - frame.queuedAt,
                    frame.renderedAt - frame.releasedAt
            );
            Log.d("FrameInfoCollector", sb);
        }
    }
}
