package com.draletro.lpestimate.codec;

import com.draletro.lpestimate.VideoLevel;

import java.util.List;

/**
 * Receives the levels that decoded, and running stats of the clip being played.
 */
public interface CodecEstimateListener {
    /**
     * @param levels the levels whose clip decoded
     */
    void onResult(List<VideoLevel> levels);

    void onProgress(int progress, int fps, int frameCount, int decodeTimeMs, int droppedFrames);
}
