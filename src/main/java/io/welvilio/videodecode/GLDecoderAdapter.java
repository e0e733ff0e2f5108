/*
 * Meets the adapter interface without doing any work. Init, decode and release each return null
 * instead of a status, and pause and resume do nothing, so callers reading the status must handle
 * null.
 */
package io.welvilio.videodecode;

import io.welvilio.EncodedImage;
import io.welvilio.VideoCodecInfo;
import io.welvilio.VideoCodecStatus;
import io.welvilio.VideoDecoder;
import io.welvilio.VideoDecoderSettings;

public class GLDecoderAdapter implements DecodeAdapter {
    @Override
    public VideoCodecStatus onVideoDecodeInit(String name, VideoDecoderSettings settings, VideoCodecInfo codecInfo, VideoDecoder.Callback callback) {
        return null;
    }

    @Override
    public VideoCodecStatus onVideoDecodeFrame(String name, EncodedImage inputImage) {
        return null;
    }

    @Override
    public VideoCodecStatus onVideoDecodeRelease(String name) {
        return null;
    }

    @Override
    public void onPaused() {

    }

    @Override
    public void onResumed() {

    }
}
