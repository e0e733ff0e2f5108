package com.draletro.play.api;

import io.welvilio.VideoFrame;

import java.nio.ByteBuffer;

public interface OnPlayStreamDataListener {
    void decodeInit(int width, int height, VideoCodecType codecType);

    VideoCodecDecodeStatus decodeFrame(ByteBuffer frame, int size, int width, int height);

    /**
     * strideY and strideUV are the I420 plane row lengths and can be larger than width.
     */
    void onDecodedFrameData(VideoFrame.I420Buffer buffer, int width, int height, int strideY, int strideUV, long timestamp);
}
