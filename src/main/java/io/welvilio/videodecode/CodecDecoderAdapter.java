/*
 * Owns at most one render decoder, created by the injected factory, and forwards the decode
 * lifecycle to it. Exceptions from init, decode and release go to VRtcContext.onException rather
 * than being thrown. Init replaces any previous decoder. Frames, release, pause and resume are
 * skipped while no decoder exists.
 */
package io.welvilio.videodecode;

import io.welvilio.EncodedImage;
import io.welvilio.VRtcContext;
import io.welvilio.VideoCodecInfo;
import io.welvilio.VideoCodecStatus;
import io.welvilio.VideoDecoder;
import io.welvilio.VideoDecoderFactory;
import io.welvilio.VideoDecoderSettings;

public class CodecDecoderAdapter implements DecodeAdapter {

    private VideoDecoder mVideoDecoder;
    private VideoDecoderFactory videoDecoderFactory;

    public CodecDecoderAdapter(VideoDecoderFactory videoDecoderFactory) {
        this.videoDecoderFactory = videoDecoderFactory;
    }

    @Override
    public VideoCodecStatus onVideoDecodeInit(String name, VideoDecoderSettings settings, VideoCodecInfo codecInfo, VideoDecoder.Callback callback) {
        try {
            // Releasing first means a repeated init never leaves the old decoder running beside
            // the new one.
            if (mVideoDecoder != null) {
                mVideoDecoder.release();
                mVideoDecoder = null;
            }
            mVideoDecoder = videoDecoderFactory.createRenderDecoder(codecInfo);
            if (mVideoDecoder != null) {
                return mVideoDecoder.initDecode(settings, callback);
            }
        } catch (Exception e) {
           VRtcContext.onException(e);
        }
        // Reached when the factory returns null or when creation or initDecode throws.
        return VideoCodecStatus.ERROR;
    }

    @Override
    public VideoCodecStatus onVideoDecodeFrame(String name, EncodedImage inputImage) {
        // With no decoder, frames are dropped and OK is still returned.
        VideoCodecStatus videoCodecStatus = VideoCodecStatus.OK;
        if (mVideoDecoder != null) {
            try {
                videoCodecStatus = this.mVideoDecoder.decode(inputImage, null);
            } catch (Exception e) {
                videoCodecStatus = VideoCodecStatus.ERROR;
                VRtcContext.onException(e);
            }
        }
        return videoCodecStatus;
    }

    @Override
    public VideoCodecStatus onVideoDecodeRelease(String name) {
        VideoCodecStatus videoCodecStatus = VideoCodecStatus.OK;
        if (mVideoDecoder != null) {
            try {
                videoCodecStatus = mVideoDecoder.release();
            } catch (Exception e) {
                VRtcContext.onException(e);
            }
            // Cleared even when release threw, in which case the returned status stays OK.
            mVideoDecoder = null;
        }
        return videoCodecStatus;
    }

    @Override
    public void onPaused() {
        if (mVideoDecoder != null) {
            // pause and startRender run outside any try block, so their exceptions reach the
            // caller.
            this.mVideoDecoder.pause();
        }
    }

    @Override
    public void onResumed() {
        if (mVideoDecoder != null) {
            this.mVideoDecoder.startRender();
        }
    }
}
