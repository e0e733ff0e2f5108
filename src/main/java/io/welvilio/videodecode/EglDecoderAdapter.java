/*
 * Wraps a factory decoder in WrappedFallbackVideoDecoder and puts its own callback in front of the
 * caller's. Each decoded frame goes first to the optional video sink and then to the caller's
 * callback. Decode and release forward straight to the wrapped decoder, so they must follow init.
 */
package io.welvilio.videodecode;

import io.welvilio.EncodedImage;
import io.welvilio.VideoCodecInfo;
import io.welvilio.VideoCodecStatus;
import io.welvilio.VideoDecoder;
import io.welvilio.VideoDecoderFactory;
import io.welvilio.VideoDecoderSettings;
import io.welvilio.VideoFrame;
import io.welvilio.VideoSink;
import io.welvilio.wrapper.WrappedFallbackVideoDecoder;

public class EglDecoderAdapter implements DecodeAdapter {

    private VideoDecoder mVideoDecoder;
    private VideoDecoder.Callback mCallback;
    private VideoSink mVideoSink;
    private VideoDecoderFactory videoDecoderFactory;
    private VideoDecoderSettings settings;

    public EglDecoderAdapter(VideoDecoderFactory videoDecoderFactory, VideoSink videoSink) {
        this.videoDecoderFactory = videoDecoderFactory;
        this.mVideoSink = videoSink;
    }

    @Override
    public VideoCodecStatus onVideoDecodeInit(String name, VideoDecoderSettings settings, VideoCodecInfo codecInfo, VideoDecoder.Callback callback) {
        this.settings = settings;
        this.mCallback = callback;
        mVideoDecoder = new WrappedFallbackVideoDecoder(this.videoDecoderFactory.createDecoder(codecInfo));

        mVideoDecoder.initDecode(settings, new VideoDecoder.Callback() {
            @Override
            public void onDecodedFrame(VideoFrame frame, Integer decodeTimeMs, Integer qp, boolean isKeyFrame) {
                // The sink sees the frame exactly as decoded, buffer included.
                if (mVideoSink != null) {
                    mVideoSink.onFrame(frame);
                }
                VideoFrame videoFrame = frame;
                // Without a native renderer, the callback gets a new VideoFrame built from the
                // buffer's width and height, the rotation, the timestamp and the timing, rather
                // than the decoded frame itself.
                if (!settings.nativeRenderer) {
                    videoFrame = new VideoFrame(frame.getBuffer().getWidth(), frame.getBuffer().getHeight(), false, frame.getRotation(), frame.getTimestampNs(),frame.getTiming());
                }
                mCallback.onDecodedFrame(videoFrame, decodeTimeMs, qp, isKeyFrame);
            }
        });

        return VideoCodecStatus.OK;
    }


    @Override
    public VideoCodecStatus onVideoDecodeFrame(String name, EncodedImage inputImage) {
        // mVideoDecoder is set only in init, so calling this or release before init throws
        // NullPointerException.
        return mVideoDecoder.decode(inputImage, null);
    }

    @Override
    public VideoCodecStatus onVideoDecodeRelease(String name) {
        return mVideoDecoder.release();
    }

    @Override
    public void onPaused() {

    }

    @Override
    public void onResumed() {

    }
}
