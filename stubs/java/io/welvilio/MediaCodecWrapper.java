// Stand-in for the VRtc engine's MediaCodec seam (WebRTC-style MediaCodecWrapper); not the real engine.
package io.welvilio;

import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;

import java.nio.ByteBuffer;

public interface MediaCodecWrapper {
    void configure(MediaFormat format, Surface surface, MediaCrypto crypto, int flags);

    void start();

    void stop();

    void release();

    int dequeueInputBuffer(long timeoutUs);

    void queueInputBuffer(int index, int offset, int size, long presentationTimeUs, int flags);

    int dequeueOutputBuffer(MediaCodec.BufferInfo info, long timeoutUs);

    void releaseOutputBuffer(int index, boolean render);

    void releaseOutputBuffer(int index, long renderTimestampNs);

    MediaFormat getOutputFormat();

    ByteBuffer[] getInputBuffers();

    ByteBuffer[] getOutputBuffers();
}
